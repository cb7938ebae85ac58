/*
 * Defers resolving SharedService until invoked, returning it as Any so it fits a generic () -> Any
 * producer.
 */
package com.miriria.home

import android.content.ComponentCallbacks

import component.ComponentContainers

import qualifier.Qualifier

import shared.SharedService

/** Resolves [SharedService] from the root scope of the component's container. */
class SharedServiceLookup(
    private val callbacks: ComponentCallbacks,
    private val qualifier: Qualifier?,
    private val parameters: (() -> Any)?,
) : () -> Any {
    /**
     * The component only selects the container; the lookup runs against that container's root
     * scope on every call.
     */
    override fun invoke(): Any =
        ComponentContainers.containerOf(callbacks).registry().rootScope().get(SharedService::class, qualifier, parameters)
}
