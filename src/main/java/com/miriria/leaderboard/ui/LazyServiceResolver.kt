/*
 * A zero-argument function object that fetches AppService only when invoked. Each invoke repeats
 * the container lookup for the given callbacks, and passes the qualifier and parameter supplier
 * through unchanged, even when they are null.
 */
package com.miriria.leaderboard.ui

import android.content.ComponentCallbacks

import injection.android.AndroidContainers
import injection.qualifier.InjectionQualifier
import services.AppService

import kotlin.jvm.internal.Lambda

/** Resolves the service from the root scope of the component's container. */
class LazyServiceResolver(
    val callbacks: ComponentCallbacks,
    val qualifier: InjectionQualifier?,
    val parameters: (() -> Any?)?
) : Lambda<AppService>(
    0
), () -> AppService {
    override fun invoke(): AppService = AndroidContainers.of(callbacks).scopes.root.resolve(
        AppService::class,
        qualifier,
        parameters
    )
}
