/*
 * Resolves the same PostVideoViewModel class as the square flow's resolver. Each g call hands the
 * fragment, qualifier and three producers to wh0.b_2.a.
 */
package com.miriria.creator.ui.vertical

import androidx.fragment.app.p_2
import androidx.lifecycle.b1_2

import viewmodel.PostVideoViewModel

import wc0.q_2

class VerticalViewModelResolver(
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
