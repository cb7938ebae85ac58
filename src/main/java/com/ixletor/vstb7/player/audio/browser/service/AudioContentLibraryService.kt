/*
 * Runs a media library service that owns one ExoPlayer and one MediaLibrarySession, built in
 * onCreate and released in onDestroy; subclasses supply the session callback and may supply a
 * session activity. Analytics listeners on the player turn load, bandwidth, decoder, format,
 * dropped-frame and playback-stats events into StreamInformation and NetworkInformation snapshots.
 * Each handler copies the last stored snapshot and changes a few fields. It then sends the result
 * to every connected controller as a custom SessionCommand whose action name is also the bundle
 * key, and stores it so later events build on it. Local ad-tracking broadcasts go to a
 * PlayerAdEventObserver that wraps the session callback.
 */
package com.ixletor.vstb7.player.audio.browser.service

import android.Manifest
import android.app.PendingIntent
import android.content.Intent
import android.content.IntentFilter
import android.os.Build
import android.os.Bundle
import androidx.annotation.OptIn
import androidx.core.os.bundleOf
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import androidx.media3.common.AudioAttributes
import androidx.media3.common.Format
import androidx.media3.common.util.Clock
import androidx.media3.common.util.UnstableApi
import androidx.media3.common.util.Util
import androidx.media3.exoplayer.DecoderReuseEvaluation
import androidx.media3.exoplayer.ExoPlayer
import androidx.media3.exoplayer.analytics.AnalyticsListener
import androidx.media3.exoplayer.analytics.DefaultAnalyticsCollector
import androidx.media3.exoplayer.analytics.PlaybackStats
import androidx.media3.exoplayer.analytics.PlaybackStatsListener
import androidx.media3.exoplayer.source.LoadEventInfo
import androidx.media3.exoplayer.source.MediaLoadData
import androidx.media3.exoplayer.upstream.DefaultBandwidthMeter
import androidx.media3.exoplayer.util.EventLogger
import androidx.media3.session.MediaLibraryService
import androidx.media3.session.MediaLibraryService.MediaLibrarySession
import androidx.media3.session.MediaSession
import androidx.media3.session.MediaSessionService
import androidx.media3.session.SessionCommand
import com.ixletor.vstb7.FoundationFactory
import com.ixletor.vstb7.logging.Logger
import com.ixletor.vstb7.player.ad.AdTrackingEvent
import com.ixletor.vstb7.player.audio.browser.notification.PlayerAdEventObserver
import com.ixletor.vstb7.player.info.playback.BufferedRange
import com.ixletor.vstb7.player.info.playback.CodecType
import com.ixletor.vstb7.player.info.playback.DecoderInfo
import com.ixletor.vstb7.player.info.playback.NetworkInformation
import com.ixletor.vstb7.player.info.playback.StreamInformation
import com.ixletor.vstb7.player.info.playback.VideoResolution
import com.ixletor.vstb7.player.internal.exo.util.getDroppedToKeyframeCount
import com.ixletor.vstb7.player.internal.exo.util.getMediaSourceFactory
import com.ixletor.vstb7.player.internal.exo.util.getVideoFrameProcessingOffsetAverage
import com.ixletor.vstb7.player.internal.exo.util.isSoftwareCodec
import com.ixletor.vstb7.player.internal.exo.util.isSoftwareCodecV29
import java.util.concurrent.TimeUnit

internal const val AUDIO_MEDIA_LIBRARY_SERVICE_TAG = "AUDIO_MEDIA_LIBRARY_SERVICE"
/**
 * Built on first use, so the platform factory is not touched until something in this service logs.
 */
internal val audioMediaLibraryServiceLogger by lazy {
    FoundationFactory.defaultPlatformFactory().loggerWith {
        tag(AUDIO_MEDIA_LIBRARY_SERVICE_TAG)
        prefixCallSiteInfo(true)
        maxVerboseLevel(Logger.DEFAULT_LOGGER_LEVEL)
    }
}

@OptIn(UnstableApi::class)
abstract class AudioContentLibraryService : MediaLibraryService() {

