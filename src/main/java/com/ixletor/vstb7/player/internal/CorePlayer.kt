/*
 * Wraps a PlayerAdapter behind the player API. User commands and adapter callbacks become events
 * for a state machine, and state changes go to weakly held listeners. The adapter is built lazily,
 * but it is forced during construction because the state machine's context captures it along with
 * the shared listener list. Every event passes through send(), which launches on the main
 * dispatcher and applies the transition under a mutex, so state callbacks arrive after the call
 * returns. Progress events refresh the position fields and may start a thumbnail preview. Live
 * streams also get session stats, and an optional monitor can cap video bitrate when the frame
 * processing offset drops.
 */
package com.ixletor.vstb7.player.internal

import android.content.Context
import android.graphics.Bitmap
import android.os.Looper
import android.view.Surface
import android.view.View
import android.widget.FrameLayout
import androidx.media3.common.C
import androidx.media3.common.MediaMetadata
import com.ixletor.vstb7.FoundationFactory
import com.ixletor.vstb7.async.Callback
import com.ixletor.vstb7.async.Result
import com.ixletor.vstb7.error.Error
import com.ixletor.vstb7.logging.Logger
import com.ixletor.vstb7.player.MediaPlaylistItem
import com.ixletor.vstb7.player.NetworkStack
import com.ixletor.vstb7.player.Player
import com.ixletor.vstb7.player.PlayerAdapter
import com.ixletor.vstb7.player.PlaylistPreloadConfiguration
import com.ixletor.vstb7.player.ad.AdComposedPlayer
import com.ixletor.vstb7.player.ad.AdEventListener
import com.ixletor.vstb7.player.ad.AdInsertionType
import com.ixletor.vstb7.player.ad.om.OpenMeasurementEventObserver
import com.ixletor.vstb7.player.audio.browser.internal.AudioContentMediaControllerAdapter
import com.ixletor.vstb7.player.audio.browser.notification.PlayerNotificationProperties
import com.ixletor.vstb7.player.drm.DRMDelegate
import com.ixletor.vstb7.player.drm.DRMKeyRequest
import com.ixletor.vstb7.player.event.Action
import com.ixletor.vstb7.player.event.StreamTimelineEvent
import com.ixletor.vstb7.player.event.StreamTimelineMetadata
import com.ixletor.vstb7.player.info.playback.StreamInformation
import com.ixletor.vstb7.player.internal.exo.ExoPlayerAdapter
import com.ixletor.vstb7.player.internal.exo.util.maxSupportedSecuredDecoders
import com.ixletor.vstb7.player.internal.preview.ThumbnailPreview
import com.ixletor.vstb7.player.model.BufferingState
import com.ixletor.vstb7.player.model.DRMScheme
import com.ixletor.vstb7.player.model.DecoderConfiguration
import com.ixletor.vstb7.player.model.MediaType
import com.ixletor.vstb7.player.model.PlaybackProperties
import com.ixletor.vstb7.player.model.PlaybackState
import com.ixletor.vstb7.player.model.ResizeMode
import com.ixletor.vstb7.player.model.SeekPreference
import com.ixletor.vstb7.player.model.SeekingState
import com.ixletor.vstb7.player.model.TrackVariantInfo
import com.ixletor.vstb7.player.preview.ThumbnailPreviewConfig
import com.ixletor.vstb7.player.text.CaptionSettingsSelector
import com.ixletor.vstb7.security.checkSecurityPolicies
import com.ixletor.vstb7.util.AppLifecycleEventCallback
import com.ixletor.vstb7.util.AppProcessLifecycleObserver
import com.ixletor.vstb7.util.State
import com.ixletor.vstb7.util.StateMachine
import java.lang.ref.WeakReference
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock

/**
 * Most constructor parameters are only forwarded to the adapter factory. When
 * enableBackgroundAudioPlayback is true, none of them are used and an audio adapter is created
 * instead.
 */
