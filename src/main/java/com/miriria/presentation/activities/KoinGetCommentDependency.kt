/*
 * Supplies a CommentDependency on demand by resolving it from the root scope of the Koin instance
 * reachable from the given component, passing the optional qualifier and parameters through
 * unchanged each time it is invoked.
 */
package com.miriria.presentation.activities

import android.content.ComponentCallbacks
import org.koin.android.ext.android.getKoin
import org.koin.core.parameter.ParametersDefinition
import org.koin.core.qualifier.Qualifier
import shared.CommentDependency

private class KoinGetCommentDependency(
    private val callbacks: ComponentCallbacks,
    private val qualifier: Qualifier?,
    private val parameters: ParametersDefinition?
) : () -> CommentDependency {
    override fun invoke(): CommentDependency =
        callbacks.getKoin().scopeRegistry.rootScope.get<CommentDependency>(
            CommentDependency::class,
            qualifier,
            parameters
        )
}