    companion object {
        /**
         * Each action string is used twice: as the custom command action and as the key of the
         * parcelable inside the command's bundle, so receivers read the payload with the same
         * constant.
         */
        const val STREAM_INFO_CHANGED_ACTION = "STREAM_INFO_CHANGED"
        const val NETWORK_INFO_CHANGED_ACTION = "NETWORK_INFO_CHANGED"
        const val PLAYER_MEDIA_CONTENT_TYPE_ACTION = "PLAYER_MEDIA_CONTENT_TYPE_ACTION"
        const val PLAYER_NOTIFICATION_PROPERTIES_ACTION = "PLAYER_NOTIFICATION_PROPERTIES_ACTION"
        /**
         * 60 * 60 * 1000 = 3,600,000 milliseconds per hour, used to turn play time into hours for
         * the stall rate.
         */
        private const val HR_TO_MS_CONVERSION_FACTOR = 60 * 60 * 1000
        /**
         * Multiplies byte counts into bits for the throughput figures.
         */
        private const val BITS_IN_BYTE = 8
    }

    /**
     * Set only in initializeSessionAndPlayer; stopPlayer and releaseSessionAndPlayer check
     * isInitialized first so calls made before onCreate do not throw.
     */
    private lateinit var mediaLibrarySession: MediaLibrarySession
    private lateinit var mediaSessionCallback: AudioContentMediaSessionCallback
    /**
     * Held so onDestroy can unregister the same receiver instance that was registered.
     */
    private lateinit var adEventObserver: PlayerAdEventObserver
    /**
     * Constructed with keepHistory false, so the collected stats are aggregates without the
     * per-event history lists; its callback forwards finished stats to handlePlaybackStatsReady.
     */
    private val exoPlayerPlaybackStatsListener =
        PlaybackStatsListener(false, ExoPlayerPlaybackStatsListener())
    /**
     * Last snapshot sent to controllers; every handler starts from a copy of it, so fields set by
     * one event survive until another event overwrites them.
     */
    private var streamInformation: StreamInformation = StreamInformation()
    /**
     * Same accumulate-and-replace pattern as streamInformation, updated by load and bandwidth
     * events.
     */
    private var networkInformation: NetworkInformation = NetworkInformation()

    /**
     * Called once in initializeSessionAndPlayer; the returned callback serves the session and also
     * backs the ad event observer.
     */
    abstract fun createLibrarySessionCallback(): AudioContentMediaSessionCallback

    /**
     * Default null means no session activity is set on the builder; subclasses return the
     * PendingIntent that controllers open.
     */
    @UnstableApi
    open fun getSingleTopActivity(): PendingIntent? {
        return null
    }

    open fun getBackStackedActivity(): PendingIntent? {
        return null
    }

    /**
     * Stall rate and stall ratio come from the stats passed in, while the stall and time totals
     * come from the listener's combined stats across all sessions it has seen.
     */
    private fun handlePlaybackStatsReady(playbackStats: PlaybackStats) {
        // playbackStats tracks metrics across the entire play session
        val totalPlayTimeMs = playbackStats.totalPlayTimeMs
        val totalPlayTimeHrs = totalPlayTimeMs.toDouble() / HR_TO_MS_CONVERSION_FACTOR.toDouble()
        // Both stay 0.0 when there were no rebuffers, which also skips dividing by the play time.
        var rebufferCountPerHr = 0.0
        var rebufferTimePercentage = 0.0
        if (playbackStats.totalRebufferCount > 0) {
            // Example: 2 rebuffers over 1,800,000 ms of play time is 0.5 hours, giving 4.0 stalls
            // per hour.
            rebufferCountPerHr = (playbackStats.totalRebufferCount / totalPlayTimeHrs)
            // A fraction, not a percentage: 9,000 ms of rebuffering in 1,800,000 ms of play gives
            // 0.005.
            rebufferTimePercentage =
                ((playbackStats.totalRebufferTimeMs.toDouble() / totalPlayTimeMs.toDouble()))
        }
        val streamInformation = this.streamInformation.copy(
            numberOfStalls = exoPlayerPlaybackStatsListener.combinedPlaybackStats.totalRebufferCount,
            stallWaitRatio = rebufferTimePercentage,
            stallRate = rebufferCountPerHr,
            totalStallTimeMs = exoPlayerPlaybackStatsListener.combinedPlaybackStats.totalRebufferTimeMs,
            totalPlayTimeMs = exoPlayerPlaybackStatsListener.combinedPlaybackStats.totalPlayTimeMs,
            totalPausedTimeMs = exoPlayerPlaybackStatsListener.combinedPlaybackStats.totalPausedTimeMs,
            totalWaitTimeMs = exoPlayerPlaybackStatsListener.combinedPlaybackStats.totalWaitTimeMs,
            totalSeekTimeMs = exoPlayerPlaybackStatsListener.combinedPlaybackStats.totalSeekTimeMs,
        )
        val bundle = Bundle()
        bundle.putParcelable(STREAM_INFO_CHANGED_ACTION, streamInformation)
        // The same bundle is passed as the command's custom extras and as the call's arguments.
        val command = SessionCommand(STREAM_INFO_CHANGED_ACTION, bundle)
        mediaLibrarySession.connectedControllers.forEach { controller ->
            mediaLibrarySession.sendCustomCommand(
                controller,
                command,
                bundle,
            )
        }
        // Stored after sending so the next handler copies these values.
        this.streamInformation = streamInformation
    }

