package com.ixletor.vstb7.heartbeat.internal

/**
 * Reaction of the internal player listener to the stream ending: deletes the stream record
 * via [HeartbeatManagerImpl.deleteStreamRecordOnPlaybackInactive].
 */
internal class StreamEndedDeleteAction(private val impl: HeartbeatManagerImpl) {
    suspend fun run() {
        // Shares the inactive-playback delete path, including its queued-insert handling.
        impl.deleteStreamRecordOnPlaybackInactive()
    }
}
