/*
 * Function object that, when invoked, returns the ProfileService obtained by class from the chain
 * starting at the ComponentCallbacks, forwarding the qualifier and parameters untouched.
 */
package com.miriria.profile.fragment

import android.content.ComponentCallbacks
import store.ProfileService

class ProfileServiceProvider(
    val callbacks: ComponentCallbacks,
    val qualifier: ki0.a_2?,
    val parameters: (() -> Any?)?
) : () -> ProfileService {
    override fun invoke(): ProfileService {
        return sh0.a_2.a(callbacks).f().i().g(ProfileService::class, qualifier, parameters)
    }
}
