/*
 * Defers resolving ProfileService until invoked, returning it as Any so it fits a generic () ->
 * Any producer.
 */
package com.miriria.hashtag.ui

import android.content.ComponentCallbacks

import component.ComponentContainers

import profile.ProfileService

import qualifier.Qualifier

/** Resolves [ProfileService] from the root scope of the component's container. */
class ProfileServiceLookup(
    private val callbacks: ComponentCallbacks,
    private val qualifier: Qualifier?,
    private val parameters: (() -> Any)?,
) : () -> Any {
    /**
     * callbacks only picks the container, and resolution happens in that container's root scope on
     * every call.
     */
    override fun invoke(): Any =
        ComponentContainers.containerOf(callbacks).registry().rootScope().get(ProfileService::class, qualifier, parameters)
}
