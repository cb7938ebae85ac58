/*
 * Defers resolving SharedProvider until invoked, returning it as Any so it fits a generic () ->
 * Any producer.
 */
package com.miriria.home

import android.content.ComponentCallbacks

import component.ComponentContainers

import qualifier.Qualifier

import shared.SharedProvider

/** Resolves [SharedProvider] from the root scope of the component's container. */
class ProviderLookup(
    private val callbacks: ComponentCallbacks,
    private val qualifier: Qualifier?,
    private val parameters: (() -> Any)?,
) : () -> Any {
    /**
     * callbacks only picks the container, and resolution happens in its root scope rather than a
     * component scope.
     */
    override fun invoke(): Any =
        ComponentContainers.containerOf(callbacks).registry().rootScope().get(SharedProvider::class, qualifier, parameters)
}
