/*
 * Each g call looks up PostRepository via sh0.a_2.a(callbacks).f().i().g, passing the stored
 * qualifier and parameters unchanged.
 */
package com.miriria.creator.ui.vertical

import android.content.ComponentCallbacks

import repository.PostRepository

import wc0.q_2

class VerticalPostRepositoryResolver(
    private val callbacks: ComponentCallbacks,
    private val qualifier: ki0.a_2,
    private val parameters: vc0.a_2<*>
) : q_2<Any>(0),
    vc0.a_2<Any> {
    override fun g(): Any {
        return sh0.a_2.a(callbacks).f().i().g(PostRepository::class, qualifier, parameters)
    }
}
