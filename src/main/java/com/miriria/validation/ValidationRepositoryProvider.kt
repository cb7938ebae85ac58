/*
 * Each time it is invoked as a function, it resolves a ValidationRepository from the Koin
 * container reachable through the given Android component, using the stored qualifier and
 * parameters.
 */
package com.miriria.validation

import android.content.ComponentCallbacks

import org.koin.android.ext.android.getKoin
import org.koin.core.parameter.ParametersDefinition
import org.koin.core.qualifier.Qualifier

import store.ValidationRepository

class ValidationRepositoryProvider(
    private val callbacks: ComponentCallbacks,
    private val qualifier: Qualifier?,
    private val parameters: ParametersDefinition?
) : () -> ValidationRepository {
    override fun invoke(): ValidationRepository {
        return callbacks.getKoin().get(
            qualifier, parameters
        )
    }
}
