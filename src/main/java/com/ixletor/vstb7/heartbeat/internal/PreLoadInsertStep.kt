package com.ixletor.vstb7.heartbeat.internal

/**
 * Stream record insert of the preload step; does nothing without a stream concurrency service.
 */
internal class PreLoadInsertStep(private val impl: HeartbeatManagerImpl) {
    suspend fun run() {
        val service = impl.streamConcurrencyService ?: return
        impl.insertStreamRecord(service)
        // Logged after insertStreamRecord returns, so an insert that throws leaves no trace.
        impl.context.logger.trace { "Inserting stream record in preload step" }
    }
}
