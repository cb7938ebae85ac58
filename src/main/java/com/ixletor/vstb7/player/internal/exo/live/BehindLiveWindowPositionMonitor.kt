package com.ixletor.vstb7.player.internal.exo.live

import android.os.SystemClock
import androidx.media3.common.C
import androidx.media3.common.Timeline
import androidx.media3.common.util.Util
import androidx.media3.exoplayer.ExoPlayer
import com.ixletor.vstb7.logging.Logger
import com.ixletor.vstb7.player.internal.exo.defaultAdapterLogger
import com.ixletor.vstb7.player.internal.exo.util.getLatestWindow
import com.ixletor.vstb7.player.internal.exo.util.isPlayerInLivePlaybackMode
import com.ixletor.vstb7.player.model.LiveStreamMonitorConfiguration
import java.lang.ref.WeakReference

/**
 * Monitors the playback position of a Live Stream and seeks to default position whenever the
 * current window position or buffered percentage reaches the thresholds defined in the
 * LiveStreamMonitorConfiguration.
 */
internal class BehindLiveWindowPositionMonitor(
    private val liveStreamMonitorConfiguration: LiveStreamMonitorConfiguration,
    private val exoPlayer: WeakReference<ExoPlayer>,
    private val adapterLogger : Logger = defaultAdapterLogger,
) {

    /**
     * elapsedRealtime is monotonic and counts deep sleep, so wall-clock changes don't affect it.
     */
    var monitoringStartTimeStampMs = SystemClock.elapsedRealtime()

    /**
     * Snapshot used by the next check; null if the player is already gone.
     */
    private var latestWindow: Timeline.Window? = exoPlayer.get()?.let { getLatestWindow(it) }

    /**
     * Calculates the current window position relative to the current window's default (live edge)
     * position and returns this value as a percentage, or -1 if it can't be determined.
     */
    private fun calculateCurrentWindowPositionPercentage() : Int {
        var ratioInPercentage = -1
        // The player is only weakly held, so each get() may return null and every later value
        // stays nullable.
        val timeline = exoPlayer.get()?.currentTimeline

        // Timeline might not contain windows
        if (timeline?.isEmpty == true) {
            adapterLogger.trace { "Timeline is empty" }

            // -1 lies outside every 0-based threshold range, so no seek follows.
            return ratioInPercentage
        }

        val windowIndex = exoPlayer.get()?.currentMediaItemIndex
        val window = timeline?.let { windowIndex?.let { windex -> it.getWindow(windex, Timeline.Window()) } }
        val defaultPositionMs = window?.defaultPositionMs
        adapterLogger.trace { "Current window live edge position: $defaultPositionMs" }

        // A default position of 0 or unset can't be used to compute the ratio.
        if (defaultPositionMs != null && defaultPositionMs == 0L || defaultPositionMs == C.TIME_UNSET) {
            // This also keeps the division below from dividing by zero.
            return ratioInPercentage
        }

        val currentWindowPositionMs = exoPlayer.get()?.currentPosition
        adapterLogger.trace { "Current window position: $currentWindowPositionMs" }

        // Example: a position of 54000 ms against a default position of 60000 ms gives 90. Results
        // are clamped to 0..100.
        currentWindowPositionMs?.let {
            defaultPositionMs?.let { windowDurationMs ->
                ratioInPercentage = Util.constrainValue((currentWindowPositionMs * 100 / windowDurationMs).toInt(), 0, 100)
            }
        }
        adapterLogger.trace { "Current window position to live edge position ratio: $ratioInPercentage" }

        return ratioInPercentage
    }

    /**
     * Checks whether the current window position reaches the live edge position threshold as
     * defined on the LiveStreamMonitorConfiguration or if the buffered percentage
     * does not exceed the current window buffered position threshold.
     */
    private fun isCurrentWindowPositionLimitReached() : Boolean {
        val currentWindowPositionPercentage = calculateCurrentWindowPositionPercentage()

        // Check the current window position to live edge position percentage threshold as defined
        // in the LiveStreamMonitorConfiguration.

        if (currentWindowPositionPercentage in 0..liveStreamMonitorConfiguration.liveEdgePositionThreshold) {
            adapterLogger.trace { "Current window position reached the percentage threshold: ${liveStreamMonitorConfiguration.liveEdgePositionThreshold}" }

            return true
        }

        // If position is not near the live edge position then check whether the buffered position
        // is within the desired range as defined in the LiveStreamMonitorConfiguration.
        val bufferedPercentage = exoPlayer.get()?.bufferedPercentage
        adapterLogger.trace { "Current window percentage up to which data is buffered: $bufferedPercentage" }

        // A null bufferedPercentage (player released) is not in the range, so this check is false.
        if (bufferedPercentage in 0..liveStreamMonitorConfiguration.currentWindowBufferedPositionThreshold) {
            adapterLogger.trace { "Current window position reached the ${liveStreamMonitorConfiguration.currentWindowBufferedPositionThreshold} buffered percentage threshold" }

            return true
        }

        return false
    }

    /**
     * Seeks to default position on the current player window.
     */
    private fun restoreCurrentWindowPlaybackPosition() {
        // Non-seekable items are left where they are.
        if (exoPlayer.get()?.isCurrentMediaItemSeekable == true) {
            adapterLogger.trace { "Seeking to default position" }
            exoPlayer.get()?.seekToDefaultPosition()
        }
    }

    /**
     * Checks if the player is currently in Live mode before checking whether the position or
     * buffered percentage thresholds have been reached. If so, then it seeks to default position
     * of the current player window.
     */
    fun checkMonitoringConditionsAndRestoreLiveWindowPositionIfRequired() {
        adapterLogger.trace { "Live Window Position check started" }

        // Live mode is evaluated with the window saved at the previous check, or at construction.
        // The fresh window fetched below is only used from the next call on.
        val latestWindow = latestWindow ?: return
        val exoPlayer = exoPlayer.get() ?: return

        val playerInLivePlaybackMode = isPlayerInLivePlaybackMode(exoPlayer, latestWindow)
        this.latestWindow = getLatestWindow(exoPlayer)

        if (playerInLivePlaybackMode) {
            adapterLogger.trace { "Player in LIVE playback mode" }

            if (isCurrentWindowPositionLimitReached()) {
                restoreCurrentWindowPlaybackPosition()
            }
        } else {
            adapterLogger.trace { "Player NOT in LIVE playback mode" }
        }
    }
}
