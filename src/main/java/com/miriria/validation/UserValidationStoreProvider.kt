/*
 * Builds a Koin ViewModelOwner by passing the same activity as both arguments to
 * ViewModelOwner.from.
 */
package com.miriria.validation

import androidx.activity.ComponentActivity

import org.koin.androidx.viewmodel.ViewModelOwner

class UserValidationStoreProvider(
    private val activity: ComponentActivity
) : () -> ViewModelOwner {
    override fun invoke(): ViewModelOwner {
        return ViewModelOwner.from(activity, activity)
    }
}
