/*
 * Defers building InitParams until invoked, passing the one activity as both arguments of
 * InitParams.from.
 */
package com.miriria.home

import androidx.activity.j_2

import params.InitParams

/** Builds the [InitParams] for the given activity. */
class ActivityScopeProvider(private val activity: j_2) :
    () -> InitParams {
    override fun invoke(): InitParams = InitParams.from(activity, activity)
}
