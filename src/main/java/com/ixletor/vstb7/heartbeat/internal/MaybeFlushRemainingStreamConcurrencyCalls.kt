package com.ixletor.vstb7.heartbeat.internal

import kotlin.coroutines.cancellation.CancellationException

/**
 * The loop of [HeartbeatManagerImpl.maybeFlushRemainingStreamConcurrencyCalls]: runs each
 * remaining call in order; a failing call is logged and the loop goes on with the next one.
 */
internal class MaybeFlushRemainingStreamConcurrencyCalls(
    private val impl: HeartbeatManagerImpl,
    private val calls: List<suspend () -> Unit>,
) {
    suspend fun run() {
        for (call in calls) {
            try {
                call()
            } catch (ex: Throwable) {
                if (ex is CancellationException) throw ex
                impl.context.logger.error(ex) { "maybeFlushRemainingStreamConcurrencyCalls failed: $ex" }
            }
        }
    }
}
