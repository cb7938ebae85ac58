package com.ixletor.vstb7.heartbeat.internal

import com.ixletor.vstb7.async.Result
import com.ixletor.vstb7.error.Error
import com.ixletor.vstb7.heartbeat.StreamConcurrencyService

/**
 * The suspending delete call of [HeartbeatManagerImpl.deleteStreamRecord]: removes the stream
 * record of this device.
 */
internal class DeleteStreamRecordAction(
    private val service: StreamConcurrencyService,
    private val impl: HeartbeatManagerImpl,
) {
    /**
     * Deletes by the context's device id. The result is returned without logging or retry.
     */
    suspend fun run(): Result<Unit, Error> = service.deleteStream(impl.context.deviceId)
}
