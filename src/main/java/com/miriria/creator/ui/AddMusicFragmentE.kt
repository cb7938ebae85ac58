/*
 * Builds a new owner value on every call, and its function type matches the owner parameter of
 * AddMusicFragmentF.
 */
package com.miriria.creator.ui

import androidx.fragment.app.Fragment

// Uses the fragment both as view model store owner and as saved state owner
internal class AddMusicFragmentE(private val fragment: Fragment) : () -> uh0.a_2 {

    override fun invoke(): uh0.a_2 = uh0.a_2.a(fragment, fragment)
}
