/*
 * Detects when a live channel's current program has ended, judged against the player's epoch time.
 * The handler validates the stream data, then compares the player time with the end time and calls
 * the supplied finalizer. It keeps no state, so every call at or past the end invokes the
 * finalizer again.
 */
package com.ixletor.vstb7.heartbeat.internal.live.programswitch

import com.ixletor.vstb7.heartbeat.internal.live.model.LiveStreamData
import com.ixletor.vstb7.heartbeat.internal.model.LiveEventFinalizerID
import com.ixletor.vstb7.heartbeat.model.HeartbeatConfiguration
import com.ixletor.vstb7.logging.Logger

internal class LiveProgramSwitchHandler(private val logger: Logger) {
    /**
     * Stops at the first failed check and logs why; any event type marks the content as not a live
     * channel.
     */
    private fun assertValidStreamData(streamData: LiveStreamData): Boolean {
        if (streamData.eventType != null) {
            logger.trace { "LiveProgramSwitchHandler: assertion failed - the content is not a live channel" }
            return false
        }

        if (streamData.streamStartTime?.first.isNullOrBlank()) {
            logger.trace { "LiveProgramSwitchHandler: assertion failed - invalid stream start time" }
            return false
        }

        if (streamData.streamEndTime?.first.isNullOrBlank()) {
            logger.trace { "LiveProgramSwitchHandler: assertion failed - invalid stream end time" }
            return false
        }
        return true
    }

    fun handleProgramSwitch(
        playerCurrentEpochTimeMs: Long, streamData: LiveStreamData, heartbeatConfiguration: HeartbeatConfiguration,
        programSwitchFinalizer: (LiveEventFinalizerID, Boolean) -> Unit
    ) {

        if (assertValidStreamData(streamData)) {
            val endTime = streamData.streamEndTime!!.second!!
            // The bound is inclusive: with an end time of 5000, a player time of 5000 already
            // calls the finalizer.
            if (playerCurrentEpochTimeMs >= endTime) {
                logger.trace { "End time of live stream reached. Sending LIVE_PROGRAM_END with action START_PLAYBACK and aborting player." }
                programSwitchFinalizer(LiveEventFinalizerID.PROGRAM_END_ACTION_START_PLAYBACK, heartbeatConfiguration.stopPlayerOnStreamTimelineEvent)
            }
        }
    }
}
