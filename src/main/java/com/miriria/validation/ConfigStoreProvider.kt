/*
 * Each time it is invoked, it fetches a ConfigStore from the component's Koin container, passing
 * the qualifier and parameters given at construction.
 */
package com.miriria.validation

import android.content.ComponentCallbacks

import org.koin.android.ext.android.getKoin
import org.koin.core.parameter.ParametersDefinition
import org.koin.core.qualifier.Qualifier

import store.ConfigStore

class ConfigStoreProvider(
    private val callbacks: ComponentCallbacks,
    private val qualifier: Qualifier?,
    private val parameters: ParametersDefinition?
) : () -> ConfigStore {
    override fun invoke(): ConfigStore {
        return callbacks.getKoin().get(
            qualifier, parameters
        )
    }
}
