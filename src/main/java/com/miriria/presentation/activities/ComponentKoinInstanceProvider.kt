/*
 * Function object that looks up a ServiceManager in Koin on every invoke, using the qualifier and
 * parameters fixed at construction.
 */
package com.miriria.presentation.activities

import android.content.ComponentCallbacks

import org.koin.android.ext.android.getKoin
import org.koin.core.parameter.ParametersDefinition
import org.koin.core.qualifier.Qualifier

import service.ServiceManager

/** Resolves the dependency from Koin's root scope. */
class ComponentKoinInstanceProvider(
    private val callbacks: ComponentCallbacks,
    private val qualifier: Qualifier?,
    private val parameters: ParametersDefinition?,
) : () -> ServiceManager {
    /**
     * The lookup is not memoised, so instance identity follows the ServiceManager declaration in
     * the Koin module.
     */
    override fun invoke(): ServiceManager = callbacks.getKoin().get(qualifier, parameters)
}
