/*
 * Acts as a lazy producer. Each invoke looks up the ChallengesDetailViewModel using the stored
 * optional qualifier and optional parameter producer, and returns it untyped, so the caller must
 * cast it.
 */
package com.miriria.challenges.ui

import android.content.ComponentCallbacks

import detail.ChallengesDetailViewModel

// Resolves a ChallengesDetailViewModel from the root Koin scope
internal class ChallengesDetailFragmentC(
    private val callbacks: ComponentCallbacks,
    private val qualifier: ki0.a_2?,
    private val parameters: (() -> Any?)?,
) : () -> Any? {

    override fun invoke(): Any? =
        sh0.a_2.a(callbacks).f().i().g(ChallengesDetailViewModel::class, qualifier, parameters)
}