    /**
     * The order matters: the callback must exist before the ad observer is built around it and
     * before the session builder takes it.
     */
    private fun initializeSessionAndPlayer() {
        // The stats listener is attached through the analytics collector given to the builder, so
        // it sees the player's events from the start; the logging listener is added after build.
        val videoPlaybackAnalyticsCollector = DefaultAnalyticsCollector(Clock.DEFAULT).apply {
            addListener(exoPlayerPlaybackStatsListener)
        }
        val player = ExoPlayer
            .Builder(this)
            .setAudioAttributes(AudioAttributes.DEFAULT, true)
            .setHandleAudioBecomingNoisy(true)
            .setAnalyticsCollector(videoPlaybackAnalyticsCollector)
            .setMediaSourceFactory(getMediaSourceFactory(this))
            .build()
        player.addAnalyticsListener(PlaybackSessionListener())

        mediaSessionCallback = createLibrarySessionCallback()
        
        registerPlayerAdEventObserver(mediaSessionCallback)
        
        val builder = MediaLibrarySession.Builder(
            this,
            player,
            mediaSessionCallback
        )

        getSingleTopActivity()?.let { pendingIntent ->
            builder.setSessionActivity(pendingIntent)
        }
        // After this point onGetSession can return the session and the listeners can reach the
        // player through it.
        mediaLibrarySession = builder.build()
        // Platform extras that ask system media controls to keep slots for the skip-to-previous
        // and skip-to-next buttons even when those actions are not currently available.
        mediaLibrarySession.setSessionExtras(
            bundleOf(
                "android.media.playback.ALWAYS_RESERVE_SPACE_FOR.ACTION_SKIP_TO_PREVIOUS" to true,
                "android.media.playback.ALWAYS_RESERVE_SPACE_FOR.ACTION_SKIP_TO_NEXT" to true
            )
        )
    }

    /**
     * Stops playback but keeps the player and session alive so they can be used again.
     */
    private fun stopPlayer() {
        if (::mediaLibrarySession.isInitialized) {
            audioMediaLibraryServiceLogger.trace { "Stop Player" }
            val player = mediaLibrarySession.player
            player.stop()
        }
    }

    /**
     * Order: stop and release the player, drop the service listener, then release the session that
     * wraps the player.
     */
    private fun releaseSessionAndPlayer() {
        if (::mediaLibrarySession.isInitialized) {
            audioMediaLibraryServiceLogger.trace { "Release Player" }
            val player = mediaLibrarySession.player
            player.stop()
            player.release()
            clearListener()
            mediaLibrarySession.release()
        }
    }

    /**
     * Uses LocalBroadcastManager, so only broadcasts sent inside this process reach the observer,
     * and only for the four ad break and ad start/end event types added below.
     */
    private fun registerPlayerAdEventObserver(mediaSessionCallback: AudioContentMediaSessionCallback) {
        adEventObserver = PlayerAdEventObserver(mediaSessionCallback)
        val intentFilter = IntentFilter()
        intentFilter.addAction(AdTrackingEvent.AD_BREAK_STARTED_EVENT.eventType)
        intentFilter.addAction(AdTrackingEvent.AD_BREAK_ENDED_EVENT.eventType)
        intentFilter.addAction(AdTrackingEvent.AD_STARTED_EVENT.eventType)
        intentFilter.addAction(AdTrackingEvent.AD_ENDED_EVENT.eventType)
        LocalBroadcastManager.getInstance(this).registerReceiver(adEventObserver, intentFilter)
    }

