/*
 * Produces a b1_2 on demand by forwarding the fragment, qualifier and three supplier lambdas to
 * b_2.a, with the FeedViewModel class inserted as the fifth argument between third and fourth.
 */
package com.miriria.feed

import androidx.fragment.app.p_2
import androidx.lifecycle.b1_2
import ki0.a_2
import viewmodel.FeedViewModel
import wh0.b_2

class FeedFragmentLazyViewModelF(
    private val fragment: p_2,
    private val qualifier: a_2?,
    private val first: () -> Any?,
    private val third: () -> Any?,
    private val fourth: () -> Any?
) : () -> b1_2 {
    override fun invoke(): b1_2 {
        return b_2.a(
            fragment,
            qualifier,
            first,
            third,
            FeedViewModel::class,
            fourth
        )
    }
}
