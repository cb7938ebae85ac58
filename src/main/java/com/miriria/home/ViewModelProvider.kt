/*
 * Adapts an activity-bound view-model lookup into a zero-argument function returning b1_2, so
 * HomeViewModel is resolved only when the function is called.
 */
package com.miriria.home

import androidx.activity.j_2
import androidx.lifecycle.b1_2

import homemodel.HomeViewModel

import qualifier.Qualifier

import viewmodel.ActivityViewModels

/** Resolves [HomeViewModel] for the given activity. */
class ViewModelProvider(
    private val owner: j_2,
    private val qualifier: Qualifier?,
    private val storeProducer: () -> Any,
    private val extrasProducer: () -> Any,
    private val parametersProducer: () -> Any,
) : () -> b1_2 {
    /**
     * Uses ActivityViewModels instead of the fragment variant, forwarding every argument as given
     * with the class fixed to HomeViewModel; no producer is called here.
     */
    override fun invoke(): b1_2 =
        ActivityViewModels.resolve(
            owner, qualifier, storeProducer, extrasProducer,
            HomeViewModel::class, parametersProducer,
        )
}
