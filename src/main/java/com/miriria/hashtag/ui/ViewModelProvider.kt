/*
 * Adapts a fragment-bound view-model lookup into a zero-argument function returning b1_2, so
 * HashtagDetailViewModel is resolved only when the function is called.
 */
package com.miriria.hashtag.ui

import androidx.fragment.app.p_2
import androidx.lifecycle.b1_2

import hashtagmodel.HashtagDetailViewModel

import qualifier.Qualifier

import viewmodel.FragmentViewModels

/** Resolves [HashtagDetailViewModel] for the given fragment. */
class ViewModelProvider(
    private val owner: p_2,
    private val qualifier: Qualifier?,
    private val storeProducer: () -> Any,
    private val extrasProducer: () -> Any,
    private val parametersProducer: () -> Any,
) : () -> b1_2 {
    /**
     * Owner, qualifier and the three producers go to FragmentViewModels.resolve as given, with the
     * class fixed to HashtagDetailViewModel; none are called here.
     */
    override fun invoke(): b1_2 =
        FragmentViewModels.resolve(
            owner, qualifier, storeProducer, extrasProducer,
            HashtagDetailViewModel::class, parametersProducer,
        )
}