internal open class CorePlayer(
    playbackLooper: Looper? = null,
    override val contentURL: String,
    mediaType: MediaType,
    licenseURL: String? = null,
    drmScheme: DRMScheme,
    downloadID: String = contentURL,
    private val mediaPlaylistItems: List<MediaPlaylistItem>? = null,
    private val appContext: Context,
    internal val playerLogger: Logger,
    userAgent: String? = null,
    override val playbackProperties: PlaybackProperties = PlaybackProperties(),
    private val thumbnailPreviewURL: String? = null,
    private val maxConcurrentThumbnailDownloads: Int? = null,
    private val thumbnailPreviewConfig: ThumbnailPreviewConfig? = null,
    private val allowPlaybackOnInsecureDevice: Boolean,
    private val additionalSecurityPolicy: List<Int>,
    private val repeatPlaybackOnStreamEnd: Boolean,
    networkStack: NetworkStack,
    mediaMetadata: MediaMetadata? = null,
    preferredAudioMimeTypes: Array<String>? = null,
    preferredVideoMimeTypes: Array<String>? = null,
    preferredSubtitleLanguage: String? = null,
    preferredAudioLanguage: String? = null,
    seekPreference: SeekPreference? = null,
    renderingView: View? = null,
    renderingSurface: Surface? = null,
    customHeaders: Map<String, String>? = null,
    listener: Player.Listener? = null,
    decoderConfiguration: DecoderConfiguration,
    enableBackgroundAudioPlayback: Boolean,
    playerNotificationProperties: PlayerNotificationProperties? = null,
    excludeMediaSession: Boolean,
    preloadConfiguration: PlaylistPreloadConfiguration? = null
) : AdComposedPlayer, PlayerAdapter.Listener {

    // Listeners are weak references, so a listener the caller drops can be collected and is then
    // skipped. This same list object is handed to the state machine context.
    private val listeners = mutableListOf<WeakReference<Player.Listener>>()
    // Auxiliary listeners receive network, stream and metadata info. They are also weakly held,
    // and their collected entries are pruned only on removal.
    private val auxiliaryListeners = mutableListOf<WeakReference<Player.AuxiliaryListener>>()

    // Lazy, but first read during construction by the stateMachine initializer below, so the
    // adapter already exists when init runs.
    override val playerAdapter: PlayerAdapter by lazy {
        val adapter: PlayerAdapter =
            if (enableBackgroundAudioPlayback) {
                PlayerAdapterFactory().createAudioAdapter()
            } else {
                // The default logger is passed as null, so only a caller-supplied logger reaches
                // the adapter; this CorePlayer is registered as the adapter's listener.
                PlayerAdapterFactory().createAdapter(
                    playbackLooper,
                    contentURL,
                    mediaType,
                    licenseURL,
                    drmScheme,
                    downloadID,
                    mediaPlaylistItems,
                    appContext,
                    userAgent,
                    playbackProperties,
                    repeatPlaybackOnStreamEnd,
                    this@CorePlayer,
                    networkStack,
                    mediaMetadata,
                    preferredAudioMimeTypes,
                    preferredVideoMimeTypes,
                    preferredSubtitleLanguage,
                    preferredAudioLanguage,
                    seekPreference,
                    renderingView,
                    renderingSurface,
                    if (playerLogger == defaultCorePlayerLogger) null else playerLogger,
                    customHeaders,
                    decoderConfiguration,
                    excludeMediaSession,
                    preloadConfiguration
                )
            }
        adapter
    }

    // Its context shares the adapter, the listeners list and the logger. Transitions happen only
    // in init and in send().
    private val stateMachine: StateMachine<PlayerContext, PlayerState, PlayerEvent> = playerStateMachine(
        PlayerContext(playerAdapter, listeners, playerLogger)
    )

    // Main-thread scope with a SupervisorJob, so one failing launch does not cancel the others.
    // State transitions, progress callbacks and ad and auxiliary dispatch all run here.
    private val corePlayerScope = CoroutineScope(SupervisorJob() + Dispatchers.Main)

    // Serializes transitions of currentState across the coroutines launched by send().
    private val mutex = Mutex()

    // Created at most once, on the first qualifying progress event, and only when a thumbnail URL
    // was given.
    private var thumbnailPreview: ThumbnailPreview? = null

    // Fixed to MAIN for this player.
    override val playerContext: com.ixletor.vstb7.player.model.PlayerContext =
        com.ixletor.vstb7.player.model.PlayerContext.MAIN

    // Ad cue positions. An empty list is ignored, so setting emptyList() after listOf(5000L) keeps
    // listOf(5000L).
    override var cuePoints = listOf<Long>()
        set(value) {
            value.takeIf {
                it.isNotEmpty()
            }?.let { field = value }
        }

    // Ad listeners are weak references as well and are walked through forEachAdEventListener by
    // the ad dispatcher.
    override val adListeners: MutableList<WeakReference<AdEventListener>> = mutableListOf()

    // These position fields stay C.TIME_UNSET until the first render progress event fills them.
    override var currentTimeInWindowMs: Long = C.TIME_UNSET
    override var currentEpochTimeMs: Long = C.TIME_UNSET
    override var currentWindowDurationMs: Long = C.TIME_UNSET
    override var currentOffsetFromLiveEdgeMs: Long = C.TIME_UNSET

    // Composite state with playback, buffering and seeking regions. It is assigned first in init
    // and afterwards only inside send().
    private var currentState: State<*>

    // Initialized only for non-audio adapters, which is why disposal checks isInitialized before
    // unregistering.
    private lateinit var appLifecycleEventCallback: AppLifecycleEventCallback

    // Non-null only when playbackProperties.monitorVFPO is set. It cannot act until the ready
    // event has ordered the video variants.
    internal var videoFrameProcessingOffsetMonitor: VideoFrameProcessingOffsetMonitor? = null

    init {
        // The constructor listener is added before the first transition, so it is already in the
        // list the state machine context holds.
        listener?.let { addListener(it) }
        synchronized(this) {
            // Moves out of STATE_EMPTY with an empty-string event to build the starting composite
            // state. The playback, buffering and seeking getters depend on this having run.
            currentState = stateMachine.transition(State.STATE_EMPTY, "")
        }
        playerLogger.trace {
            "currentState = $currentState"
        }
        // Audio adapters are activated with the playlist and notification properties and get no
        // app lifecycle callback.
        if (playerAdapter is AudioContentMediaControllerAdapter) {
            (playerAdapter as AudioContentMediaControllerAdapter).activateAdapter(
                this,
                mediaPlaylistItems,
                playbackProperties,
                playerNotificationProperties
            )
        } else {
            // app lifecycle event callback for video content adapters
            appLifecycleEventCallback = object : AppLifecycleEventCallback {
                // Runs only for video adapters, since the callback is registered only in this
                // branch.
                override fun onAppBackground() {
                    playerLogger.trace { "onAppBackground" }
                    // Going to background pauses video playback but leaves audio-only streams
                    // running. pause() goes through the state machine like a user pause.
                    if (!playerAdapter.isPlayingAudioStream && playerAdapter.isPlaying) {
                        pause()
                    }
                    // notify exo-player of app background.
                    (playerAdapter as? ExoPlayerAdapter)?.isAppInForeground = false
                }

                override fun onAppForeground() {
                    playerLogger.trace { "onAppForeground" }
                    (playerAdapter as? ExoPlayerAdapter)?.isAppInForeground = true
                }

                // App pause and resume update the Exo foreground flag like background and
                // foreground, but only background calls pause().
                override fun onAppPaused() {
                    playerLogger.trace { "onAppPaused" }
                    (playerAdapter as? ExoPlayerAdapter)?.isAppInForeground = false

                }

                override fun onAppResumed() {
                    playerLogger.trace { "onAppResumed" }
                    (playerAdapter as? ExoPlayerAdapter)?.isAppInForeground = true
                }
            }
            AppProcessLifecycleObserver.registerAppLifecycleEventCallback(appLifecycleEventCallback)
        }

        // The monitor receives this player and reads playbackProperties and the adapter through
        // the Player interface.
        if (playbackProperties.monitorVFPO)
            videoFrameProcessingOffsetMonitor = VideoFrameProcessingOffsetMonitor(this)
    }


    @Deprecated("Use registerAdListener/unregisterAdListener functions instead")
    override var adEventListener: AdEventListener? = null

    override var drmDelegate: DRMDelegate? = null

    override val captionSettingsSelector: CaptionSettingsSelector
        get() = playerAdapter.captionSettingSelector

    override var resizeMode: ResizeMode
        get() = playerAdapter.getResizeMode()
        set(value) {
            playerAdapter.setResizeMode(value)
        }

    override val subtitleView: FrameLayout?
        get() = playerAdapter.subtitleView

    // The value is cached here and pushed to the adapter on each set. Reads return the cached
    // value, not the adapter's.
    override var subtitleBottomMarginPosition: Int = 0
        set(value) {
            field = value
            playerAdapter.setSubtitleBottomMarginPosition(value)
        }

    // Setting null is ignored and keeps the adapter's current preference. Reads always come from
    // the adapter.
    override var preferredAudioMimeTypes: Array<String>?
        get() = playerAdapter.getPreferredMimeTypes(TrackVariantInfo.Type.AUDIO)
        set(value) {
            value?.let {
                playerAdapter.setPreferredMimeTypes(
                    TrackVariantInfo.Type.AUDIO, it
                )
            }
        }

    override var preferredVideoMimeTypes: Array<String>?
        get() = playerAdapter.getPreferredMimeTypes(TrackVariantInfo.Type.VIDEO)
        set(value) {
            value?.let {
                playerAdapter.setPreferredMimeTypes(
                    TrackVariantInfo.Type.VIDEO, it
                )
            }
        }

    // A value of 0 is routed through mute; any other value goes straight to the adapter.
    override var audioVolume: Float
        get() = playerAdapter.audioVolume
        set(value) {
            if (value == 0f) {
                audioVolumeMuted = true
            } else {
                playerAdapter.audioVolume = value
            }
        }

    override val streamInformation: StreamInformation?
        get() = playerAdapter.streamInfo

    // Muted means the adapter volume is exactly 0. Unmuting sets 1, not the earlier level: 0.4,
    // then mute, then unmute ends at 1.0.
    override var audioVolumeMuted: Boolean
        get() = playerAdapter.audioVolume == 0f
        set(value) {
            playerAdapter.audioVolume = if (value) {
                0f
            } else {
                1f
            }
        }

    override var omEventObserver: OpenMeasurementEventObserver? = null


    // The getter is declared @Throws(InterruptedException), so Java callers must handle it; the
    // same holds for the max volume and playback rate getters.
    override var deviceAudioVolume: Int
        @Throws(InterruptedException::class)
        get() = playerAdapter.deviceAudioVolume
        set(value) {
            playerAdapter.deviceAudioVolume = value
        }

    override val deviceAudioMaxVolume: Int
        @Throws(InterruptedException::class)
        get() = playerAdapter.deviceAudioMaxVolume

    override var playbackRateFactor: Float
        @Throws(InterruptedException::class)
        get() = playerAdapter.getPlaybackRate()
        set(rateFactor) {
            playerAdapter.setPlaybackRate(rateFactor)
        }

    override val playerView: FrameLayout?
        get() = playerAdapter.playerView

    override val adPlayerViews: List<FrameLayout>?
        get() = playerAdapter.adPlayerViews

    override val rawPlayer: Any?
        get() = playerAdapter.rawPlayer

    // Computed from the device's decoders through maxSupportedSecuredDecoders, without involving
    // the adapter.
    override fun getMaxSupportedSecuredDecoderInstances(
        mimeType: String, tunnelingMode: Boolean
    ): Int =
        maxSupportedSecuredDecoders(
            mimeType, tunnelingMode
        )

    // Takes the first active value of the PLAYBACK region of the last completed transition and
    // throws IllegalArgumentException if the region is missing. Since send() is asynchronous, this
    // can lag behind an event just sent.
    override val playbackState: PlaybackState
        get() = (currentState.valueMap[PlayerState.PLAYBACK]
            ?: throw IllegalArgumentException("playbackState cannot be null")).activeValues()[0] as PlaybackState

    override val bufferingState: BufferingState
        get() = (currentState.valueMap[PlayerState.BUFFERING]
            ?: throw IllegalArgumentException("bufferingState cannot be null")).activeValues()[0] as BufferingState

    override val seekingState: SeekingState
        get() = (currentState.valueMap[PlayerState.SEEKING]
            ?: throw IllegalArgumentException("seekingState cannot be null")).activeValues()[0] as SeekingState

    // Duplicates are not checked, so adding the same listener twice delivers each callback twice
    // until it is removed.
    override fun addListener(listener: Player.Listener) {
        listeners.add(WeakReference(listener))
    }

    override fun removeListener(listener: Player.Listener) {
        // Removes every entry for this listener by equality and also prunes entries whose referent
        // was collected.
        listeners.removeAll(listeners.filter {
            it.get() == null || it.get() == listener
        })
    }

    override fun addAuxiliaryListener(listener: Player.AuxiliaryListener) {
        auxiliaryListeners.add(WeakReference(listener))
    }

    override fun removeAuxiliaryListener(listener: Player.AuxiliaryListener) {
        auxiliaryListeners.removeAll(auxiliaryListeners.filter {
            it.get() == null || it.get() == listener
        })
    }

    // Load, play and seek are gated by the security check. On failure each listener gets onError
    // and no event reaches the state machine.
    override fun load() {
        checkForJailbreak()?.let { error ->
            forEachPlayerListener { onError(error) }
        } ?: send(PlayerEvent.UserEvent.Load)
    }

    override fun play() {
        checkForJailbreak()?.let { error ->
            forEachPlayerListener { onError(error) }
        } ?: send(PlayerEvent.UserEvent.Play)
    }

    // Pause, stop, abort and the relative and live-edge seeks skip the security check.
    override fun pause() {
        send(PlayerEvent.UserEvent.Pause)
    }

    override fun stop() {
        send(PlayerEvent.UserEvent.Stop)
    }

    override fun abort(error: Error) {
        send(PlayerEvent.UserEvent.Abort(error))
    }

    // Stream timeline events bypass the state machine. They update live session stats when
    // present, then go straight to listeners on the calling thread.
    override fun send(
        streamTimelineEvent: StreamTimelineEvent,
        suggestedAction: Action,
        streamTimelineMetadata: StreamTimelineMetadata?
    ) {
        playbackSessionStats?.onStreamTimelineTransition(
            streamTimelineEvent,
            streamTimelineMetadata
        )
        forEachPlayerListener {
            onEventReceived(streamTimelineEvent, suggestedAction, streamTimelineMetadata)
        }
    }

    override fun seek(seekPoint: Long, seekPreference: SeekPreference?) {
        checkForJailbreak()?.let { error ->
            forEachPlayerListener {
                onError(error)
            }
        } ?: send(PlayerEvent.UserEvent.Seek(seekPoint, seekPreference))
    }

    override fun seekForward() {
        send(PlayerEvent.UserEvent.SeekForward)
    }

    override fun seekBack() {
        send(PlayerEvent.UserEvent.SeekBack)
    }

    override fun seekToLiveEdge() {
        send(PlayerEvent.UserEvent.SeekToLiveEdge)
    }

    override fun activeTrackVariant(type: TrackVariantInfo.Type): TrackVariantInfo =
        playerAdapter.activeTrackVariant(type)

    override fun availableTrackVariants(type: TrackVariantInfo.Type): Array<TrackVariantInfo> =
        playerAdapter.availableTrackVariants(type)

    override val isPlayingAd: Boolean get() = playerAdapter.isPlayingAd

    override val isLive: Boolean get() = playerAdapter.isLive

    override fun setPreferredTrackVariant(
        type: TrackVariantInfo.Type, variantInfo: TrackVariantInfo
    ) {
        playerAdapter.setPreferredTrackVariant(type, variantInfo)
    }

    // Passed on in the same max, min order. The frame offset monitor calls the adapter's method
    // directly, without going through this one.
    override fun setPreferredBitrateThresholds(maxBitrate: Int, minBitrate: Int) {
        playerAdapter.setPreferredBitrateThresholds(maxBitrate, minBitrate)
    }

    @Deprecated(
        "Method will be removed in later releases.",
        ReplaceWith("playerAdapter.setPreferredPeakBitrateThreshold(maxBitrate: kotlin.Int, minBitrate: kotlin.Int)"),
        level = DeprecationLevel.WARNING
    )
    override fun setPreferredPeakBitrateThreshold(type: TrackVariantInfo.Type, peakBitrate: Int) {
        playerAdapter.setPreferredPeakBitrateThreshold(type, peakBitrate)
    }

    override fun availableMimeType(type: TrackVariantInfo.Type): Array<String> =
        playerAdapter.availableMimeType(type)

    // Runs the Player interface default first, then applies the preference to the adapter.
    override fun setPreferredMimeTypes(type: TrackVariantInfo.Type, preferredMimeTypes: Array<String>) {
        super.setPreferredMimeTypes(type, preferredMimeTypes)
        playerAdapter.setPreferredMimeTypes(type, preferredMimeTypes)
    }

    // Adapter events arrive as an int code with generic long and string arguments. Only render
    // progress reads the longs (lArg1 window position, lArg2 window duration, lArg3 epoch time),
    // and no case reads the strings.
    override fun onEvent(
        event: Int,
        lArg1: Long,
        lArg2: Long,
        lArg3: Long,
        sArg1: String,
        sArg2: String
    ) {
        playerLogger.trace {
            "Event Type: $event"
        }
        // Codes not listed here are ignored.
        when (event) {
            PlayerAdapter.EV_PLAYBACK_IDLE -> send(PlayerEvent.PlaybackEvent.PlaybackIdle)
            PlayerAdapter.EV_PLAYBACK_READY -> {
                // Variants are sorted before the ready event is queued, so the monitor can act on
                // the stream info that follows.
                videoFrameProcessingOffsetMonitor?.orderAvailableVideoVariants()
                send(PlayerEvent.PlaybackEvent.PlaybackReady)
            }
            PlayerAdapter.EV_PLAYBACK_RENDER_START -> {
                send(PlayerEvent.PlaybackEvent.PlaybackRenderStart)
                // Session stats start on the first render start of a live stream and are kept from
                // then on.
                if (isLive && playbackSessionStats == null) {
                    playbackSessionStats =
                        PlaybackSessionStats()
                }
            }
            PlayerAdapter.EV_PLAYBACK_RENDER_PROGRESS -> {
                // The event is queued before the fields below are updated, but it is processed
                // later on the main dispatcher.
                send(PlayerEvent.PlaybackEvent.PlaybackProgress(lArg1, lArg2))
                currentTimeInWindowMs = lArg1
                currentWindowDurationMs = lArg2
                currentEpochTimeMs = lArg3
                // For non-live content the offset is forced to 0. For live it comes from
                // playerLiveOffset, using the fields just set.
                currentOffsetFromLiveEdgeMs = if (isLive) playerLiveOffset else 0L
                // A thumbnail preview is built only for non-live content past position 0, in the
                // STARTED state, outside ads, and only while none exists yet.
                if (!isLive
                    && currentTimeInWindowMs > 0
                    && playbackState == PlaybackState.STARTED
                    && thumbnailPreview == null
                    && !isPlayingAd
                ) {
                    playerLogger.trace {
                        "Current window duration = ${currentWindowDurationMs}"
                    }
                    // Without a preview URL nothing is created, and the check repeats on every
                    // progress event.
                    thumbnailPreviewURL?.let {
                        thumbnailPreview = createThumbnailPreview(
                            appContext,
                            it,
                            maxConcurrentThumbnailDownloads,
                            thumbnailPreviewConfig,
                            playbackProperties.initialStartTimeMs
                        )
                    }
                }
                // Listener progress is relaunched on the main scope, so it may arrive after
                // callbacks that run synchronously.
                corePlayerScope.launch {
                    forEachPlayerListener {
                        onProgressUpdate(
                            lArg1, lArg2
                        )
                    }
                }
            }
            PlayerAdapter.EV_PLAYBACK_RENDER_ENDED -> send(PlayerEvent.PlaybackEvent.PlaybackEnded)
            PlayerAdapter.EV_PLAYBACK_BUFFERING_START -> send(PlayerEvent.PlaybackEvent.PlaybackBufferingStart)
            PlayerAdapter.EV_PLAYBACK_BUFFERING_END -> send(PlayerEvent.PlaybackEvent.PlaybackBufferingEnd)
            PlayerAdapter.EV_PLAYBACK_SEEK_START -> send(PlayerEvent.PlaybackEvent.PlaybackSeekStart)
            PlayerAdapter.EV_PLAYBACK_SEEK_END -> send(PlayerEvent.PlaybackEvent.PlaybackSeekEnd)
            // Disposal unregisters the lifecycle callback, which exists only for video adapters.
            PlayerAdapter.EV_PLAYBACK_DISPOSED -> {
                send(PlayerEvent.PlaybackEvent.PlayerDisposed)
                if (this::appLifecycleEventCallback.isInitialized) {
                    AppProcessLifecycleObserver.unregisterAppLifecycleEventCallback(
                        appLifecycleEventCallback
                    )
                }
            }
        }
    }

    // Ad and auxiliary events are relaunched on the main scope before dispatch, so their listeners
    // run on the main thread.
    override fun onAdEvent(event: Int, params: Any?) {
        corePlayerScope.launch {
            dispatchAdEvent(event, params)
        }
    }

    override fun onAuxiliaryEvent(event: Int, params: Any?) {
        corePlayerScope.launch {
            dispatchAuxiliaryEvent(event, params)
        }
    }

    // Adapter errors become a state machine event rather than a direct onError call, unlike the
    // security-check errors in load, play and seek.
    override fun onError(error: Error) {
        send(
            PlayerEvent.PlaybackEvent.PlaybackError(error)
        )
    }

    // Recovery start and end go straight to listeners without a state transition.
    override fun onPlaybackRecoveryFlowStarted(recoveryContext: Error) {
        forEachPlayerListener { onPlaybackRecoveryFlowStarted(recoveryContext) }
    }

    override fun onPlaybackRecoveryFlowEnded() {
        forEachPlayerListener { onPlaybackRecoveryFlowEnded() }
    }

    // Forwards the key request to drmDelegate. With no delegate, the callback completes with an
    // empty byte array and no error; a null delegate response also becomes an empty array.
    override fun onKeyResponseRequired(
        assetURL: String, request: DRMKeyRequest, callback: Callback<ByteArray, Error>
    ) {
        // The delegate is queried with the assetURL of the item that needs the key.
        drmDelegate?.onKeyResponseRequired(assetURL, request) { response, error ->
            error?.let {
                // The delegate's error is logged with the default logger, not playerLogger.
                defaultCorePlayerLogger.error {
                    "error occurred in getting key response $error"
                }
                // only the DRM fetch failure and timeout codes may be passed on
                if (error.componentErrorCode == 517 || error.componentErrorCode == 518) {
                    callback.complete(byteArrayOf(), error)
                } else {
                    // Any other error code throws IllegalStateException from inside the delegate's
                    // callback instead of completing callback.
                    throw IllegalStateException(
                        "One of LOAD_DRM_FETCH_FAILED (or) LOAD_DRM_FETCH_TIMEOUT is allowed"
                    )
                }
                // Leaves the lambda so the success completion below is not also sent.
                return@onKeyResponseRequired
            }
            callback.complete(response ?: byteArrayOf(), null)
        } ?: run {
            // No delegate is set, so the request completes at once with an empty key and no error.
            callback.complete(byteArrayOf(), null)
        }
    }

    override fun onPlayerViewAvailable(playerView: FrameLayout) {
        forEachPlayerListener { onPlayerViewAvailable(playerView) }
    }

    override fun onRawPlayerReady() {
        forEachPlayerListener { onRawPlayerReady() }
    }

    // Every state machine input passes through here. The transition runs later on the main
    // dispatcher, so callers never see the new state on return.
    internal fun send(event: Any) {
        playerLogger.trace {
            "Event: $event"
        }
        corePlayerScope.launch {
            // prevState is read before taking the lock and compared with the state the lock
            // returns; listeners are told only when the two differ.
            val prevState = currentState
            val newState = mutex.withLock {
                currentState = stateMachine.transition(currentState, event)
                currentState
            }
            if (newState != prevState) {
                val prevStateInfo = PlayerStateInfo.from(prevState)
                val currentStateInfo = PlayerStateInfo.from(newState)
                playerLogger.trace {
                    "State changed from: ${prevStateInfo} to $currentStateInfo"
                }
                // The preview is updated before the listeners, so both see the same playback
                // state.
                thumbnailPreview?.playbackState = currentStateInfo.playbackState
                forEachPlayerListener {
                    onStateChange(
                        currentStateInfo.playbackState,
                        currentStateInfo.bufferingState,
                        currentStateInfo.seekingState
                    )
                }
            }
        }
    }

    override fun updateMediaMetadata(mediaMetadata: MediaMetadata) {
        playerAdapter.updateMediaMetadata(mediaMetadata)
    }

    // Distance from the live edge: the Exo adapter's latest window default position, or else the
    // window duration, minus the current position. With duration 60000, position 55000 and no Exo
    // window, this gives 5000.
    private val playerLiveOffset: Long
        get() = ((playerAdapter as? ExoPlayerAdapter)?.latestWindow?.defaultPositionMs
            ?: currentWindowDurationMs) - currentTimeInWindowMs

    // Iterates a snapshot array, so a callback may add or remove listeners safely during the loop;
    // collected references are skipped. The two helpers below follow the same pattern.
    internal fun forEachPlayerListener(action: Player.Listener.() -> Unit) {
        listeners.toTypedArray().forEach {
            it.get()?.action()
        }
    }

    internal fun forEachAuxiliaryListener(action: Player.AuxiliaryListener.() -> Unit) {
        auxiliaryListeners.toTypedArray().forEach {
            it.get()?.action()
        }
    }

    internal fun forEachAdEventListener(action: AdEventListener.() -> Unit) {
        adListeners.toTypedArray().forEach {
            it.get()?.action()
        }
    }

    // Only non-null config values are applied; everything else keeps the builder defaults.
    private fun createThumbnailPreview(
        appContext: Context,
        thumbnailPreviewURL: String,
        maxConcurrentThumbnailDownloads: Int?,
        thumbnailPreviewConfig: ThumbnailPreviewConfig?,
        playerInitialPositionMs: Long?
    ): ThumbnailPreview {
        val builder = ThumbnailPreview.Builder(thumbnailPreviewURL).apply {
            thumbnailPreviewConfig?.noOfColumns?.let { noOfColumns(it) }
            thumbnailPreviewConfig?.noOfRows?.let { noOfRows(it) }
            thumbnailPreviewConfig?.thumbnailHeight?.let { thumbnailHeight(it) }
            thumbnailPreviewConfig?.thumbnailWidth?.let { thumbnailWidth(it) }
            thumbnailPreviewConfig?.keyframeDurationMs?.let { keyframeDuration(it) }
            maxConcurrentThumbnailDownloads?.let {
                maxConcurrentThumbnailDownloads(it)
            }
            thumbnailPreviewConfig?.isPrefetchRequired?.let {
                prefetchRequired(it)
            }
            thumbnailPreviewConfig?.shouldDeleteFromDiskOnExit?.let {
                shouldDeleteFromDiskOnExit(it)
            }
            playerInitialPositionMs?.let {
                playerInitialPositionMs(it)
            }
        }
        // The preview is sized from currentWindowDurationMs, which the progress branch sets just
        // before calling this.
        return builder.build(appContext, currentWindowDurationMs)
    }

    // Returns null when insecure devices are allowed or every policy passes. Otherwise it returns
    // an Error whose message carries the failure value.
    private fun checkForJailbreak(): Error? {
        if (allowPlaybackOnInsecureDevice)
            return null
        return when (val result = checkSecurityPolicies(appContext, additionalSecurityPolicy)) {
            is Result.Failure -> Error.create(
                4194833,
                "Aborting Playback, Jailbreak device detected. Reason: ${result.value}"
            )
            is Result.Success -> null
        }
    }

    override fun setRepeatMode(enableRepeatMode: Boolean, repeatTimeline: Boolean) {
        playerAdapter.setRepeatMode(enableRepeatMode, repeatTimeline)
    }

    override fun setShuffleMode(
        enableShuffleMode: Boolean, shuffledIndices: IntArray?, randomSeed: Long?
    ) {
        playerAdapter.setShuffleMode(enableShuffleMode, shuffledIndices, randomSeed)
    }

    // Playlist edits and navigation pass straight to the adapter and neither go through the state
    // machine nor notify listeners here.
    override fun setMediaPlaylistItem(mediaPlaylistItem: MediaPlaylistItem) {
        playerAdapter.setMediaPlaylistItem(mediaPlaylistItem)
    }

    override fun addMediaPlaylistItem(mediaPlaylistItem: MediaPlaylistItem) {
        playerAdapter.addMediaPlaylistItem(mediaPlaylistItem)
    }

    override fun addMediaPlaylistItemAt(index: Int, mediaPlaylistItem: MediaPlaylistItem) {
        playerAdapter.addMediaPlaylistItemAt(index, mediaPlaylistItem)
    }

    override fun addMediaPlaylistItems(mediaPlaylistItems: List<MediaPlaylistItem>) {
        playerAdapter.addMediaPlaylistItems(mediaPlaylistItems)
    }

    override fun addMediaPlaylistItemsAt(index: Int, mediaPlaylistItems: List<MediaPlaylistItem>) {
        playerAdapter.addMediaPlaylistItemsAt(index, mediaPlaylistItems)
    }

    override fun moveMediaPlaylistItem(currentIndex: Int, newIndex: Int) {
        playerAdapter.moveMediaPlaylistItem(currentIndex, newIndex)
    }

    override fun replaceMediaPlaylistItem(index: Int, mediaPlaylistItem: MediaPlaylistItem) {
        playerAdapter.replaceMediaPlaylistItem(index, mediaPlaylistItem)
    }

    override fun removeMediaPlaylistItem(index: Int) {
        playerAdapter.removeMediaPlaylistItem(index)
    }

    override fun removeMediaPlaylistItems(fromIndex: Int, toIndex: Int) {
        playerAdapter.removeMediaPlaylistItems(fromIndex, toIndex)
    }

    override fun clearMediaPlaylist() {
        playerAdapter.clearMediaPlaylist()
    }

    override fun seekTo(mediaItemIndex: Int, positionMs: Long) {
        playerAdapter.seekTo(mediaItemIndex, positionMs)
    }

    override fun seekToPreviousMediaPlaylistItem() {
        playerAdapter.seekToPreviousMediaPlaylistItem()
    }

    override fun hasPreviousMediaPlaylistItem(): Boolean {
        return playerAdapter.hasPreviousMediaPlaylistItem()
    }

    override fun seekToNextMediaPlaylistItem() {
        playerAdapter.seekToNextMediaPlaylistItem()
    }

    override fun hasNextMediaPlaylistItem(): Boolean {
        return playerAdapter.hasNextMediaPlaylistItem()
    }

    override fun getCurrentMediaPlaylistItemIndex(): Int {
        return playerAdapter.getCurrentMediaPlaylistItemIndex()
    }

    override fun getNextMediaPlaylistItemIndex(): Int {
        return playerAdapter.getNextMediaPlaylistItemIndex()
    }

    override fun getPreviousMediaPlaylistItemIndex(): Int {
        return playerAdapter.getPreviousMediaPlaylistItemIndex()
    }

    override fun getCurrentMediaPlaylistItem(): MediaPlaylistItem? {
        return playerAdapter.getCurrentMediaPlaylistItem()
    }

    override fun getMediaPlaylistItemCount(): Int {
        return playerAdapter.getMediaPlaylistItemCount()
    }

    override fun getMediaPlaylistItemAt(index: Int): MediaPlaylistItem? {
        return playerAdapter.getMediaPlaylistItemAt(index)
    }

    override fun getAllMediaPlaylistItems(): List<MediaPlaylistItem>? {
        return playerAdapter.getAllMediaPlaylistItems()
    }

    override fun setCurrentPlayingIndex(index: Int) {
        playerAdapter.setCurrentPlayingIndex(index)
    }

    override fun setPreferredAudioLanguage(languageCode: String) {
        playerAdapter.setPreferredAudioLanguage(languageCode)
    }

    override fun setPreferredSubtitleLanguage(languageCode: String) {
        playerAdapter.setPreferredSubtitleLanguage(languageCode)
    }

    override fun getAvailableAudioLanguages(): List<String> = playerAdapter.getAvailableAudioLanguages()

    override fun getAvailableSubtitleLanguages(): List<String> =
        playerAdapter.getAvailableSubtitleLanguages()

    // Always null for the core player.
    override val adInsertionType: AdInsertionType? get() = null

    // Uses this player's preview once it exists. The adapter is asked instead when the preview
    // call yields null, which includes there being no preview.
    override suspend fun getThumbnail(positionMs: Long, thumbnailHandler: (Bitmap?) -> Unit) {
        thumbnailPreview?.getThumbnail(positionMs, thumbnailHandler)
            ?: playerAdapter.getThumbnail(positionMs, thumbnailHandler)
    }

    // Flattened snapshot of the three state regions, used for logging and onStateChange.
    data class PlayerStateInfo(
        val playbackState: PlaybackState,
        val bufferingState: BufferingState,
        val seekingState: SeekingState
    ) {

        /**
         * Starts with a line break so each state prints on its own log line.
         */
        override fun toString(): String {
            return "\nplayback: $playbackState, buffering: $bufferingState, seeking: $seekingState"
        }

        companion object {
            /**
             * Takes the first active value of each region and throws IllegalArgumentException if
             * any region is missing.
             */
            fun from(state: State<*>): PlayerStateInfo {
                return PlayerStateInfo(
                    (state.valueMap[PlayerState.PLAYBACK]
                        ?: throw IllegalArgumentException("Required value was null.")).activeValues()[0] as PlaybackState,
                    (state.valueMap[PlayerState.BUFFERING]
                        ?: throw IllegalArgumentException("Required value was null.")).activeValues()[0] as BufferingState,
                    (state.valueMap[PlayerState.SEEKING]
                        ?: throw IllegalArgumentException("Required value was null.")).activeValues()[0] as SeekingState
                )
            }
        }
    }


    // Created by the render-start branch for live streams only. Until then, timeline events and
    // stream info pass through without stats.
    internal var playbackSessionStats: PlaybackSessionStats? = null

    /**
     * Caps the maximum video bitrate at the next-to-highest video variant once the average
     * video frame processing offset falls to or below the start of the configured monitoring range.
     */
    class VideoFrameProcessingOffsetMonitor(private val player: Player) {

        /**
         * Once set, the cap stays for the monitor's lifetime; nothing here resets it.
         */
        private var variantCapped: Boolean = false

        /**
         * Filled by orderAvailableVideoVariants on playback ready, sorted by ascending bitrate.
         */
        private lateinit var videoVariants: List<TrackVariantInfo>

        /**
         * Caps at most once per monitor. With variants at 1, 3 and 6 Mbps and a sample at or below
         * vfpoMonitoringRange.first, max becomes 3 Mbps and min 1 Mbps.
         */
        fun adaptMaxBitRateOnLowVideoFrameProcessingOffset(streamInfo: StreamInformation) {
            val vfpoSample = streamInfo.videoFrameProcessingOffsetAverage
            // Negative samples are only logged; they still go through the checks below.
            if (vfpoSample < 0) {
                defaultCorePlayerLogger.info {
                    "VFPO Monitor: VFPO value $vfpoSample"
                }
            }
            if (proceedWithBitRateAdaptation(vfpoSample)) {
                val vfpoRenditionRemovalThreshold =
                    player.playbackProperties.vfpoMonitoringRange.first
                if (!variantCapped && vfpoSample <= vfpoRenditionRemovalThreshold) {
                    // Setting the video bitrate to next to max bitrate
                    player.playerAdapter.setPreferredBitrateThresholds(
                        videoVariants[videoVariants.lastIndex - 1].bitRate,
                        videoVariants.first().bitRate
                    )
                    // Set right after the request, so later low samples do not apply the cap
                    // again.
                    variantCapped = true
                    defaultCorePlayerLogger.info {
                        "Video Variant Caped Due to Low VFPO, max bitrate: ${videoVariants[videoVariants.lastIndex - 1].bitRate}"
                    }
                }
            }
        }

        /**
         * Requires sorted variants, at least two of them so that lastIndex - 1 is a valid index,
         * and a sample that is not C.INDEX_UNSET.
         */
        private fun proceedWithBitRateAdaptation(vfpoSample: Long): Boolean {
            return (this::videoVariants.isInitialized && videoVariants.size >= 2
                    && vfpoSample != C.INDEX_UNSET.toLong())
        }

        fun orderAvailableVideoVariants() {
            // Replaces any earlier list, so each ready event re-reads the available variants.
            videoVariants = player.availableTrackVariants(TrackVariantInfo.Type.VIDEO).sortedBy {
                it.bitRate
            }
        }
    }
}

internal const val CORE_PLAYER_TAG = "CORE_PLAYER"

/**
 * Built on first use. CorePlayer compares playerLogger with this instance to decide whether to
 * pass a logger to the adapter.
 */
internal val defaultCorePlayerLogger by lazy {
    FoundationFactory
            .defaultPlatformFactory()
            .loggerWith {
                tag(CORE_PLAYER_TAG)
                prefixCallSiteInfo(true)
                maxVerboseLevel(Logger.DEFAULT_LOGGER_LEVEL)
            }
}
