/*
 * Merges the stats of each finished playback into one running total and hands that total to the
 * player adapter, logging a few timing figures of the newest stats along the way. The adapter is
 * held only weakly, so once it has been collected the merge still happens but nothing is
 * forwarded.
 */
package com.ixletor.vstb7.player.internal.exo.analytics

import androidx.media3.exoplayer.analytics.AnalyticsListener
import androidx.media3.exoplayer.analytics.PlaybackStats
import androidx.media3.exoplayer.analytics.PlaybackStatsListener

import com.ixletor.vstb7.logging.Logger
import com.ixletor.vstb7.player.internal.exo.ExoPlayerAdapter

import java.lang.ref.WeakReference

internal class ExoPlaybackStatsListener(
    exoPlayerAdapter: ExoPlayerAdapter,
    private val exoLogger: Logger,
) : PlaybackStatsListener.Callback {
    /**
     * A weak reference keeps this callback from holding the adapter in memory; get() returns null
     * after collection.
     */
    private val exoAdapterWeakRef: WeakReference<ExoPlayerAdapter> = WeakReference(exoPlayerAdapter)
    /**
     * Starts as EMPTY, so the first merge yields just the first playback's stats.
     */
    private var combinedPlaybackStats: PlaybackStats = PlaybackStats.EMPTY

    override fun onPlaybackStatsReady(eventTime: AnalyticsListener.EventTime, playbackStats: PlaybackStats) {
        // Accumulates every report, so after three playbacks the total covers all three.
        combinedPlaybackStats = PlaybackStats.merge(playbackStats, combinedPlaybackStats)

        // Logs only the newest report, not the running total.
        exoLogger.info { "Current playback stats: ${getRelevantStreamInformationAsString(playbackStats)}" }
        // Forwards the merged total, so the adapter always sees cumulative figures.
        exoAdapterWeakRef.get()?.handlePlaybackStatsReady(combinedPlaybackStats)
    }

    private fun getRelevantStreamInformationAsString(stats: PlaybackStats): String = buildString {

        append("Total play time = ${stats.totalPlayTimeMs}\n")
        append("Total paused time = ${stats.totalPausedTimeMs}\n")
        append("Total wait time = ${stats.totalWaitTimeMs}\n")
        append("Total rebuffer time = ${stats.totalRebufferTimeMs}\n")
        append("Total seek time = ${stats.totalSeekTimeMs}\n")
    }
}
