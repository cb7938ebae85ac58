/*
 * Defers building InitParams until invoked, passing the one fragment as both arguments of
 * InitParams.from.
 */
package com.miriria.hashtag.ui

import androidx.fragment.app.p_2

import params.InitParams

/** Builds the [InitParams] for the given fragment. */
class FragmentScopeProvider(private val fragment: p_2) :
    () -> InitParams {
    override fun invoke(): InitParams = InitParams.from(fragment, fragment)
}
