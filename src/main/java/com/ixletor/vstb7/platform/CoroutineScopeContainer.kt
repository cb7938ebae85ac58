package com.ixletor.vstb7.platform

import kotlinx.coroutines.CoroutineScope

/**
 * An object that owns the scope its background work runs in.
 */
interface CoroutineScopeContainer {
    val coroutineScope: CoroutineScope
}
