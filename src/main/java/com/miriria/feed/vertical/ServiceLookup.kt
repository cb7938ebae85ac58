/*
 * Wraps a FeedService lookup as a zero-argument function, so nothing is resolved until it is
 * invoked; the stored qualifier and parameter producer are passed through unchanged.
 */
package com.miriria.feed.vertical

import android.content.ComponentCallbacks

import qualifier.Qualifier

import scope.componentScope

import services.FeedService

/**
 * Resolves [FeedService] from the scope of the given component, using the
 * optional [qualifier] and [parameters] producer.
 */
class ServiceLookup(
    private val callbacks: ComponentCallbacks,
    private val qualifier: Qualifier?,
    private val parameters: (() -> Any)?,
) : () -> Any {
    /**
     * Each call repeats the lookup in the component's own scope, not a root scope; no result is
     * cached here.
     */
    override fun invoke(): Any =
        callbacks.componentScope()
            .get(FeedService::class, qualifier, parameters)
}
