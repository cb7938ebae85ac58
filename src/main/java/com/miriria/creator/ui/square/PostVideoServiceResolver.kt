/*
 * Each g call looks up PostRepository via sh0.a_2.a(callbacks).f().i().g, passing the stored
 * qualifier and parameters.
 */
package com.miriria.creator.ui.square

import android.content.ComponentCallbacks

import repository.PostRepository

import wc0.q_2

class PostVideoServiceResolver(
    private val callbacks: ComponentCallbacks,
    private val qualifier: ki0.a_2,
    private val parameters: vc0.a_2<*>
) : q_2<Any>(0),
    vc0.a_2<Any> {
    override fun g(): Any {
        return sh0.a_2.a(callbacks).f().i().g(PostRepository::class, qualifier, parameters)
    }
}