    /**
     * Guarded because onDestroy calls this even if onCreate never got as far as registering.
     */
    private fun unregisterPlayerAdEventObserver() {
        if (::adEventObserver.isInitialized) {
            LocalBroadcastManager.getInstance(this).unregisterReceiver(adEventObserver)
        }
    }

    /**
     * Every controller receives the same session; this relies on onCreate having built it.
     */
    override fun onGetSession(controllerInfo: MediaSession.ControllerInfo): MediaLibrarySession {
        return mediaLibrarySession
    }

    /**
     * The session and player are built before the listener is set, matching the reverse order used
     * in releaseSessionAndPlayer.
     */
    override fun onCreate() {
        super.onCreate()
        initializeSessionAndPlayer()
        setListener(MediaSessionServiceListener())
    }

    /**
     * Releases the player and session before unregistering the ad observer, and calls super last.
     */
    override fun onDestroy() {
        releaseSessionAndPlayer()
        unregisterPlayerAdEventObserver()
        super.onDestroy()
    }

    override fun onUpdateNotification(session: MediaSession, startInForegroundRequired: Boolean) {
        super.onUpdateNotification(session, startInForegroundRequired)
    }

    /**
     * Stops playback when the user removes the task; the session and player are only released
     * later in onDestroy.
     */
    override fun onTaskRemoved(rootIntent: Intent?) {
        super.onTaskRemoved(rootIntent)
        audioMediaLibraryServiceLogger.trace { "On Task Removed" }
        stopPlayer()
    }

