/*
 * The callback is enabled from the start, so it takes every back press and calls i1 on the host
 * activity's fragment manager; if the fragment is detached, nothing happens.
 */
package com.miriria.creator.ui

import androidx.activity.OnBackPressedCallback

internal class AddMusicFragmentB(private val fragment: AddMusicFragment) : OnBackPressedCallback(true) {
    override fun handleOnBackPressed() {
        fragment.activity?.supportFragmentManager?.i1()
    }
}
