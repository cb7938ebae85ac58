/*
 * Function object that looks up a DataRepository in Koin each time it is invoked, reaching the
 * container through the given ComponentCallbacks.
 */
package com.miriria.presentation.activities

import android.content.ComponentCallbacks

import org.koin.android.ext.android.getKoin
import org.koin.core.parameter.ParametersDefinition
import org.koin.core.qualifier.Qualifier

import data.DataRepository

/** Resolves the dependency from Koin's root scope. */
class ComponentRepositoryProvider(
    private val callbacks: ComponentCallbacks,
    private val qualifier: Qualifier?,
    private val parameters: ParametersDefinition?,
) : () -> DataRepository {
    /**
     * Each call does a new lookup, so whether the same instance comes back depends on how
     * DataRepository is declared in the Koin module.
     */
    override fun invoke(): DataRepository = callbacks.getKoin().get(qualifier, parameters)
}
