/*
 * Supplies a view-model owner built from the fragment, which serves as both its ViewModelStore
 * owner and its saved-state registry owner.
 */
package com.miriria.sound.ui

import androidx.fragment.app.Fragment
import org.koin.androidx.viewmodel.ViewModelOwner

/**
 * Provides values of type [ViewModelOwner]
 */
class SoundFragmentOwnerProvider(
    private val fragment: Fragment,
) : () -> ViewModelOwner {
    override fun invoke(): ViewModelOwner = ViewModelOwner.from(fragment, fragment)
}
