package com.ixletor.vstb7.player.internal.exo

import android.os.Handler
import android.os.SystemClock
import androidx.media3.common.C
import androidx.media3.common.Timeline
import androidx.media3.exoplayer.ExoPlayer
import androidx.media3.exoplayer.analytics.PlaybackStats
import androidx.media3.exoplayer.analytics.PlaybackStatsListener
import androidx.media3.exoplayer.upstream.DefaultBandwidthMeter
import androidx.media3.ui.AspectRatioFrameLayout
import com.ixletor.vstb7.logging.Logger
import com.ixletor.vstb7.player.MediaPlaylistControllable
import com.ixletor.vstb7.player.MediaPlaylistItem
import com.ixletor.vstb7.player.PlayerAdapter
import com.ixletor.vstb7.player.info.playback.StreamInformation
import com.ixletor.vstb7.player.info.playback.StreamStartUpTimeData
import com.ixletor.vstb7.player.internal.PlaybackSessionStats
import com.ixletor.vstb7.player.internal.exo.ima.ExoPlayerIMAAdapter
import com.ixletor.vstb7.player.internal.exo.live.BehindLiveWindowPositionMonitor
import com.ixletor.vstb7.player.internal.exo.playlist.ExoPlayerMediaPlaylistAdapter
import com.ixletor.vstb7.player.internal.exo.util.getDroppedToKeyframeCount
import com.ixletor.vstb7.player.internal.exo.util.getLatestWindow
import com.ixletor.vstb7.player.internal.exo.util.getVideoFrameProcessingOffsetAverage
import com.ixletor.vstb7.player.internal.exo.util.isPlayerInLivePlaybackMode
import com.ixletor.vstb7.player.model.ResizeMode
import com.ixletor.vstb7.player.model.TrackVariantInfo
import java.lang.ref.WeakReference

internal class ExoPlayerAdapter : PlayerAdapter, MediaPlaylistControllable {
    private val adapterLogger: Logger
    private var exoPlayer: ExoPlayer? = null
    private var exoPlayerIMAAdapter: ExoPlayerIMAAdapter? = null
    private val exoPlayerMediaPlaylistAdapter: ExoPlayerMediaPlaylistAdapter
    private val exoAnalyticsListener: PlaybackStatsListener
    private var streamInformation: StreamInformation
    private var streamStartUpTimeData: StreamStartUpTimeData? = null
    private var streamId: String? = null
    private val currentPlayingTracks: MutableMap<TrackVariantInfo.Type, TrackVariantInfo>
    private var sessionStartupMs: Long = 0
    private var currentBitrate: Long = 0
    private var currentBitrateStartTimestampMs: Long = 0
    private var bitrateSwitches: MutableList<Pair<Long, Long>> = mutableListOf()
    private val bandwidthMeter: DefaultBandwidthMeter
    private var behindLiveWindowPositionMonitor: BehindLiveWindowPositionMonitor? = null
    private val listener: PlayerAdapter.Listener
    private var isPlaybackPaused: Boolean = false
    private var latestWindow: Timeline.Window? = null

