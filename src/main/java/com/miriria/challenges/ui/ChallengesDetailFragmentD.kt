/*
 * Acts as a lazy producer. Each invoke looks up a LocalDataSource by class, optional qualifier and
 * optional parameter producer, and returns it as Any?, so the caller must cast it.
 */
package com.miriria.challenges.ui

import android.content.ComponentCallbacks

import datasource.LocalDataSource

// Resolves a LocalDataSource from the root Koin scope
internal class ChallengesDetailFragmentD(
    private val callbacks: ComponentCallbacks,
    private val qualifier: ki0.a_2?,
    private val parameters: (() -> Any?)?,
) : () -> Any? {

    override fun invoke(): Any? =
        sh0.a_2.a(callbacks).f().i().g(LocalDataSource::class, qualifier, parameters)
}
