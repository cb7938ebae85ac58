/*
 * A deferred BoardRepository lookup. Nothing is resolved at construction; every invoke finds the
 * container for the callbacks, then resolves from its root scope, forwarding the qualifier and the
 * parameter supplier, both of which may be null.
 */
package com.miriria.leaderboard.ui

import android.content.ComponentCallbacks

import injection.android.AndroidContainers
import injection.qualifier.InjectionQualifier
import repository.BoardRepository

import kotlin.jvm.internal.Lambda

/** Resolves the repository from the root scope of the component's container. */
class LazyBoardRepository(
    val callbacks: ComponentCallbacks,
    val qualifier: InjectionQualifier?,
    val parameters: (() -> Any?)?
) : Lambda<BoardRepository>(0),
    () -> BoardRepository {
    override fun invoke(): BoardRepository =
        AndroidContainers.of(callbacks).scopes.root.resolve(
            BoardRepository::class,
            qualifier,
            parameters
        )
}
