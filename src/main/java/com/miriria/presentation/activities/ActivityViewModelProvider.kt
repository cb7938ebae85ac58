/*
 * Produces a ViewModelOwner built from one activity, which fills both arguments of
 * ViewModelOwner.from, so that activity backs the resulting view model.
 */
package com.miriria.presentation.activities

import androidx.activity.ComponentActivity
import org.koin.androidx.viewmodel.ViewModelOwner

private class ActivityViewModelProvider(private val activity: ComponentActivity) : () -> ViewModelOwner {
    override fun invoke(): ViewModelOwner =
        ViewModelOwner.from(
            activity,
            activity
        )
}