    internal fun handlePlaybackStatsReady(playbackStats: PlaybackStats) {
        // Converts play time to hours for the per-hour rebuffer rate below; for example, 1,800,000
        // ms gives 0.5.
        val playDurationInHours = playbackStats.totalPlayTimeMs.toDouble() / 3_600_000L

        // The open segment is closed with the bandwidth meter's current estimate, not with the
        // last reported video bitrate.
        currentBitrate = bandwidthMeter.bitrateEstimate
        val currentTimeStamp = SystemClock.elapsedRealtime()
        val currentBitrateInfo =
            Pair(currentBitrate, (currentTimeStamp - currentBitrateStartTimestampMs))
        // Each entry is a bitrate paired with the milliseconds spent at it. The average below
        // weights each entry by its share of totalPlayTimeMs. For example, 2,000,000 for 30,000 ms
        // and 4,000,000 for 30,000 ms out of 60,000 ms give 3,000,000.
        bitrateSwitches.add(currentBitrateInfo)

        // Time-weighted average of all bitrates played in this session
        val averageBitrate = bitrateSwitches.fold(0.0) { acc, (bitrate, playTime) ->
            acc + (bitrate * (playTime.toDouble() / playbackStats.totalPlayTimeMs.toDouble()))
        }
        var rebufferRate = 0.0
        var rebufferRatio = 0.0
        // Both values stay 0.0 when there were no rebuffers. The rate is rebuffers per hour of
        // play, so 3 over 0.5 h gives 6.0. The ratio is rebuffer time over play time, so 6,000 ms
        // of 60,000 ms gives 0.1.
        if (playbackStats.totalRebufferCount > 0) {
            rebufferRate =
                playbackStats.totalRebufferCount.toDouble() / playDurationInHours
            rebufferRatio =
                playbackStats.totalRebufferTimeMs.toDouble() / playbackStats.totalPlayTimeMs.toDouble()
        }
        // Rate, ratio and average come from this callback's playbackStats. The durations and
        // counts come from the listener's combined stats. The frame values are -1 when there is no
        // player.
        val information = streamInformation.copy(
            playStartTime = sessionStartupMs,
            averageBitrate = averageBitrate,
            rebufferRate = rebufferRate,
            rebufferRatio = rebufferRatio,
            rebufferDuration = exoAnalyticsListener.combinedPlaybackStats.totalRebufferTimeMs,
            rebufferCount = exoAnalyticsListener.combinedPlaybackStats.totalRebufferCount,
            videoFrameProcessingOffsetAverageUs = exoPlayer?.getVideoFrameProcessingOffsetAverage() ?: -1L,
            droppedToKeyframeCount = exoPlayer?.getDroppedToKeyframeCount() ?: -1,
            pauseDuration = exoAnalyticsListener.combinedPlaybackStats.totalPausedTimeMs,
            playDuration = exoAnalyticsListener.combinedPlaybackStats.totalPlayTimeMs,
            waitingDuration = exoAnalyticsListener.combinedPlaybackStats.totalWaitTimeMs,
            seekDuration = exoAnalyticsListener.combinedPlaybackStats.totalSeekTimeMs
        )
        listener.onAuxiliaryEvent(
            206,
            information
        )
        PlaybackSessionStats().getUpdatedStreamInfo(streamInformation)
        // This is replaced only after the event is sent, so the next callback copies from this
        // snapshot.
        streamInformation = information
    }

    internal fun handleActiveTrackChanged(newlySelectedTrackVariantInfo: TrackVariantInfo) {
        // Keeps one entry per track type, so a new selection replaces the previous one of the same
        // type.
        currentPlayingTracks[newlySelectedTrackVariantInfo.type] = newlySelectedTrackVariantInfo
    }

    internal fun handleVideoBitrateChanged(bitrate: Long) {
        // currentBitrate is only set nonzero by a stats callback. Until then, switches are ignored
        // and no segment is recorded.
        if (currentBitrate == 0L) {
            return
        }

        val currentTimeStamp = SystemClock.elapsedRealtime()
        // Closes the segment for the outgoing bitrate before the new one starts timing.
        val currentBitrateInfo =
            Pair(currentBitrate, (currentTimeStamp - currentBitrateStartTimestampMs))
        bitrateSwitches.add(currentBitrateInfo)

        currentBitrate = bitrate
        currentBitrateStartTimestampMs = currentTimeStamp
    }

    /**
     * Any value other than the three known modes falls back to FIT.
     */
    private fun Int.toPlayerResizeMode(): ResizeMode {
        return when (this) {
            AspectRatioFrameLayout.RESIZE_MODE_FIT -> ResizeMode.FIT
            AspectRatioFrameLayout.RESIZE_MODE_FILL -> ResizeMode.FILL
            AspectRatioFrameLayout.RESIZE_MODE_ZOOM -> ResizeMode.ZOOM
            else -> ResizeMode.FIT
        }
    }

