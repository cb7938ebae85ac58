/*
 * Lazily supplies a ChallengesDetailManager tied to a fragment. invoke forwards the fragment,
 * optional qualifier, optional saved-state producer, owner factory, manager class and optional
 * parameters in one call, so the result is typed and needs no cast.
 */
package com.miriria.challenges.ui

import android.os.Bundle

import androidx.fragment.app.Fragment

import manager.ChallengesDetailManager

internal class ChallengesDetailFragmentF(
    private val fragment: Fragment,
    private val qualifier: ki0.a_2?,
    private val state: (() -> Bundle)?,
    private val owner: () -> uh0.a_2,
    private val parameters: (() -> Any?)?,
) : () -> ChallengesDetailManager {

    override fun invoke(): ChallengesDetailManager =
        wh0.b_2.a(fragment, qualifier, state, owner, ChallengesDetailManager::class, parameters)
}
