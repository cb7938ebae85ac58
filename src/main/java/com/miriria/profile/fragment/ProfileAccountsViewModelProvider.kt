/*
 * Function object that, when invoked, returns the LinkedAccountsStore obtained by class from the
 * chain starting at the ComponentCallbacks. It forwards the qualifier and parameters unchanged,
 * the same lookup as the nested provider in LinkedAccountsFragment.
 */
package com.miriria.profile.fragment

import android.content.ComponentCallbacks
import store.LinkedAccountsStore

class ProfileAccountsViewModelProvider(
    val callbacks: ComponentCallbacks,
    val qualifier: ki0.a_2?,
    val parameters: (() -> Any?)?
) : () -> LinkedAccountsStore {

    override fun invoke(): LinkedAccountsStore {
        return sh0.a_2.a(callbacks).f().i().g(
            LinkedAccountsStore::class, qualifier, parameters)
    }
}