    /**
     * FIT and any other mode map to RESIZE_MODE_FIT.
     */
    private fun ResizeMode.toExoResizeMode(): Int {
        return when (this) {
            ResizeMode.FILL -> AspectRatioFrameLayout.RESIZE_MODE_FILL
            ResizeMode.ZOOM -> AspectRatioFrameLayout.RESIZE_MODE_ZOOM
            else -> AspectRatioFrameLayout.RESIZE_MODE_FIT
        }
    }

    /**
     * All three must hold. A null player counts as not dynamic, so monitoring is off.
     */
    private fun checkLiveStreamMonitoringPreconditions(): Boolean {
        return getPlaybackProperties().monitorLiveStream &&
            isLive() &&
            (exoPlayer?.isCurrentMediaItemDynamic ?: false)
    }

    /**
     * Throttles checks to one per monitoringTimeIntervalMs. With an interval of 5,000 ms, calls
     * arriving 1,000 ms and 4,000 ms after the last check do nothing. Nothing happens when there
     * is no monitor.
     */
    private fun startMonitoringBehindLiveWindowPlayerPosition() {
        behindLiveWindowPositionMonitor?.run {
            val lastMonitoringTimeStampMs = SystemClock.elapsedRealtime()
            val monitoringTimeIntervalMs = getPlaybackProperties().liveStreamMonitorConfiguration.monitoringTimeIntervalMs

            if ((lastMonitoringTimeStampMs - monitoringStartTimeStampMs) >= monitoringTimeIntervalMs) {
                // The interval restarts from this check, not from when the check finishes.
                monitoringStartTimeStampMs = lastMonitoringTimeStampMs
                checkMonitoringConditionsAndRestoreLiveWindowPositionIfRequired()
            }
        }
    }

    private fun restoreLivePositionIfRequired(window: Timeline.Window) {
        exoPlayer?.run {
            // Seeks only when the offset has reached the window length, meaning playback has
            // fallen to the window's start. A C.TIME_UNSET offset is hugely negative and never
            // passes.
            if (isCurrentMediaItemSeekable && (currentLiveOffset >= window.durationMs)) {
                adapterLogger.trace { "Maximum offset reached. Seeking to default position." }
                seekToDefaultPosition()
            }
        }
    }

    /**
     * The first call only records the window. Later calls act only after a pause. The position is
     * checked against the window stored before the pause, and only then is the window refreshed
     * and the flag cleared.
     */
    private fun handleLiveResume(player: ExoPlayer) {
        val latestWindow = latestWindow
        if (latestWindow != null) {
            if (isPlaybackPaused) {
                if (player.isPlayerInLivePlaybackMode(latestWindow)) {
                    restoreLivePositionIfRequired(latestWindow)
                }
                this.latestWindow = player.getLatestWindow()
                isPlaybackPaused = false
            }
        } else {
            this.latestWindow = player.getLatestWindow()
        }
    }

    /**
     * Holds weak references so a pending post does not keep the adapter or handler alive. It
     * reposts itself each interval until the handler is collected or the runnable is removed from
     * it.
     */
    private class ExoProgressNotifier(
        handler: Handler,
        player: ExoPlayerAdapter,
        private val updateIntervalInMillis: Long
    ) : Runnable {
        private val weakHandler = WeakReference(handler)
        private val weakPlayer = WeakReference(player)

        /**
         * Each get() is separate, so if the adapter is collected partway through, the remaining
         * notifications are skipped.
         */
        override fun run() {
            weakPlayer.get()?.notifyCurrentPlaybackProgress()
            weakPlayer.get()?.notifyCurrentPlaybackType()
            weakPlayer.get()?.notifyCurrentStreamInformation()
            weakHandler.get()
                ?.postDelayed(this, updateIntervalInMillis)
        }
    }

