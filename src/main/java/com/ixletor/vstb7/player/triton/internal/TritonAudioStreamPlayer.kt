/*
 * Wraps an audio player that supports IMA ads and keeps it in step with a Triton sideband metadata
 * (SBM) stream, turning metadata events into DISPLAY/HIDE stream timeline events. In init, one SBM
 * session ID is substituted into both the metadata URL and the content URL. The inner player is
 * then built and a private listener is registered on it. Progress and state callbacks from that
 * listener start, stop or reconnect the SBM handler, and advance a position counter the handler
 * uses. Metadata the handler delivers is handled on the main thread by processSidebandMetadata,
 * which tracks what is on screen in activeAudioMetadata and isPlayingTritonAd. Nearly every Player
 * member simply forwards to the inner player.
 */
package com.ixletor.vstb7.player.triton.internal

import android.graphics.Bitmap
import android.widget.FrameLayout
import androidx.media3.common.MediaMetadata
import com.ixletor.vstb7.FoundationFactory
import com.ixletor.vstb7.error.Error
import com.ixletor.vstb7.logging.Logger
import com.ixletor.vstb7.player.MediaPlaylistItem
import com.ixletor.vstb7.player.MediaPlaylistItemTransitionInfo
import com.ixletor.vstb7.player.Player
import com.ixletor.vstb7.player.Player.AuxiliaryListener
import com.ixletor.vstb7.player.PlayerAdapter
import com.ixletor.vstb7.player.ad.AdComposedPlayer
import com.ixletor.vstb7.player.ad.AdEventListener
import com.ixletor.vstb7.player.ad.AdInsertionType
import com.ixletor.vstb7.player.ad.om.OpenMeasurementEventObserver
import com.ixletor.vstb7.player.audio.browser.notification.PlayerNotificationProperties
import com.ixletor.vstb7.player.drm.DRMDelegate
import com.ixletor.vstb7.player.event.Action
import com.ixletor.vstb7.player.event.Action.DISPLAY
import com.ixletor.vstb7.player.event.Action.HIDE
import com.ixletor.vstb7.player.event.Action.NONE
import com.ixletor.vstb7.player.event.StreamTimelineEvent
import com.ixletor.vstb7.player.event.StreamTimelineEvent.TRITON_AD
import com.ixletor.vstb7.player.event.StreamTimelineEvent.TRITON_AUDIO_MEDIA_SPEECH
import com.ixletor.vstb7.player.event.StreamTimelineEvent.TRITON_AUDIO_MEDIA_TRACK
import com.ixletor.vstb7.player.event.StreamTimelineEvent.TRITON_SBM_UNAVAILABLE
import com.ixletor.vstb7.player.event.StreamTimelineEvent.TRITON_SWEEPER
import com.ixletor.vstb7.player.event.StreamTimelineMetadata
import com.ixletor.vstb7.player.info.playback.StreamInformation
import com.ixletor.vstb7.player.model.BufferingState
import com.ixletor.vstb7.player.model.PlaybackProperties
import com.ixletor.vstb7.player.model.PlaybackState
import com.ixletor.vstb7.player.model.PlaybackState.STARTED
import com.ixletor.vstb7.player.model.PlaybackState.STOPPING
import com.ixletor.vstb7.player.model.PlayerContext
import com.ixletor.vstb7.player.model.ResizeMode
import com.ixletor.vstb7.player.model.SeekPreference
import com.ixletor.vstb7.player.model.SeekPreference.EXACT
import com.ixletor.vstb7.player.model.SeekingState
import com.ixletor.vstb7.player.model.TrackVariantInfo
import com.ixletor.vstb7.player.model.TrackVariantInfo.Type
import com.ixletor.vstb7.player.model.VideoSize
import com.ixletor.vstb7.player.text.CaptionSettingsSelector
import com.ixletor.vstb7.player.triton.AudioPlayerWithIMAAds
import com.ixletor.vstb7.player.triton.TritonPlayer
import com.ixletor.vstb7.player.triton.internal.sbm.SidebandMetadataEventHandler
import com.ixletor.vstb7.player.triton.internal.sbm.SidebandMetadataEventHandler.SidebandMetadataConnectionStatus.CLOSED
import com.ixletor.vstb7.player.triton.internal.sbm.model.StreamSidebandMetadata
import com.ixletor.vstb7.player.triton.internal.sbm.model.StreamSidebandMetadataEvent.AD
import com.ixletor.vstb7.player.triton.internal.sbm.model.StreamSidebandMetadataEvent.SPEECH
import com.ixletor.vstb7.player.triton.internal.sbm.model.StreamSidebandMetadataEvent.SWEEPER
import com.ixletor.vstb7.player.triton.internal.sbm.model.StreamSidebandMetadataEvent.TRACK
import com.ixletor.vstb7.player.triton.internal.sbm.util.generateSBMSessionID
import com.ixletor.vstb7.player.triton.model.AdCuePointMetadata
import com.ixletor.vstb7.player.triton.model.SweeperCuePointMetadata
import com.ixletor.vstb7.player.triton.model.TrackCuePointMetadata
import com.ixletor.vstb7.player.triton.model.TritonAudioPlaybackSessionConfig
import com.ixletor.vstb7.player.triton.model.TritonAudioStreamConnectionConfig
import com.ixletor.vstb7.player.triton.model.TritonSBMConnectionFailure
import com.ixletor.vstb7.player.triton.model.buildAdCuePointMetadata
import com.ixletor.vstb7.player.triton.model.buildSweeperCuePointMetadata
import com.ixletor.vstb7.player.triton.model.buildTrackCuePointMetadata
import java.lang.ref.WeakReference
import kotlin.properties.Delegates
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch

