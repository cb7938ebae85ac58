/*
 * Builds a new owner value from the activity on every call, and its function type matches the
 * owner parameter of EditCoverActivityC.
 */
package com.miriria.creator.ui

import androidx.activity.ComponentActivity

// Uses the activity both as view model store owner and as saved state owner
internal class EditCoverActivityB(private val activity: ComponentActivity) : () -> uh0.a_2 {

    override fun invoke(): uh0.a_2 = uh0.a_2.a(activity, activity)
}