    /**
     * Returns -1 when there is no player.
     */
    internal fun getVideoFrameProcessingOffsetAverage(): Long {
        return exoPlayer?.getVideoFrameProcessingOffsetAverage() ?: -1L
    }

    /**
     * Returns -1 when there is no player.
     */
    internal fun getDroppedToKeyframeCount(): Int {
        return exoPlayer?.getDroppedToKeyframeCount() ?: -1
    }

    override fun replaceAdTagParameters(adTagParameters: Map<String, String>) {
        exoPlayerIMAAdapter?.replaceAdTagParameters(adTagParameters)
    }

    override fun getStreamId(): String? {
        return streamId
    }

    override fun setStreamId(streamId: String?) {
        this.streamId = streamId
    }

    /**
     * Keeps the field and the copy inside streamInformation in step, so later stats copies carry
     * the startup data.
     */
    fun updateStreamStartUpTimeData(data: StreamStartUpTimeData) {
        this.streamStartUpTimeData = data
        streamInformation =
            streamInformation.copy(streamStartUpTimeData = data)
    }

    override fun setPreferredAudioLanguage(languageCode: String) {
        exoPlayer?.run {
            // Changes only the preferred audio language and keeps the other selection parameters.
            // Nothing happens without a player.
            val newParameters = trackSelectionParameters.buildUpon()
                .setPreferredAudioLanguage(languageCode)
                .build()

            trackSelectionParameters = newParameters
        }
    }

    override fun setPreferredSubtitleLanguage(languageCode: String) {
        exoPlayer?.run {
            val newParameters = trackSelectionParameters.buildUpon()
                .setPreferredTextLanguage(languageCode)
                .build()

            trackSelectionParameters = newParameters
        }
    }

    override fun getAvailableAudioLanguages(): List<String> {
        // The set removes duplicate languages across groups and keeps first-seen order. Formats
        // with no language are skipped, and the list is empty without a player.
        val languages = mutableSetOf<String>()

        exoPlayer?.run {
            currentTracks.groups.forEach { group ->
                if (group.type == C.TRACK_TYPE_AUDIO) {
                    group.mediaTrackGroup.run {
                        for (index in 0 until length) {
                            getFormat(index).language?.run {
                                languages.add(this)
                            }
                        }
                    }
                }
            }
        }

        return languages.toList()
    }

    override fun getAvailableSubtitleLanguages(): List<String> {
        // Same rules as the audio list, applied to text tracks.
        val languages = mutableSetOf<String>()

        exoPlayer?.run {
            currentTracks.groups.forEach { group ->
                if (group.type == C.TRACK_TYPE_TEXT) {
                    group.mediaTrackGroup.run {
                        for (index in 0 until length) {
                            getFormat(index).language?.run {
                                languages.add(this)
                            }
                        }
                    }
                }
            }
        }

        return languages.toList()
    }

    /**
     * The playlist methods below pass straight through to the playlist adapter.
     */
    override fun addMediaPlaylistItem(mediaPlaylistItem: MediaPlaylistItem) {
        exoPlayerMediaPlaylistAdapter.addMediaPlaylistItem(mediaPlaylistItem)
    }

    override fun addMediaPlaylistItemAt(index: Int, mediaPlaylistItem: MediaPlaylistItem) {
        exoPlayerMediaPlaylistAdapter.addMediaPlaylistItemAt(index, mediaPlaylistItem)
    }

    override fun addMediaPlaylistItems(mediaPlaylistItems: List<MediaPlaylistItem>) {
        exoPlayerMediaPlaylistAdapter.addMediaPlaylistItems(mediaPlaylistItems)
    }

    override fun addMediaPlaylistItemsAt(index: Int, mediaPlaylistItems: List<MediaPlaylistItem>) {
        exoPlayerMediaPlaylistAdapter.addMediaPlaylistItemsAt(index, mediaPlaylistItems)
    }

