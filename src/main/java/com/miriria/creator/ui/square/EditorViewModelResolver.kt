/*
 * Holds a fragment, a qualifier and three producers. Each g call passes them, together with the
 * EditorViewModel class, to wh0.b_2.a and returns that result unchanged.
 */
package com.miriria.creator.ui.square

import androidx.fragment.app.p_2
import androidx.lifecycle.b1_2

import viewmodel.EditorViewModel

import wc0.q_2

class EditorViewModelResolver(
    private val fragment: p_2,
    private val qualifier: ki0.a_2,
    private val ownerProducer: vc0.a_2<*>,
    private val extrasProducer: vc0.a_2<*>,
    private val parametersProducer: vc0.a_2<*>
) : q_2<b1_2>(0),
    vc0.a_2<b1_2> {
    override fun g(): b1_2 {
        return wh0.b_2.a(
            fragment, qualifier, ownerProducer, extrasProducer, EditorViewModel::class, parametersProducer
        )
    }
}
