package com.ixletor.vstb7.player.internal

import com.ixletor.vstb7.player.defaultLogger
import com.ixletor.vstb7.player.event.StreamTimelineEvent
import com.ixletor.vstb7.player.event.StreamTimelineMetadata
import com.ixletor.vstb7.player.info.playback.StreamInformation

/**
 * Helper class used to keep track of [StreamInformation] values related to a session events.
 *
 */
internal class PlaybackSessionStats() {

    /**
     * Describes the total time elapsed from the start of the session
     */
    private var totalPlayTimeMs: Long? = 0L

    /**
     * Stores total watched duration on program transition
     *
     * This value is only used on live content when [StreamTimelineEvent.LIVE_PROGRAM_START]
     * is received. In which case,a copy of the last recorded value of [totalPlayTimeMs] will be
     * stored here. This value will be subtracted from the [StreamInformation.totalPlayTimeMs]
     * to keep track of the total watched duration by the user for the current program.
     */
    private var totalWatchedDurationOnProgramTransitionMs: Long = 0L


    /**
     * Keep track of the current program progress value from the provided [StreamTimelineEvent] &
     * [StreamTimelineMetadata].
     *
     * Monitors the live program transition events & keep a copy of [totalPlayTimeMs].
     *
     * @param streamTimelineEvent timeline event received
     * @param streamTimelineMetadata timeline metadata received
     *
     */
    fun onStreamTimelineTransition(
        streamTimelineEvent: StreamTimelineEvent,
        streamTimelineMetadata: StreamTimelineMetadata?
    ) {
        // Events with null metadata are ignored, so a program start without metadata leaves the
        // program baseline unchanged.
        if (streamTimelineMetadata != null) { // must have non null metadata for live
            when (streamTimelineEvent) {
                StreamTimelineEvent.LIVE_PROGRAM_START -> {
                    // Baseline for the new program: the last session total recorded by
                    // getUpdatedStreamInfo, or 0 if that was null.
                    totalWatchedDurationOnProgramTransitionMs = totalPlayTimeMs ?: 0L
                    defaultLogger.info { "StreamInformation: LIVE_PROGRAM_START " }
                }

                else -> { /*Do nothing*/
                }
            }
        }
    }

    /**
     * Updates and returns [StreamInformation] param to include session related
     * [totalPlayTimeMs] value.
     *
     * @param streamInformation the initial reference of [StreamInformation]
     */
    fun getUpdatedStreamInfo(streamInformation: StreamInformation?): StreamInformation? {
        // Overwritten on every call, including with null when no information is passed.
        totalPlayTimeMs = streamInformation?.totalPlayTimeMs
        // Program watch time is the session total minus the baseline, e.g. 95000 total after a
        // 60000 baseline gives 35000; a null total gives 0.
        val watchedDurationMs = totalPlayTimeMs?.let { it - totalWatchedDurationOnProgramTransitionMs } ?: 0L
        // Returns null for null input; otherwise copy replaces only programWatchedDurationMs.
        return streamInformation?.copy(
            programWatchedDurationMs = watchedDurationMs
        )
    }
}
