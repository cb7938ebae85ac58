package com.ixletor.vstb7.heartbeat.internal

import com.ixletor.vstb7.async.Result
import com.ixletor.vstb7.error.Error
import com.ixletor.vstb7.heartbeat.StreamConcurrencyService

import kotlinx.coroutines.flow.FlowCollector

/**
 * Collects the result of the stream delete in
 * [HeartbeatManagerImpl.deleteStreamRecordOnPlaybackInactive]:
 *  - [isStreamDeleteInProgress][HeartbeatManagerImpl.isStreamDeleteInProgress] is always set
 *    false first,
 *  - on success logs and clears [isStreamConcurrencyDeletedRecordNext][HeartbeatManagerImpl.isStreamConcurrencyDeletedRecordNext],
 *  - on failure logs the error,
 *  - if [isStreamPutInQueue][HeartbeatManagerImpl.isStreamPutInQueue] was set, the queued
 *    insert is run via [HeartbeatManagerImpl.insertStreamRecord] and the flag reset.
 */
internal class StreamRecordDeletedCollector(
    private val impl: HeartbeatManagerImpl,
    private val service: StreamConcurrencyService,
) : FlowCollector<Result<Unit, Error>> {
    override suspend fun emit(value: Result<Unit, Error>) {
        // Cleared before anything else, so the queued insert below and later deletes see no delete
        // in progress.
        impl.isStreamDeleteInProgress = false
        if (value is Result.Success) {
            impl.context.logger.trace { "Heartbeat stream record deleted when playback state ${impl.player.playbackState}" }
            impl.isStreamConcurrencyDeletedRecordNext = false
        } else if (value is Result.Failure) {
            impl.context.logger.trace { value.value.toString() }
        }
        // Runs on success and failure alike, so a put queued during the delete still happens. The
        // flag is reset only after the insert returns.
        if (impl.isStreamPutInQueue) {
            impl.insertStreamRecord(service)
            impl.isStreamPutInQueue = false
        }
    }
}
