package com.ixletor.vstb7.heartbeat.internal

/**
 * Step of the player state change handling that deletes the stream record via
 * [HeartbeatManagerImpl.deleteStreamRecordOnPlaybackInactive].
 */
internal class PlaybackInactiveDeleteStep(private val impl: HeartbeatManagerImpl) {
    /**
     * The operator form lets the step be called like a function, as step().
     */
    suspend operator fun invoke() = impl.deleteStreamRecordOnPlaybackInactive()
}
