package com.ixletor.vstb7.heartbeat.internal

import kotlinx.coroutines.coroutineScope

/**
 * Runs the given stream concurrency call inside a coroutine scope.
 */
internal suspend fun runConcurrencyCall(concurrencyCall: suspend () -> Unit) = coroutineScope {
    // coroutineScope waits for every child the call launches and rethrows the first failure.
    concurrencyCall()
}
