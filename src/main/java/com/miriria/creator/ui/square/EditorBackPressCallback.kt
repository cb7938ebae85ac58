/*
 * Enabled back-press callback that forwards each back press to EditorFragment.handleBackPress with
 * its fragment.
 */
package com.miriria.creator.ui.square

import androidx.activity.OnBackPressedCallback

class EditorBackPressCallback(private val fragment: EditorFragment) : OnBackPressedCallback(true) {
    override fun handleOnBackPressed() {
        EditorFragment.handleBackPress(fragment)
    }
}
