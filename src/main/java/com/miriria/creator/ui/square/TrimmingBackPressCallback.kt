/*
 * Enabled back-press callback that passes every back press to the TrimmingFragment's own
 * handleBackPress.
 */
package com.miriria.creator.ui.square

import androidx.activity.OnBackPressedCallback

class TrimmingBackPressCallback(private val fragment: TrimmingFragment) : OnBackPressedCallback(true) {
    override fun handleOnBackPressed() {
        fragment.handleBackPress()
    }
}
