package com.ixletor.vstb7.heartbeat.internal.live.event.regular

import com.ixletor.vstb7.heartbeat.internal.live.model.LiveStreamData
import com.ixletor.vstb7.heartbeat.internal.model.LiveEventFinalizerID
import com.ixletor.vstb7.heartbeat.model.HeartbeatConfiguration
import com.ixletor.vstb7.logging.Logger
import com.ixletor.vstb7.util.epochTimeToIso8601UTCDate

import java.util.concurrent.TimeUnit

import kotlin.jvm.JvmStatic

/**
 * This class exposes functionality to handle regular live event
 */
class RegularEventHandler {

    companion object {

        /**
         * Check if regular live event has ended and update the result.
         *
         * @param playerCurrentEpochTimeMs the latest player's current time.
         * @param streamData the stream start time and end time of this live event.
         * @param heartbeatConfiguration Heartbeat configuration
         * @param logger The HeartbeatManager's Logger instance
         * @param eventFinalizer Callback function to update result
         */
        @JvmStatic
        fun handleEvent(playerCurrentEpochTimeMs: Long,
                        streamData: LiveStreamData,
                        heartbeatConfiguration: HeartbeatConfiguration,
                        logger: Logger,
                        eventFinalizer: (LiveEventFinalizerID) -> Unit) {

            // Returning here means nothing is reported: no finalizer call and no log of the
            // remaining time.
            if (!assertValidStreamData(streamData, logger)) {
                return
            }

            // The check above guarantees streamEndTime is non-null, so this !! does not throw.
            // Only the epoch millis half of the pair is used from here on.
            val streamEndTimeInMilliSeconds = streamData.streamEndTime!!.second!!
            // Reaching exactly the end time counts as ended. Every call at or past the end invokes
            // eventFinalizer again.
            if (playerCurrentEpochTimeMs >= streamEndTimeInMilliSeconds) {
                // When the player already stops on timeline events, no stop action is requested.
                // Otherwise the heartbeat manager is asked to stop playback.
                if (heartbeatConfiguration.stopPlayerOnStreamTimelineEvent) {
                    logger.trace { "End time of regular live event reached. Sending LIVE_EVENT_END and stopping playback." }
                    eventFinalizer(LiveEventFinalizerID.EVENT_END_ACTION_NONE)//Player will stop on its own
                } else {
                    logger.trace { "End time of regular live event reached. Sending LIVE_EVENT_END with action STOP_PLAYBACK." }
                    eventFinalizer(LiveEventFinalizerID.EVENT_END_ACTION_STOP_PLAYBACK)//Signal to Heartbeat manager to stop playback
                }
                return
            }

            // Truncated to whole seconds, e.g. 90_500 ms left gives 90.
            val remain = TimeUnit.MILLISECONDS.toSeconds(streamEndTimeInMilliSeconds - playerCurrentEpochTimeMs)
            val isoUtcEndTime = epochTimeToIso8601UTCDate(streamEndTimeInMilliSeconds)
            logger.info { "Regular event will end in $remain at $isoUtcEndTime" }
        }

        /**
         * Fails when the end time is missing or its ISO string is null or blank. The epoch millis
         * value must also be non-null.
         */
        private fun assertValidStreamData(streamData: LiveStreamData, logger: Logger): Boolean {
            val valid = streamData.let {
                it.streamEndTime != null && !it.streamEndTime!!.first.isNullOrBlank() && it.streamEndTime!!.second != null
            }

            if (!valid) {
                logger.trace { "RegularEventHandler: assertion failed - invalid stream end time" }
            }

            return valid
        }
    }
}