/**
 * Logger of the Triton players, under one tag.
 */
internal val defaultPlayerLogger: Logger = FoundationFactory.defaultPlatformFactory()
    .loggerWith {
        tag("TRITON_PLAYER")
        prefixCallSiteInfo(true)
        maxVerboseLevel(Logger.DEFAULT_LOGGER_LEVEL)
    }

/**
 * Implements TritonPlayer by composition: the player built by createAudioPlayer does the playback,
 * and this class adds SBM handling plus a few seek and ad rules on top.
 */
internal class TritonAudioStreamPlayer(
    override val audioStreamConfig: TritonAudioStreamConnectionConfig,
    override val playbackSessionConfig: TritonAudioPlaybackSessionConfig,
    override val playerNotificationProperties: PlayerNotificationProperties,
    private val logger: Logger = defaultPlayerLogger,
    ) : TritonPlayer {

//region Fields & Initialization
    private val coroutineScope = CoroutineScope(Dispatchers.Main + SupervisorJob())
    /**
     * Counts progress callbacks received while the SBM connection is not CLOSED, and is handed to
     * maybeProcessSidebandMetadata. It starts at 0 and is not reset anywhere in this class.
     */
    private var playerCurrentStreamPosition: Long = 0

    /**
     * Null when the connection config has no sideband metadata URL. Every SBM call goes through ?.
     * or ?.run, so with no URL all SBM work silently does nothing.
     */
    private val sidebandMetadataHandler: SidebandMetadataEventHandler?
    override val playbackProperties: PlaybackProperties = playbackSessionConfig.playbackProperties
    /**
     * Assigned in init only after the session ID placeholder is replaced. createAudioPlayer reads
     * it, so it must be set before the inner player is built.
     */
    override val contentURL: String

    /**
     * Assigned at the end of init. The SBM callbacks reference it, but they only run after start
     * is called from the listener or observer, and by then it exists.
     */
    private var internalPlayer: Player

    /**
     * This variable is used to track if the most recently processed [StreamSidebandMetadata]
     * contained information about an "AD"
    * */
    private var isPlayingTritonAd = false

    /**
     * Observer used to track if playing Content and NOT an Ad.
     * It establishes the SBM connection whenever playback switches back to Content.
     * */
    private var playingContentObserver by Delegates.observable(true) { _, old, new ->
        if (old != new && new == true) {
            // Delegates.observable fires on every assignment, so the old != new and new == true
            // test limits reconnection to the ad-to-content change. For example, false then true
            // reconnects once, while true then true does nothing.
            maybeEstablishSBMConnection()
        }
    }

    /**
     * Listens to the internal player to drive the SBM connection.
    * */
    private val internalPlayerListener = object : Player.Listener {

        // Apart from onError, onProgressUpdate and onStateChange, these overrides only defer to
        // the interface defaults and add no behaviour.
        override fun onAudioVolumeChanged(volume: Float) {
            super.onAudioVolumeChanged(volume)
        }

        override fun onDeviceAudioVolumeChanged(volume: Int) {
            super.onDeviceAudioVolumeChanged(volume)
        }

        override fun onError(error: Error) {
            // Errors are only logged here. The SBM connection is left as it is, and STOPPING is
            // what stops it.
            logger.trace { "Player error: $error" }
        }

        override fun onEventReceived(
            event: StreamTimelineEvent,
            action: Action,
            metadata: StreamTimelineMetadata?,
        ) {
            super.onEventReceived(event, action, metadata)
        }

        override fun onMediaPlaylistItemTransition(info: MediaPlaylistItemTransitionInfo) {
            super.onMediaPlaylistItemTransition(info)
        }

        override fun onPlaybackRecoveryFlowEnded() {
            super.onPlaybackRecoveryFlowEnded()
        }

        override fun onPlaybackRecoveryFlowStarted(error: Error) {
            super.onPlaybackRecoveryFlowStarted(error)
        }

        override fun onPlayerQueueChanged() {
            super.onPlayerQueueChanged()
        }

        override fun onPlayerViewAvailable(layout: FrameLayout) {
            super.onPlayerViewAvailable(layout)
        }

        override fun onProgressUpdate(currentTimeInWindowMs: Long, currentWindowDurationMs: Long) {
            // Assigned on every progress tick. Because the observer reacts only to a false-to-true
            // change, the SBM reconnect happens once, on the first tick after an inner-player ad
            // ends.
            playingContentObserver = !isPlayingAd
            sidebandMetadataHandler?.run {
                // Don't do anything if connection is closed!
                if (sidebandMetadataConnectionStatus != CLOSED) {
                    // Advances by one per progress callback, not by milliseconds. After three
                    // ticks with an open connection, the handler is asked to process position 3.
                    playerCurrentStreamPosition += 1
                    maybeProcessSidebandMetadata(playerCurrentStreamPosition)
                }
            }
        }

        override fun onRateChanged(rate: Float, previousRate: Float) {
            super.onRateChanged(rate, previousRate)
        }

        override fun onRawPlayerReady() {
            super.onRawPlayerReady()
        }

        override fun onStateChange(
            playbackState: PlaybackState,
            bufferingState: BufferingState,
            seekingState: SeekingState,
        ) {
            // Don't connect to SBM server if we are still playing an AD!
            // Will reconnect once the AD has played.
            when (playbackState) {
                // Reconnect to SBM when playback has been STARTED
                STARTED -> if (playerAdapter.isPlayingAd.not()) {
                    // If an ad is playing at STARTED, no connection is made here. The connection
                    // comes later, when onProgressUpdate flips playingContentObserver back to
                    // true.
                    maybeEstablishSBMConnection()
                }

                // Disconnect SBM when STOPPING
                STOPPING -> sidebandMetadataHandler?.stop()
                else -> { /* Do nothing */
                }
            }
        }

        override fun onStreamEnded() {
            super.onStreamEnded()
        }

        override fun onTrackAvailabilityChanged() {
            super.onTrackAvailabilityChanged()
        }

        override fun onVideoSizeChanged(size: VideoSize) {
            super.onVideoSizeChanged(size)
        }

        override fun onActiveTrackVariantChanged(info: TrackVariantInfo) {
            super.onActiveTrackVariantChanged(info)
        }
    }
//endregion

    init {
        // Generate a SBM Session ID and use it to build the SBM URL and the Audio Content URL.
        val sbmSessionID = generateSBMSessionID()

        // The same generated session ID replaces the ~sbmid~ placeholder in both the metadata URL
        // and the content URL, so the metadata stream and the audio stream share one ID. The retry
        // count and delay factor come straight from the config.
        sidebandMetadataHandler = audioStreamConfig.sidebandMetadataURL
            ?.replace("~sbmid~", sbmSessionID)
            ?.let { metadataURL ->
                SidebandMetadataEventHandler(
                    metadataURL,
                    audioStreamConfig.sidebandMetadataConnectionRetries,
                    audioStreamConfig.sidebandMetadataConnectionRetryDelayFactorMs) { metadata ->
                    if (metadata != null) {
                        // Non-null metadata is handed to processSidebandMetadata on the main
                        // dispatcher. Using Main.immediate runs it at once if the callback is
                        // already on the main thread, so events go out in the order they arrive.
                        coroutineScope.launch(Dispatchers.Main.immediate) {
                            processSidebandMetadata(metadata)
                        } ?: sidebandMetadataHandler?.run {
                            start { _, error ->
                                internalPlayer.send(
                                    TRITON_SBM_UNAVAILABLE,
                                    NONE,
                                    TritonSBMConnectionFailure(error),
                                )
                            }
                        }
                    } else {
                        // Restart the SBM connection and notify the listener if SBM is not available!
                        sidebandMetadataHandler?.run {
                            // A null delivery restarts the handler. If the restart fails,
                            // listeners get TRITON_SBM_UNAVAILABLE with action NONE and the error
                            // wrapped in TritonSBMConnectionFailure.
                            start { _, error ->
                                internalPlayer.send(
                                    TRITON_SBM_UNAVAILABLE,
                                    NONE,
                                    TritonSBMConnectionFailure(error),
                                )
                            }
                        }
                    }
                }
            }
        // Uses the same sbmSessionID as the metadata URL above. The inner player is created only
        // after this assignment because createAudioPlayer builds its playlist item from
        // contentURL.
        contentURL = audioStreamConfig.contentURL.replace("~sbmid~", sbmSessionID)
        internalPlayer = createAudioPlayer()
        // Registering here is what lets progress and state callbacks drive the SBM handler.
        // Listeners added later through addListener go to the same inner player.
        internalPlayer.addListener(internalPlayerListener)
    }

    /**
     * Builds the internal audio player for the content URL.
     * */
    private fun createAudioPlayer(): Player {
        logger.trace { "App selects Media Browser Service" }

        // The playlist item is built from contentURL, which already carries the session ID,
        // together with the session config's media type, ID and metadata.
        val mediaItem = MediaPlaylistItem.Builder(
            MediaPlaylistItem.BaseConfiguration(
                contentURL,
                playbackSessionConfig.mediaType,
                playbackSessionConfig.mediaId,
                playbackSessionConfig.mediaMetadata,
                playbackSessionConfig.customMetadata,
            ),
        ).apply {
            // A download configuration is attached only when the session config carries a
            // downloadID. Otherwise the item has none.
            playbackSessionConfig.downloadID?.let { downloadID ->
                downloadConfiguration(MediaPlaylistItem.DownloadConfiguration(downloadID))
            }
        }.build()

        // The getAdPlayerViews, registerAdListener and unregisterAdListener members cast
        // internalPlayer to AdComposedPlayer, and they depend on this return value being that
        // type.
        return AudioPlayerWithIMAAds(
            playbackSessionConfig.playbackProperties,
            mediaItem,
            playbackSessionConfig.adRequest,
            playbackSessionConfig.repeatPlaybackOnStreamEnd,
            playerNotificationProperties,
        )
    }

//region Ad composed Player
    override val adPlayerViews: List<FrameLayout>?
        get() = (internalPlayer as AdComposedPlayer).adPlayerViews

    override var adEventListener: AdEventListener? = null

    override var omEventObserver: OpenMeasurementEventObserver? = null

    /**
     * Client-side ad insertion is reported only when an ad request is configured. Without one this
     * returns null.
     */
    override val adInsertionType: AdInsertionType?
        get() = if (playbackSessionConfig.adRequest != null) AdInsertionType.CSAI else null

    /**
     * Starts empty. registerAdListener and unregisterAdListener pass listeners to the inner player
     * instead of adding them to this list.
     */
    override val adListeners: MutableList<WeakReference<AdEventListener>> = mutableListOf()

    /**
     * Reads the inner player's ad state. onProgressUpdate uses it to drive playingContentObserver.
     */
    override val isPlayingAd: Boolean
        get() = internalPlayer.isPlayingAd

    override fun forEachAdListener(action: (AdEventListener) -> Unit) {
        super.forEachAdListener(action)
    }

    override fun skipAd() {
        super.skipAd()
    }

    override fun registerAdListener(adListener: AdEventListener) {
        (internalPlayer as AdComposedPlayer).registerAdListener(adListener)
    }

    override fun unregisterAdListener(adListener: AdEventListener) {
        (internalPlayer as AdComposedPlayer).unregisterAdListener(adListener)
    }

//endregion

    override fun abort(error: Error) {
        // From here on, members without extra logic pass the call or property straight to the
        // inner player. Their results and side effects are exactly those of the inner player.
        internalPlayer.abort(error)
    }

    override fun activeTrackVariant(type: Type): TrackVariantInfo =
        internalPlayer.activeTrackVariant(type)

    override fun addAuxiliaryListener(listener: AuxiliaryListener) {
        internalPlayer.addAuxiliaryListener(listener)
    }

    override fun addListener(listener: Player.Listener) {
        internalPlayer.addListener(listener)
    }

    override fun addMediaPlaylistItem(mediaPlaylistItem: MediaPlaylistItem) {
        internalPlayer.addMediaPlaylistItem(mediaPlaylistItem)
    }

    override fun addMediaPlaylistItemAt(index: Int, mediaPlaylistItem: MediaPlaylistItem) {
        internalPlayer.addMediaPlaylistItemAt(index, mediaPlaylistItem)
    }

    override fun addMediaPlaylistItems(mediaPlaylistItems: List<MediaPlaylistItem>) {
        internalPlayer.addMediaPlaylistItems(mediaPlaylistItems)
    }

    override fun addMediaPlaylistItemsAt(
        index: Int,
        mediaPlaylistItems: List<MediaPlaylistItem>,
    ) {
        internalPlayer.addMediaPlaylistItemsAt(index, mediaPlaylistItems)
    }

    override fun availableMimeType(type: Type): Array<String> =
        internalPlayer.availableMimeType(type)

    override fun availableTrackVariants(type: Type): Array<TrackVariantInfo> =
        internalPlayer.availableTrackVariants(type)

    override fun clearMediaPlaylist() {
        internalPlayer.clearMediaPlaylist()
    }

    override fun getAllMediaPlaylistItems(): List<MediaPlaylistItem>? =
        internalPlayer.getAllMediaPlaylistItems()

    override var audioVolume: Float
        get() = internalPlayer.audioVolume
        set(value) {
            internalPlayer.audioVolume = value
        }

    override var audioVolumeMuted: Boolean
        get() = internalPlayer.audioVolumeMuted
        set(value) {
            internalPlayer.audioVolumeMuted = value
        }

    override fun getAvailableAudioLanguages(): List<String> =
        internalPlayer.getAvailableAudioLanguages()

    override fun getAvailableSubtitleLanguages(): List<String> =
        internalPlayer.getAvailableSubtitleLanguages()

    override val bufferingState: BufferingState
        get() = internalPlayer.bufferingState

    override val captionSettingsSelector: CaptionSettingsSelector
        get() = internalPlayer.captionSettingsSelector

    override val currentEpochTimeMs: Long
        get() = internalPlayer.currentEpochTimeMs

    override fun getCurrentMediaPlaylistItem(): MediaPlaylistItem? =
        internalPlayer.getCurrentMediaPlaylistItem()

    override fun getCurrentMediaPlaylistItemIndex(): Int =
        internalPlayer.getCurrentMediaPlaylistItemIndex()

    override val currentOffsetFromLiveEdgeMs: Long
        get() = internalPlayer.currentOffsetFromLiveEdgeMs

    override val currentTimeInWindowMs: Long
        get() = internalPlayer.currentTimeInWindowMs

    override val currentWindowDurationMs: Long
        get() = internalPlayer.currentWindowDurationMs

    @get:Throws(InterruptedException::class)
    override val deviceAudioMaxVolume: Int
        get() = internalPlayer.deviceAudioMaxVolume

    override var deviceAudioVolume: Int
        get() = internalPlayer.deviceAudioVolume
        set(value) {
            internalPlayer.deviceAudioVolume = value
        }

    override var drmDelegate: DRMDelegate?
        get() = null
        set(value) {
            internalPlayer.drmDelegate = value
        }

    override fun getMaxSupportedSecuredDecoderInstances(mimeType: String, isSecured: Boolean): Int {
        return super.getMaxSupportedSecuredDecoderInstances(mimeType, isSecured)
    }

    override fun getMediaPlaylistItemAt(index: Int): MediaPlaylistItem? =
        internalPlayer.getMediaPlaylistItemAt(index)

    override fun getMediaPlaylistItemCount(): Int = internalPlayer.getMediaPlaylistItemCount()

    override fun getNextMediaPlaylistItemIndex(): Int = internalPlayer.getNextMediaPlaylistItemIndex()

    @get:Throws(InterruptedException::class)
    override var playbackRateFactor: Float
        get() = internalPlayer.playbackRateFactor
        set(value) {
            internalPlayer.playbackRateFactor = value
        }

    override val playbackState: PlaybackState
        get() = internalPlayer.playbackState

    override val playerAdapter: PlayerAdapter
        get() = internalPlayer.playerAdapter

    /**
     * Derived from the adapter's ad flag: true gives PlayerContext.AD, and anything else gives
     * PlayerContext.MAIN.
     */
    override val playerContext: PlayerContext
        get() = when (playerAdapter.isPlayingAd) {
        true -> PlayerContext.AD
        else -> PlayerContext.MAIN
    }

    override val playerView: FrameLayout?
        get() = internalPlayer.playerView

    override var preferredAudioMimeTypes: Array<String>?
        get() = internalPlayer.preferredAudioMimeTypes
        set(value) {
            internalPlayer.preferredAudioMimeTypes = value
        }

    override var preferredVideoMimeTypes: Array<String>?
        get() = null
        set(value) {
            internalPlayer.preferredVideoMimeTypes = value
        }

    override fun getPreviousMediaPlaylistItemIndex(): Int =
        internalPlayer.getPreviousMediaPlaylistItemIndex()

    override val rawPlayer: Any?
        get() = internalPlayer.rawPlayer

    override var resizeMode: ResizeMode
        get() = internalPlayer.resizeMode
        set(value) {
            internalPlayer.resizeMode = value
        }

    override val seekingState: SeekingState
        get() = internalPlayer.seekingState

    override val streamInformation: StreamInformation?
        get() = internalPlayer.streamInformation

    override var subtitleBottomMarginPosition: Int
        get() = -1
        set(value) {
            internalPlayer.subtitleBottomMarginPosition = value
        }

    override val subtitleView: FrameLayout?
        get() = internalPlayer.subtitleView

    override suspend fun getThumbnail(timeMs: Long, callback: (Bitmap?) -> Unit) {
        return super.getThumbnail(timeMs, callback)
    }

    override fun getThumbnailUrl(timeMs: Long): String? {
        return super.getThumbnailUrl(timeMs)
    }

    override fun hasNextMediaPlaylistItem(): Boolean {
        return internalPlayer.hasNextMediaPlaylistItem()
    }

    override fun hasPreviousMediaPlaylistItem(): Boolean {
        return internalPlayer.hasPreviousMediaPlaylistItem()
    }

    override val isLive: Boolean
        get() = internalPlayer.isLive

    override fun load() {
        internalPlayer.load()
    }

    override fun moveMediaPlaylistItem(currentIndex: Int, newIndex: Int) {
        internalPlayer.moveMediaPlaylistItem(currentIndex, newIndex)
    }

    override fun pause() {
        internalPlayer.pause()
    }

    override fun play() {
        internalPlayer.play()
    }

    override fun removeAuxiliaryListener(listener: AuxiliaryListener) {
        internalPlayer.removeAuxiliaryListener(listener)
    }

    override fun removeListener(listener: Player.Listener) {
        internalPlayer.removeListener(listener)
    }

    override fun removeMediaPlaylistItem(index: Int) {
        internalPlayer.removeMediaPlaylistItem(index)
    }

    override fun removeMediaPlaylistItems(fromIndex: Int, toIndex: Int) {
        internalPlayer.removeMediaPlaylistItems(fromIndex, toIndex)
    }

    override fun replaceMediaPlaylistItem(index: Int, mediaPlaylistItem: MediaPlaylistItem) {
        internalPlayer.replaceMediaPlaylistItem(index, mediaPlaylistItem)
    }

    override fun seek(seekPoint: Long, seekPreference: SeekPreference?) {
        // Seek NOT allowed for LIVE Playback.!
        if (internalPlayer.isLive.not()) {
            // On live streams a seek does nothing. Otherwise the given seekPreference is not
            // passed on, and the inner player is always asked for an EXACT seek.
            internalPlayer.seek(seekPoint, EXACT)
        }
    }

    override fun seekBack() {
        // Seek NOT allowed for LIVE Playback.!
        if (internalPlayer.isLive.not()) {
            // Nothing happens on live streams or when no seek-back increment is configured. The
            // target is clamped at zero, so at 5000 ms with a 10000 ms increment the seek goes to
            // 0 rather than -5000.
            playbackProperties.preferredSeekBackIncrementMs
                ?.toLong()
                ?.let { seekIncrement ->

                    val seekPosition = internalPlayer.currentTimeInWindowMs.minus(seekIncrement).let {
                        // Make sure seek does NOT go below zero.
                        when (it < 0) {
                            true -> 0L
                            else -> it
                        }
                    }
                    internalPlayer.seek(seekPosition, EXACT)
                }
        }
    }

    override fun seekForward() {
        // Seek NOT allowed for LIVE Playback.!
        if (internalPlayer.isLive.not()) {
            // Nothing happens on live streams or when no forward increment is configured. The
            // target is clamped to the window duration, so at 55000 ms with a 10000 ms increment
            // and a 60000 ms window the seek goes to 60000.
            playbackProperties.preferredSeekForwardIncrementMs?.toLong()
                ?.let { seekIncrement ->
                    val seekPosition = internalPlayer.currentTimeInWindowMs.plus(seekIncrement).let {
                        when (it > currentWindowDurationMs) {
                            true -> currentWindowDurationMs
                            else -> it
                        }
                    }
                    internalPlayer.seek(seekPosition, EXACT)
                }
        }
    }

    override fun seekTo(mediaItemIndex: Int, positionMs: Long) {
        internalPlayer.seekTo(mediaItemIndex, positionMs)
    }

    override fun seekToLiveEdge() {
        super.seekToLiveEdge()
    }

    override fun seekToNextMediaPlaylistItem() {
        internalPlayer.seekToNextMediaPlaylistItem()
    }

    override fun seekToPreviousMediaPlaylistItem() {
        internalPlayer.seekToPreviousMediaPlaylistItem()
    }

    override fun send(
        streamTimelineEvent: StreamTimelineEvent,
        suggestedAction: Action,
        streamTimelineMetadata: StreamTimelineMetadata?,
    ) {
        // SBM events emitted by processSidebandMetadata and maybeEstablishSBMConnection come
        // through here. They therefore reach the listeners registered on the inner player.
        internalPlayer.send(streamTimelineEvent, suggestedAction, streamTimelineMetadata)
    }

    override fun setCurrentPlayingIndex(index: Int) {
        internalPlayer.setCurrentPlayingIndex(index)
    }

    override fun setMediaPlaylistItem(mediaPlaylistItem: MediaPlaylistItem) {
        internalPlayer.setMediaPlaylistItem(mediaPlaylistItem)
    }

    override fun setPreferredAudioLanguage(languageCode: String) {
        internalPlayer.setPreferredAudioLanguage(languageCode)
    }

    override fun setPreferredBitrateThresholds(
        bitratePreferenceThreshold: Int,
        bitrateFailsafeThreshold: Int
    ) {
        super.setPreferredBitrateThresholds(bitratePreferenceThreshold, bitrateFailsafeThreshold)
    }

    override fun setPreferredMimeTypes(type: Type, mimeTypes: Array<String>) {
        super.setPreferredMimeTypes(type, mimeTypes)
    }

    override fun setPreferredPeakBitrateThreshold(type: Type, value: Int) {
        super.setPreferredPeakBitrateThreshold(type, value)
    }

    override fun setPreferredSubtitleLanguage(languageCode: String) {
        internalPlayer.setPreferredSubtitleLanguage(languageCode)
    }

    override fun setPreferredTrackVariant(type: Type, variantInfo: TrackVariantInfo) {
        internalPlayer.setPreferredTrackVariant(type, variantInfo)
    }

    override fun setRepeatMode(enableRepeatMode: Boolean, repeatTimeline: Boolean) {
        internalPlayer.setRepeatMode(enableRepeatMode, repeatTimeline)
    }

    override fun setShuffleMode(
        enableShuffleMode: Boolean,
        shuffledIndices: IntArray?,
        randomSeed: Long?,
    ) {
        internalPlayer.setShuffleMode(enableShuffleMode, shuffledIndices, randomSeed)
    }

    override fun stop() {
        internalPlayer.stop()
    }

    override fun discardAdBreak() {
        super.discardAdBreak()
    }

    override fun updateMediaMetadata(mediaMetadata: MediaMetadata) {
        internalPlayer.updateMediaMetadata(mediaMetadata)
    }

    override var cuePoints: List<Long> = emptyList()

    /**
     * Records the last metadata sent with DISPLAY, so the next event can HIDE it first. The
     * Boolean is true only for SPEECH, which picks TRITON_AUDIO_MEDIA_SPEECH over
     * TRITON_AUDIO_MEDIA_TRACK for tracks.
     */
    private var activeAudioMetadata: Pair<StreamTimelineMetadata, Boolean /* isSpeech */>? = null

    private fun hidePreviousAudioMetadata() {
        // Sends a HIDE matching the type of the stored metadata. It does not clear
        // activeAudioMetadata; each processSidebandMetadata branch replaces it right after calling
        // this.
        activeAudioMetadata?.run {
            when(first) {
                is TrackCuePointMetadata -> {
                    when(second) {
                        true -> send(TRITON_AUDIO_MEDIA_SPEECH, HIDE, activeAudioMetadata?.first)
                        else -> send(TRITON_AUDIO_MEDIA_TRACK, HIDE, activeAudioMetadata?.first)
                    }
                }
                is AdCuePointMetadata -> {
                    // An ad is hidden only while isPlayingTritonAd is set, and the flag is cleared
                    // before sending. A second call for the same stored ad therefore sends no
                    // further HIDE.
                    if (isPlayingTritonAd) {
                        isPlayingTritonAd = false
                        send(TRITON_AD, HIDE, activeAudioMetadata?.first)
                    }
                }
                is SweeperCuePointMetadata -> {
                    send(TRITON_SWEEPER, HIDE, activeAudioMetadata?.first)
                }
            }
        }
    }

    /**
     * Does nothing when there is no SBM handler. If the start fails, TRITON_SBM_UNAVAILABLE is
     * sent through send, so it reaches the inner player's listeners.
     */
    internal fun maybeEstablishSBMConnection() {
        sidebandMetadataHandler?.run {
            start { _, error ->
                send(
                    TRITON_SBM_UNAVAILABLE,
                    NONE,
                    TritonSBMConnectionFailure(error),
                )
            }
        }
    }

    /**
     * Picks a branch by comparing the event name with each StreamSidebandMetadataEvent name. Names
     * that match none are ignored. Each matching branch hides the previous metadata before
     * recording and displaying the new one, so at most one item is shown at a time.
     */
    internal fun processSidebandMetadata(sbmData: StreamSidebandMetadata) {
        when {

            // Send the Audio Track cue point events
            sbmData.name == TRACK.eventName -> {
                val trackMetaData = buildTrackCuePointMetadata(sbmData)
                hidePreviousAudioMetadata()
                activeAudioMetadata = trackMetaData to false
                logger.trace { "Sending event to display Audio Track info: $trackMetaData" }

                // Track metadata means content is playing, so the Triton ad flag is cleared.
                isPlayingTritonAd = false

                send(TRITON_AUDIO_MEDIA_TRACK, DISPLAY, trackMetaData)
            }

            // Send the Audio Speech cue point events
            sbmData.name == SPEECH.eventName -> {
                val trackMetaData = buildTrackCuePointMetadata(sbmData)
                hidePreviousAudioMetadata()
                // Stored with true, so hidePreviousAudioMetadata later sends a SPEECH HIDE, not a
                // TRACK HIDE.
                activeAudioMetadata = trackMetaData to true
                logger.trace { "Sending event to display Audio Speech info: $trackMetaData" }

                isPlayingTritonAd = false

                send(TRITON_AUDIO_MEDIA_SPEECH, DISPLAY, trackMetaData)
            }

            // Send the Ad cue point events
            sbmData.name == AD.eventName -> {
                val adMetaData = buildAdCuePointMetadata(sbmData)
                hidePreviousAudioMetadata()
                // Ad types starting with "endbreak" only hide what came before and display
                // nothing. For example, an ad followed by an endbreak hides the ad and leaves
                // isPlayingTritonAd false.
                if (adMetaData.adType.startsWith("endbreak").not()) {
                    activeAudioMetadata = adMetaData to false
                    logger.trace { "Sending event to display Ad info: $adMetaData" }

                    // Set only for a displayed ad. Because of this, the next event's
                    // hidePreviousAudioMetadata sends exactly one TRITON_AD HIDE.
                    isPlayingTritonAd = true

                    send(TRITON_AD, DISPLAY, adMetaData)
                }
            }

            // Send the Sweeper cue point events
            sbmData.name == SWEEPER.eventName -> {
                // Sweepers follow the same hide-record-display order as the other branches and
                // clear the Triton ad flag.
                val sweeperMetaData = buildSweeperCuePointMetadata(sbmData)
                logger.trace { "Sending event to display Sweeper info: $sweeperMetaData" }
                hidePreviousAudioMetadata()
                activeAudioMetadata = sweeperMetaData to false

                isPlayingTritonAd = false

                send(
                    TRITON_SWEEPER,
                    DISPLAY,
                    sweeperMetaData
                )
            }
        }
    }

}
