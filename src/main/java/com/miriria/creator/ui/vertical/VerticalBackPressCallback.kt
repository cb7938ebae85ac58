/*
 * Enabled back-press callback that passes every back press to the VerticalPostVideoFragment's own
 * handleBackPress.
 */
package com.miriria.creator.ui.vertical

import androidx.activity.OnBackPressedCallback

class VerticalBackPressCallback(private val fragment: VerticalPostVideoFragment) : OnBackPressedCallback(true) {
    override fun handleOnBackPressed() {
        fragment.handleBackPress()
    }
}
