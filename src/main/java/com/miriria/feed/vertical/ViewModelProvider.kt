/*
 * Adapts a fragment-bound view-model lookup into a zero-argument function returning b1_2, so
 * FeedViewModel is resolved only when the function is called.
 */
package com.miriria.feed.vertical

import androidx.fragment.app.p_2
import androidx.lifecycle.b1_2

import feedmodel.FeedViewModel

import qualifier.Qualifier

import viewmodel.FragmentViewModels

/** Resolves [FeedViewModel] for the given fragment. */
class ViewModelProvider(
    private val owner: p_2,
    private val qualifier: Qualifier?,
    private val storeProducer: () -> Any,
    private val extrasProducer: () -> Any,
    private val parametersProducer: () -> Any,
) : () -> b1_2 {
    /**
     * Forwards the owner, qualifier and all three producers as given, fixing the requested class
     * to FeedViewModel; no producer is called here.
     */
    override fun invoke(): b1_2 =
        FragmentViewModels.resolve(
            owner, qualifier, storeProducer, extrasProducer,
            FeedViewModel::class, parametersProducer,
        )
}
