/*
 * Supplies a UserDependency on demand by resolving it from the root scope of the Koin instance
 * reachable from the given component, passing the optional qualifier and parameters through
 * unchanged on every call.
 */
package com.miriria.presentation.activities

import android.content.ComponentCallbacks
import org.koin.android.ext.android.getKoin
import org.koin.core.parameter.ParametersDefinition
import org.koin.core.qualifier.Qualifier
import user.UserDependency

private class KoinGetUserDependency(
    private val callbacks: ComponentCallbacks,
    private val qualifier: Qualifier?,
    private val parameters: ParametersDefinition?
) : () -> UserDependency {
    override fun invoke(): UserDependency =
        callbacks.getKoin().scopeRegistry.rootScope.get<UserDependency>(
            UserDependency::class,
            qualifier,
            parameters
        )
}
