/*
 * Holds a fragment, a qualifier and three producers. Each g call passes them, together with the
 * PostVideoViewModel class, to wh0.b_2.a and returns that result unchanged.
 */
package com.miriria.creator.ui.square

import androidx.fragment.app.p_2
import androidx.lifecycle.b1_2

import viewmodel.PostVideoViewModel

import wc0.q_2

class PostVideoViewModelResolver(
    private val fragment: p_2,
    private val qualifier: ki0.a_2,
    private val ownerProducer: vc0.a_2<*>,
    private val extrasProducer: vc0.a_2<*>,
    private val parametersProducer: vc0.a_2<*>
) : q_2<b1_2>(0),
    vc0.a_2<b1_2> {
    override fun g(): b1_2 {
        return wh0.b_2.a(
            fragment, qualifier, ownerProducer, extrasProducer, PostVideoViewModel::class, parametersProducer
        )
    }
}
