/*
 * Function object that looks up a DataManager in Koin on every invoke, using the optional
 * qualifier and parameters supplied at construction.
 */
package com.miriria.presentation.activities

import android.content.ComponentCallbacks

import org.koin.android.ext.android.getKoin
import org.koin.core.parameter.ParametersDefinition
import org.koin.core.qualifier.Qualifier

import data.DataManager

/** Resolves the dependency from Koin's root scope. */
class ComponentKoinProvider(
    private val callbacks: ComponentCallbacks,
    private val qualifier: Qualifier?,
    private val parameters: ParametersDefinition?,
) : () -> DataManager {
    /**
     * Nothing is cached here, so callers that need one instance must keep the result or rely on a
     * single-instance Koin declaration.
     */
    override fun invoke(): DataManager = callbacks.getKoin().get(qualifier, parameters)
}