    /**
     * Extends EventLogger, so the base class also logs each event under the service tag; the
     * overrides below add snapshot updates.
     */
    private inner class PlaybackSessionListener :
        EventLogger(AUDIO_MEDIA_LIBRARY_SERVICE_TAG) {

        /**
         * Returns the content position and how far the buffer reaches past it.
         */
        private fun getBufferedRange(): BufferedRange {
            val currentPosition = mediaLibrarySession.player.contentPosition
            var bufferDuration =
                (mediaLibrarySession.player.contentBufferedPosition - currentPosition)
            // Clamped because the buffered position can trail the current position: position
            // 10,000 with buffered 8,000 gives -2,000, reported as 0.
            if (bufferDuration < 0L) {
                bufferDuration = 0L
            }
            return BufferedRange(currentPosition, bufferDuration)
        }

        override fun onLoadCompleted(
            eventTime: AnalyticsListener.EventTime,
            loadEventInfo: LoadEventInfo,
            mediaLoadData: MediaLoadData,
        ) {
            // The cast holds because the session was built around the ExoPlayer created in
            // initializeSessionAndPlayer.
            val dropToNearestKeyFrameCount =
                (mediaLibrarySession.player as ExoPlayer).getDroppedToKeyframeCount()
            val avgVideoFrameProcessingOffset =
                (mediaLibrarySession.player as ExoPlayer).getVideoFrameProcessingOffsetAverage()
            val streamInformation = this@AudioContentLibraryService.streamInformation.copy(
                bufferedRange = getBufferedRange(),
                decodedFrameRate = mediaLoadData.trackFormat?.frameRate?.toInt() ?: -1,
                displayedFrameRate = mediaLoadData.trackFormat?.frameRate?.toInt() ?: -1,
                videoFrameProcessingOffsetAverage = avgVideoFrameProcessingOffset,
                droppedToKeyframeCount = dropToNearestKeyFrameCount,
            )

            audioMediaLibraryServiceLogger.trace { "Load Completed - Stream Information: $streamInformation" }
            val bundle = Bundle()
            bundle.putParcelable(STREAM_INFO_CHANGED_ACTION, streamInformation)
            val command = SessionCommand(STREAM_INFO_CHANGED_ACTION, bundle)
            mediaLibrarySession.connectedControllers.forEach { controller ->
                mediaLibrarySession.sendCustomCommand(
                    controller,
                    command,
                    bundle,
                )
            }

            this@AudioContentLibraryService.streamInformation = streamInformation
            
            // Throughput uses whole seconds: 250,000 bytes in 1,500 ms is 2,000,000 bits over 1
            // second, so 2,000,000 bits per second.
            val bitsTransferred = loadEventInfo.bytesLoaded * BITS_IN_BYTE
            val durationThroughputSeconds =
                TimeUnit.MILLISECONDS.toSeconds(loadEventInfo.loadDurationMs)
            // Loads under 1,000 ms round down to 0 seconds and report a throughput of 0 instead of
            // dividing by zero.
            val throughput =
                if (durationThroughputSeconds == 0L) 0L else (bitsTransferred / durationThroughputSeconds)
            // The shared meter's current estimate is stored next to this single load's throughput.
            val bandwidthMeter = DefaultBandwidthMeter.getSingletonInstance(this@AudioContentLibraryService)
            val bandwidthMeterEstimate = bandwidthMeter.bitrateEstimate
            val networkInformation =
                this@AudioContentLibraryService.networkInformation.copy(
                    averageEstimatedBandwidth = bandwidthMeterEstimate,
                    remoteAddress = "${loadEventInfo.dataSpec.uri}",
                    estimatedBandwidth = throughput.toInt(),
                    contentItemName = mediaLoadData.trackFormat?.id ?: "UNKNOWN",
                    bpsVideoArray = mediaLoadData.trackFormat?.bitrate ?: -1,
                    mediaStartTimeMs = mediaLoadData.mediaStartTimeMs,
                    elapsedRealtimeMs = loadEventInfo.elapsedRealtimeMs,
                    bpsDelivered = loadEventInfo.bytesLoaded,
                    bpsDeliveredVideo = mediaLoadData.trackFormat?.averageBitrate
                        ?: -1,
                    bpsMeasuredVideo = mediaLoadData.trackFormat?.peakBitrate
                        ?: -1,
                )

            audioMediaLibraryServiceLogger.trace { "Load Completed - Network Information: $networkInformation" }
            val networkInfoBundle = Bundle()
            networkInfoBundle.putParcelable(NETWORK_INFO_CHANGED_ACTION, networkInformation)
            val networkInfoCommand = SessionCommand(NETWORK_INFO_CHANGED_ACTION, networkInfoBundle)
            mediaLibrarySession.connectedControllers.forEach { controller ->
                mediaLibrarySession.sendCustomCommand(
                    controller,
                    networkInfoCommand,
                    networkInfoBundle
                )
            }

            // Stream information is stored before network information, each right after its own
            // command is sent.
            this@AudioContentLibraryService.networkInformation = networkInformation
        }

        /**
         * Same whole-second throughput rule as onLoadCompleted, applied to the totals the
         * bandwidth meter reports; only the two bandwidth fields change.
         */
        override fun onBandwidthEstimate(
            eventTime: AnalyticsListener.EventTime,
            totalLoadTimeMs: Int,
            totalBytesLoaded: Long,
            bitrateEstimate: Long,
        ) {
            val bitsTransferred = totalBytesLoaded * BITS_IN_BYTE
            val durationThroughputSeconds = TimeUnit.MILLISECONDS.toSeconds(totalLoadTimeMs.toLong())
            val throughput = if (durationThroughputSeconds == 0L) 0L else (bitsTransferred / durationThroughputSeconds)
            val networkInformation = this@AudioContentLibraryService.networkInformation.copy(
                averageEstimatedBandwidth = bitrateEstimate,
                estimatedBandwidth = throughput.toInt(),
            )

            audioMediaLibraryServiceLogger.trace { "Bandwidth Estimate - Network Information: $networkInformation" }

            val networkInfoBundle = Bundle()
            networkInfoBundle.putParcelable(NETWORK_INFO_CHANGED_ACTION, networkInformation)
            val networkInfoCommand = SessionCommand(NETWORK_INFO_CHANGED_ACTION, networkInfoBundle)
            mediaLibrarySession.connectedControllers.forEach { controller ->
                mediaLibrarySession.sendCustomCommand(
                    controller,
                    networkInfoCommand,
                    networkInfoBundle
                )
            }

            this@AudioContentLibraryService.networkInformation = networkInformation

        }

        /**
         * Classifies the audio decoder with isSoftwareCodec on every SDK level, unlike the video
         * path below.
         */
        override fun onAudioDecoderInitialized(
            eventTime: AnalyticsListener.EventTime,
            decoderName: String,
            initializedTimestampMs: Long,
            initializationDurationMs: Long,
        ) {
            val codecInfo = DecoderInfo(
                codecName = decoderName,
                codecType = if(isSoftwareCodec(decoderName)) CodecType.SOFTWARE else CodecType.HARDWARE,
            )
            val streamInformation =
                this@AudioContentLibraryService.streamInformation.copy(audioDecoderInfo = codecInfo)

            audioMediaLibraryServiceLogger.trace { "Audio Decoder Initialized - Stream Information: $streamInformation" }

            val bundle = Bundle()
            bundle.putParcelable(
                STREAM_INFO_CHANGED_ACTION,
                streamInformation
            )
            val command = SessionCommand(STREAM_INFO_CHANGED_ACTION, bundle)
            mediaLibrarySession.connectedControllers.forEach { controller ->
                mediaLibrarySession.sendCustomCommand(controller, command, bundle)
            }

            this@AudioContentLibraryService.streamInformation = streamInformation
        }

        /**
         * Only the decoded frame rate and dropped-to-keyframe count change; the audio format's
         * other values are not copied.
         */
        override fun onAudioInputFormatChanged(
            eventTime: AnalyticsListener.EventTime,
            format: Format,
            decoderReuseEvaluation: DecoderReuseEvaluation?,
        ) {
            val droppedVideoToKeyFrame =
                (mediaLibrarySession.player as ExoPlayer).getDroppedToKeyframeCount()
            val streamInformation =
                this@AudioContentLibraryService.streamInformation.copy(decodedFrameRate = if (format.frameRate == Format.NO_VALUE.toFloat()) this@AudioContentLibraryService.streamInformation.decodedFrameRate else format.frameRate.toInt(),
                    droppedToKeyframeCount = droppedVideoToKeyFrame)

            audioMediaLibraryServiceLogger.trace { "Audio Input Format Changed - Stream Information: $streamInformation" }

            val bundle = Bundle()
            bundle.putParcelable(STREAM_INFO_CHANGED_ACTION, streamInformation)
            val command = SessionCommand(STREAM_INFO_CHANGED_ACTION, bundle)
            mediaLibrarySession.connectedControllers.forEach { controller ->
                mediaLibrarySession.sendCustomCommand(controller, command, bundle)
            }

            this@AudioContentLibraryService.streamInformation = streamInformation
        }

        /**
         * Picks the classification helper by SDK level: isSoftwareCodecV29 on Android 10 (Q) and
         * newer, isSoftwareCodec before that.
         */
        override fun onVideoDecoderInitialized(
            eventTime: AnalyticsListener.EventTime,
            decoderName: String,
            initializedTimestampMs: Long,
            initializationDurationMs: Long,
        ) {
            val isSoftwareCodec = if (Util.SDK_INT >= Build.VERSION_CODES.Q) isSoftwareCodecV29(decoderName) else isSoftwareCodec(decoderName)
            val dropToNearestKeyFrameCount =
                (mediaLibrarySession.player as ExoPlayer).getDroppedToKeyframeCount()
            val avgVideoFrameProcessingOffset =
                (mediaLibrarySession.player as ExoPlayer).getVideoFrameProcessingOffsetAverage()
            val codecInfo = DecoderInfo(
                codecName = decoderName,
                codecType = if(isSoftwareCodec) CodecType.SOFTWARE else CodecType.HARDWARE,
            )
            val streamInformation =
                this@AudioContentLibraryService.streamInformation.copy(
                    videoDecoderInfo = codecInfo,
                    videoFrameProcessingOffsetAverage = avgVideoFrameProcessingOffset,
                    droppedToKeyframeCount = dropToNearestKeyFrameCount
                )

            val bundle = Bundle()
            bundle.putParcelable(STREAM_INFO_CHANGED_ACTION, streamInformation)
            val command = SessionCommand(STREAM_INFO_CHANGED_ACTION, bundle)
            mediaLibrarySession.connectedControllers.forEach { controller ->
                mediaLibrarySession.sendCustomCommand(controller, command, bundle)
            }

            this@AudioContentLibraryService.streamInformation = streamInformation
        }

        /**
         * Records the new format's width and height as the video resolution, together with fresh
         * frame-processing and keyframe-drop values from the player.
         */
        override fun onVideoInputFormatChanged(
            eventTime: AnalyticsListener.EventTime,
            format: Format,
            decoderReuseEvaluation: DecoderReuseEvaluation?,
        ) {
            val dropToNearestKeyFrameCount =
                (mediaLibrarySession.player as ExoPlayer).getDroppedToKeyframeCount()
            val avgVideoFrameProcessingOffset =
                (mediaLibrarySession.player as ExoPlayer).getVideoFrameProcessingOffsetAverage()
            val streamInformation =
                this@AudioContentLibraryService.streamInformation.copy(
                    videoResolution = VideoResolution(
                        width = format.width,
                        height = format.height
                    ),
                    videoFrameProcessingOffsetAverage = avgVideoFrameProcessingOffset,
                    droppedToKeyframeCount = dropToNearestKeyFrameCount
                )

            val bundle = Bundle()
            bundle.putParcelable(STREAM_INFO_CHANGED_ACTION, streamInformation)
            val command = SessionCommand(STREAM_INFO_CHANGED_ACTION, bundle)
            mediaLibrarySession.connectedControllers.forEach { controller ->
                mediaLibrarySession.sendCustomCommand(controller, command, bundle)
            }

            this@AudioContentLibraryService.streamInformation = streamInformation
        }

        /**
         * The dropped count replaces the stored values instead of being added to them, and both
         * the decoded and displayable counts get the same number.
         */
        override fun onDroppedVideoFrames(
            eventTime: AnalyticsListener.EventTime,
            droppedFrames: Int,
            elapsedMs: Long,
        ) {
            val dropToNearestKeyFrameCount =
                (mediaLibrarySession.player as ExoPlayer).getDroppedToKeyframeCount()
            val avgVideoFrameProcessingOffset =
                (mediaLibrarySession.player as ExoPlayer).getVideoFrameProcessingOffsetAverage()
            val streamInformation =
                this@AudioContentLibraryService.streamInformation.copy(
                    droppedDecodedFrameCount = droppedFrames,
                    droppedDisplayableFrameCount = droppedFrames,
                    videoFrameProcessingOffsetAverage = avgVideoFrameProcessingOffset,
                    droppedToKeyframeCount = dropToNearestKeyFrameCount
                )

            val bundle = Bundle()
            bundle.putParcelable(STREAM_INFO_CHANGED_ACTION, streamInformation)
            val command = SessionCommand(STREAM_INFO_CHANGED_ACTION, bundle)
            mediaLibrarySession.connectedControllers.forEach { controller ->
                mediaLibrarySession.sendCustomCommand(controller, command, bundle)
            }

            this@AudioContentLibraryService.streamInformation = streamInformation
        }
    }

    /**
     * PlaybackStatsListener calls this when a playback session's stats are final; the work is done
     * in handlePlaybackStatsReady.
     */
    private inner class ExoPlayerPlaybackStatsListener : PlaybackStatsListener.Callback {
        override fun onPlaybackStatsReady(
            eventTime: AnalyticsListener.EventTime,
            playbackStats: PlaybackStats,
        ) {
            audioMediaLibraryServiceLogger.trace { "Playback Stats Ready: $playbackStats" }
            handlePlaybackStatsReady(playbackStats)
        }
    }

    /**
     * Set as the service listener in onCreate and cleared in releaseSessionAndPlayer; receives the
     * call when the system refuses to start the service in the foreground.
     */
    private inner class MediaSessionServiceListener: MediaSessionService.Listener {
        override fun onForegroundServiceStartNotAllowedException() {
            // The POST_NOTIFICATIONS permission exists only from Android 13 (TIRAMISU), so the
            // check is limited to those versions.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                this@AudioContentLibraryService.checkSelfPermission(
                    Manifest.permission.POST_NOTIFICATIONS
                )
            }
        }
    }
}
