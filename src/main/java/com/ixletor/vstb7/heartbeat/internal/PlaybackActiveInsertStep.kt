package com.ixletor.vstb7.heartbeat.internal

/**
 * Step of the player state change handling that inserts the stream record via
 * [HeartbeatManagerImpl.insertStreamRecordOnPlaybackActive].
 */
internal class PlaybackActiveInsertStep(private val impl: HeartbeatManagerImpl) {
    /**
     * Called as step(). It suspends until the insert path returns.
     */
    suspend operator fun invoke() = impl.insertStreamRecordOnPlaybackActive()
}
