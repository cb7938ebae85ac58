package com.ixletor.vstb7.heartbeat.internal.live.event.overflow

import com.ixletor.vstb7.heartbeat.internal.live.model.LiveStreamData
import com.ixletor.vstb7.heartbeat.internal.model.LiveEventFinalizerID
import com.ixletor.vstb7.heartbeat.model.HeartbeatConfiguration
import com.ixletor.vstb7.heartbeat.model.OverflowMode
import com.ixletor.vstb7.logging.Logger
import com.ixletor.vstb7.util.epochTimeToIso8601UTCDate
import java.util.concurrent.TimeUnit
import kotlin.jvm.JvmStatic

/**
 * Responsible for all the logic to handle overflow events.
 * The handler will evaluate the start and end times of the current event and report the
 * corresponding actions through the event finalizer callback as appropriate.
 */
class OverflowEventHandler {
    companion object {
        /**
         * Evaluates the start and end times of the current overflow event and performs the corresponding
         * actions as necessary.
         * When the start or end event have not happened yet, do nothing, otherwise use the
         * [eventFinalizer] callback to notify the resulting action.
         */
        @JvmStatic
        fun handleEvent(
            playerCurrentEpochTimeMs: Long,
            streamData: LiveStreamData,
            heartbeatConfiguration: HeartbeatConfiguration,
            logger: Logger,
            eventFinalizer: (liveEventFinalizerID: LiveEventFinalizerID) -> Unit
        ) {
            // Each handler moves streamData.overflowMode one step once its time is reached:
            // PRE_EVENT to EVENT to POST_EVENT to null. The next call then handles the following
            // phase, and each finalizer ID is sent once per pass.
            when (streamData.overflowMode) {
                OverflowMode.PRE_EVENT -> handleLiveOverflowEventStart(
                    playerCurrentEpochTimeMs,
                    streamData,
                    logger,
                    eventFinalizer
                )
                OverflowMode.EVENT -> handleLiveOverflowEventEnd(
                    playerCurrentEpochTimeMs,
                    streamData,
                    logger,
                    eventFinalizer
                )
                OverflowMode.POST_EVENT -> handlePostSlateEnd(
                    playerCurrentEpochTimeMs,
                    streamData,
                    heartbeatConfiguration,
                    logger,
                    eventFinalizer
                )
                // This branch is also reached after the post slate ends, because that step clears
                // the mode.
                null -> { // no-op when no overflow event is active
                }
            }
        }

        /**
         * Only the string halves of both times are checked, and each failure is logged. Both times
         * are required even before the event starts. Callers still dereference the millisecond
         * halves with !!, so those must be set whenever the strings are non-blank.
         */
        private fun assertValidStreamData(
            streamData: LiveStreamData,
            logger: Logger
        ): Boolean {
            val isValidStartTime = streamData.streamStartTime?.first?.isNotBlank() == true
            if (!isValidStartTime) {
                logger.trace { "OverflowEventHandler: assertion failed - invalid stream start time" }
            }

            val isValidEndTime = streamData.streamEndTime?.first?.isNotBlank() == true
            if (!isValidEndTime) {
                logger.trace { "OverflowEventHandler: assertion failed - invalid stream end time" }
            }

            return isValidStartTime && isValidEndTime
        }

        private fun handleLiveOverflowEventStart(
            playerCurrentEpochTimeMs: Long,
            streamData: LiveStreamData,
            logger: Logger,
            eventFinalizer: (liveEventFinalizerID: LiveEventFinalizerID) -> Unit
        ) {
            // check the start time and act only once it has been reached
            if (!assertValidStreamData(streamData, logger)) {
                return
            }

            val streamStartTimeMs = streamData.streamStartTime!!.second!!
            if (playerCurrentEpochTimeMs >= streamStartTimeMs) {
                logger.trace { "Start time of live overflow event reached. Sending LIVE_EVENT_START with action START_PLAYBACK." }
                // The mode is advanced before the finalizer runs, so the callback already sees
                // EVENT.
                streamData.overflowMode = OverflowMode.EVENT
                eventFinalizer(LiveEventFinalizerID.EVENT_START_ACTION_START_PLAYBACK)
            } else {
                val startTimeDateFormat = epochTimeToIso8601UTCDate(
                    streamStartTimeMs
                )
                // This holds whole seconds, truncated. For example, 90_500 ms remaining logs 90.
                val timeUntilStartMs = TimeUnit.MILLISECONDS.toSeconds(
                    streamStartTimeMs - playerCurrentEpochTimeMs
                )
                logger.info { "Overflow event will start in $timeUntilStartMs at $startTimeDateFormat" }
            }
        }

        private fun handleLiveOverflowEventEnd(
            playerCurrentEpochTimeMs: Long,
            streamData: LiveStreamData,
            logger: Logger,
            eventFinalizer: (liveEventFinalizerID: LiveEventFinalizerID) -> Unit
        ) {
            // the current time has already crossed the start time and now is waiting for the end time
            if (!assertValidStreamData(streamData, logger)) {
                return
            }

            val streamEndTimeMs = streamData.streamEndTime!!.second!!
            if (playerCurrentEpochTimeMs >= streamEndTimeMs) {
                logger.trace { "End time of live overflow event reached. Sending LIVE_EVENT_END with action STOP_PLAYBACK." }
                streamData.overflowMode = OverflowMode.POST_EVENT
                eventFinalizer(LiveEventFinalizerID.EVENT_END_ACTION_STOP_PLAYBACK)
            } else {
                val endTimeDateFormat = epochTimeToIso8601UTCDate(
                    streamEndTimeMs
                )
                val timeUntilEndMs = TimeUnit.MILLISECONDS.toSeconds(
                    streamEndTimeMs - playerCurrentEpochTimeMs
                )
                logger.info { "Overflow event will end in $timeUntilEndMs at $endTimeDateFormat" }
            }
        }

        private fun handlePostSlateEnd(
            playerCurrentEpochTimeMs: Long,
            streamData: LiveStreamData,
            heartbeatConfiguration: HeartbeatConfiguration,
            logger: Logger,
            eventFinalizer: (liveEventFinalizerID: LiveEventFinalizerID) -> Unit
        ) {
            // the current time has already crossed the end time of the overflow event and now is waiting for the end time of the post slate
            if (!assertValidStreamData(streamData, logger)) {
                return
            }

            // The slate runs past the stream end by showPostEventSlateTimeMs. For example, an end
            // of 1_000_000 plus 30_000 gives 1_030_000.
            val postSlateEndTimeMs = streamData.streamEndTime!!.second!! + heartbeatConfiguration.showPostEventSlateTimeMs
            if (playerCurrentEpochTimeMs >= postSlateEndTimeMs) {
                // With stopPlayerOnStreamTimelineEvent set, the ID sent carries ACTION_NONE.
                // Otherwise it carries STOP_PLAYBACK.
                if (heartbeatConfiguration.stopPlayerOnStreamTimelineEvent) {
                    logger.trace { "End time of post slate reached. Sending OVERFLOW_EVENT_END and stopping playback." }
                    eventFinalizer(LiveEventFinalizerID.OVERFLOW_EVENT_END_ACTION_NONE)
                } else {
                    logger.trace { "End time of post slate reached. Sending OVERFLOW_EVENT_END with action STOP_PLAYBACK.." }
                    eventFinalizer(LiveEventFinalizerID.OVERFLOW_EVENT_END_ACTION_STOP_PLAYBACK)
                }
                // The mode is cleared after the finalizer runs, so handleEvent ignores this stream
                // until the mode is set again.
                streamData.overflowMode = null
            } else {
                val postSlateEndTimeDateFormat = epochTimeToIso8601UTCDate(
                    postSlateEndTimeMs
                )
                val timeUntilPostSlateEndMs = TimeUnit.MILLISECONDS.toSeconds(
                    postSlateEndTimeMs - playerCurrentEpochTimeMs
                )
                logger.info { "Post slate will end in $timeUntilPostSlateEndMs at $postSlateEndTimeDateFormat" }
            }
        }
    }
}
