/*
 * Gives Koin a ViewModelOwner backed by this activity, so that view models it resolves live in the
 * activity's own ViewModelStore.
 */
package com.miriria.presentation.activities

import androidx.activity.ComponentActivity

import org.koin.androidx.viewmodel.ViewModelOwner

/** Uses the activity as both view model store and saved state registry owner. */
class ActivityScopeInstanceProvider(
    private val activity: ComponentActivity,
) : () -> ViewModelOwner {
    /**
     * Each call builds a new owner wrapper around the same activity.
     */
    override fun invoke(): ViewModelOwner = ViewModelOwner.from(activity, activity)
}