    override fun clearMediaPlaylist() {
        exoPlayerMediaPlaylistAdapter.clearMediaPlaylist()
    }

    override fun getAllMediaPlaylistItems(): List<MediaPlaylistItem> {
        return exoPlayerMediaPlaylistAdapter.getAllMediaPlaylistItems()
    }

    override fun getCurrentMediaPlaylistItem(): MediaPlaylistItem? {
        return exoPlayerMediaPlaylistAdapter.getCurrentMediaPlaylistItem()
    }

    override fun getCurrentMediaPlaylistItemIndex(): Int {
        return exoPlayerMediaPlaylistAdapter.getCurrentMediaPlaylistItemIndex()
    }

    override fun getMediaPlaylistItemAt(index: Int): MediaPlaylistItem? {
        return exoPlayerMediaPlaylistAdapter.getMediaPlaylistItemAt(index)
    }

    override fun getMediaPlaylistItemCount(): Int {
        return exoPlayerMediaPlaylistAdapter.getMediaPlaylistItemCount()
    }

    override fun getNextMediaPlaylistItemIndex(): Int {
        return exoPlayerMediaPlaylistAdapter.getNextMediaPlaylistItemIndex()
    }

    override fun getPreviousMediaPlaylistItemIndex(): Int {
        return exoPlayerMediaPlaylistAdapter.getPreviousMediaPlaylistItemIndex()
    }

    override fun hasNextMediaPlaylistItem(): Boolean {
        return exoPlayerMediaPlaylistAdapter.hasNextMediaPlaylistItem()
    }

    override fun hasPreviousMediaPlaylistItem(): Boolean {
        return exoPlayerMediaPlaylistAdapter.hasPreviousMediaPlaylistItem()
    }

    override fun moveMediaPlaylistItem(currentIndex: Int, newIndex: Int) {
        exoPlayerMediaPlaylistAdapter.moveMediaPlaylistItem(currentIndex, newIndex)
    }

    override fun removeMediaPlaylistItem(index: Int) {
        exoPlayerMediaPlaylistAdapter.removeMediaPlaylistItem(index)
    }

    override fun removeMediaPlaylistItems(fromIndex: Int, toIndex: Int) {
        exoPlayerMediaPlaylistAdapter.removeMediaPlaylistItems(fromIndex, toIndex)
    }

    override fun replaceMediaPlaylistItem(index: Int, mediaPlaylistItem: MediaPlaylistItem) {
        exoPlayerMediaPlaylistAdapter.replaceMediaPlaylistItem(index, mediaPlaylistItem)
    }

    override fun seekTo(mediaItemIndex: Int, positionMs: Long) {
        exoPlayerMediaPlaylistAdapter.seekTo(mediaItemIndex = mediaItemIndex, positionMs = positionMs)
    }

    override fun seekToNextMediaPlaylistItem() {
        exoPlayerMediaPlaylistAdapter.seekToNextMediaPlaylistItem()
    }

    override fun seekToPreviousMediaPlaylistItem() {
        exoPlayerMediaPlaylistAdapter.seekToPreviousMediaPlaylistItem()
    }

    override fun setCurrentPlayingIndex(index: Int) {
        exoPlayerMediaPlaylistAdapter.setCurrentPlayingIndex(index)
    }

    override fun setMediaPlaylistItem(mediaPlaylistItem: MediaPlaylistItem) {
        exoPlayerMediaPlaylistAdapter.setMediaPlaylistItem(mediaPlaylistItem)
    }

    override fun setRepeatMode(enableRepeatMode: Boolean, repeatTimeline: Boolean) {
        exoPlayerMediaPlaylistAdapter.setRepeatMode(enableRepeatMode, repeatTimeline)
    }

    override fun setShuffleMode(enableShuffleMode: Boolean, shuffledIndices: IntArray?, randomSeed: Long?) {
        exoPlayerMediaPlaylistAdapter.setShuffleMode(enableShuffleMode, shuffledIndices, randomSeed)
    }
}
