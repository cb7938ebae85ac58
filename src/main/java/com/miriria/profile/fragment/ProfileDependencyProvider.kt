/*
 * Function object that, when invoked, returns the ProfileDependency obtained by class from the
 * chain starting at the ComponentCallbacks, forwarding the qualifier and parameters untouched.
 */
package com.miriria.profile.fragment

import android.content.ComponentCallbacks
import dependency.ProfileDependency

class ProfileDependencyProvider(
    val callbacks: ComponentCallbacks,
    val qualifier: ki0.a_2?,
    val parameters: (() -> Any?)?
) : () -> ProfileDependency {
    override fun invoke(): ProfileDependency {
        return sh0.a_2.a(callbacks).f().i().g(ProfileDependency::class, qualifier, parameters)
    }
}
