/*
 * Supplies the ViewModelOwner used by Koin's getViewModel, so requested view models are kept in
 * this activity's ViewModelStore.
 */
package com.miriria.presentation.activities

import androidx.activity.ComponentActivity

import org.koin.androidx.viewmodel.ViewModelOwner

/** Uses the activity as both view model store and saved state registry owner. */
class ActivityScopedProvider(
    private val activity: ComponentActivity,
) : () -> ViewModelOwner {
    /**
     * A new owner wrapper is built on each call, but every one refers to the same activity.
     */
    override fun invoke(): ViewModelOwner = ViewModelOwner.from(activity, activity)
}
