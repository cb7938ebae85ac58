/*
 * A zero-argument supplier of StoreOwnerHolder, which builds a new holder from the same fragment
 * on every invoke.
 */
package com.miriria.leaderboard.ui

import androidx.fragment.app.Fragment

import injection.viewmodel.StoreOwnerHolder

import kotlin.jvm.internal.Lambda

/** Uses the fragment both as store owner and as state owner. */
class LazyOwnerProvider(
    val fragment: Fragment
) : Lambda<StoreOwnerHolder>(0), () -> StoreOwnerHolder {
    override fun invoke(): StoreOwnerHolder { return StoreOwnerHolder.of(fragment, fragment) }
}
