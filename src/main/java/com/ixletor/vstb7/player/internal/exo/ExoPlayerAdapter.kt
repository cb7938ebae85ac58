package com.ixletor.vstb7.player.internal.exo

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Color
import android.os.CountDownTimer
import android.os.Handler
import android.os.Looper
import android.os.SystemClock
import android.view.LayoutInflater
import android.view.Surface
import android.view.SurfaceHolder
import android.view.SurfaceView
import android.view.TextureView
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.annotation.OptIn
import androidx.media3.common.AdViewProvider
import androidx.media3.common.AudioAttributes
import androidx.media3.common.C
import androidx.media3.common.MediaItem
import androidx.media3.common.MediaMetadata
import androidx.media3.common.MimeTypes
import androidx.media3.common.PlaybackException
import androidx.media3.common.PlaybackParameters
import androidx.media3.common.Player
import androidx.media3.common.Timeline
import androidx.media3.common.TrackSelectionOverride
import androidx.media3.common.text.Cue
import androidx.media3.common.util.Clock
import androidx.media3.common.util.UnstableApi
import androidx.media3.datasource.DefaultDataSource
import androidx.media3.datasource.HttpDataSource
import androidx.media3.exoplayer.DefaultLivePlaybackSpeedControl
import androidx.media3.exoplayer.DefaultLoadControl
import androidx.media3.exoplayer.DefaultRenderersFactory
import androidx.media3.exoplayer.ExoPlaybackException
import androidx.media3.exoplayer.ExoPlayer
import androidx.media3.exoplayer.SeekParameters
import androidx.media3.exoplayer.analytics.DefaultAnalyticsCollector
import androidx.media3.exoplayer.analytics.PlaybackStats
import androidx.media3.exoplayer.analytics.PlaybackStatsListener
import androidx.media3.exoplayer.dash.manifest.DashManifest
import androidx.media3.exoplayer.drm.DefaultDrmSessionManager
import androidx.media3.exoplayer.drm.DefaultDrmSessionManagerProvider
import androidx.media3.exoplayer.image.ImageOutput
import androidx.media3.exoplayer.source.DefaultMediaSourceFactory
import androidx.media3.exoplayer.source.MediaSource
import androidx.media3.exoplayer.trackselection.AdaptiveTrackSelection
import androidx.media3.exoplayer.trackselection.DefaultTrackSelector
import androidx.media3.exoplayer.upstream.DefaultAllocator
import androidx.media3.exoplayer.upstream.DefaultBandwidthMeter
import androidx.media3.exoplayer.upstream.DefaultLoadErrorHandlingPolicy
import androidx.media3.exoplayer.upstream.LoadErrorHandlingPolicy
import androidx.media3.exoplayer.util.EventLogger
import androidx.media3.session.MediaSession
import androidx.media3.ui.AspectRatioFrameLayout
import androidx.media3.ui.SubtitleView
import com.ixletor.vstb7.FoundationFactory
import com.ixletor.vstb7.error.Error
import com.ixletor.vstb7.logging.Logger
import com.ixletor.vstb7.player.MediaPlaylistControllable
import com.ixletor.vstb7.player.MediaPlaylistItem
import com.ixletor.vstb7.player.NetworkStack
import com.ixletor.vstb7.player.PlayerAdapter
import com.ixletor.vstb7.player.PlaylistPreloadConfiguration
import com.ixletor.vstb7.player.R
import com.ixletor.vstb7.player.ad.AdEventListener
import com.ixletor.vstb7.player.ad.AdRequest
import com.ixletor.vstb7.player.ad.IMAAdUIVisibilityPreference
import com.ixletor.vstb7.player.drm.DRMDelegate
import com.ixletor.vstb7.player.info.playback.StreamInformation
import com.ixletor.vstb7.player.info.playback.StreamStartUpTimeData
import com.ixletor.vstb7.player.info.playback.VideoResolution
import com.ixletor.vstb7.player.internal.PlaybackSessionStats
import com.ixletor.vstb7.player.internal.exo.analytics.ExoPlaybackStatsListener
import com.ixletor.vstb7.player.internal.exo.custom.renderer.CustomRenderersFactory
import com.ixletor.vstb7.player.internal.exo.error.isRecoverable
import com.ixletor.vstb7.player.internal.exo.error.toError
import com.ixletor.vstb7.player.internal.exo.ima.ExoPlayerIMAAdapter
import com.ixletor.vstb7.player.internal.exo.live.BehindLiveWindowPositionMonitor
import com.ixletor.vstb7.player.internal.exo.playlist.ExoPlayerMediaPlaylistAdapter
import com.ixletor.vstb7.player.internal.exo.text.ExoCaptionSettingsSelector
import com.ixletor.vstb7.player.internal.exo.util.buildDRMSessionManager
import com.ixletor.vstb7.player.internal.exo.util.buildTrackVariantInfo
import com.ixletor.vstb7.player.internal.exo.util.createDataSource
import com.ixletor.vstb7.player.internal.exo.util.createHttpDataSourceFactory
import com.ixletor.vstb7.player.internal.exo.util.getDroppedToKeyframeCount
import com.ixletor.vstb7.player.internal.exo.util.getLatestWindow
import com.ixletor.vstb7.player.internal.exo.util.getVideoFrameProcessingOffsetAverage
import com.ixletor.vstb7.player.internal.exo.util.isPlayerInLivePlaybackMode
import com.ixletor.vstb7.player.internal.exo.util.playbackActionToPlayerCommand
import com.ixletor.vstb7.player.internal.exo.util.toExoSeekParameters
import com.ixletor.vstb7.player.internal.exo.util.toExoTrackType
import com.ixletor.vstb7.player.model.DRMScheme
import com.ixletor.vstb7.player.model.DecoderConfiguration
import com.ixletor.vstb7.player.model.MediaType
import com.ixletor.vstb7.player.model.PlaybackProperties
import com.ixletor.vstb7.player.model.ResizeMode
import com.ixletor.vstb7.player.model.SeekPreference
import com.ixletor.vstb7.player.model.TrackVariantInfo
import com.ixletor.vstb7.player.playbackError
import com.ixletor.vstb7.player.text.CaptionSettingsSelector
import com.ixletor.vstb7.util.getDeviceType
import java.lang.ref.WeakReference
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch

/**
 * Adapter around one ExoPlayer instance. playbackLooper, when given, becomes the player's playback
 * looper. renderingView and renderingSurface are alternatives: the view wins when both are set,
 * and leaving both null makes the adapter create its own SurfaceView. customHeaders is used only
 * to build the HTTP data source factory. Most constructor values are read again at load() time, so
 * load() must be called before any track, seek or volume call can have an effect.
 */
@OptIn(UnstableApi::class)
internal class ExoPlayerAdapter(
    private val playbackLooper: Looper?,
    internal val contentURL: String,
    private val mediaType: MediaType,
    private val licenseURL: String?,
    private val drmScheme: DRMScheme,
    private val downloadID: String,
    internal val appContext: Context,
    private val userAgent: String?,
    override var playbackProperties: PlaybackProperties,
    internal val listener: PlayerAdapter.Listener,
    private val networkStack: NetworkStack,
    private val mediaMetadata: MediaMetadata?,
    private val preferredAudioMimeTypes: Array<String>?,
    private val preferredVideoMimeTypes: Array<String>?,
    private val preferredSubtitleLanguage: String?,
    private val preferredAudioLanguage: String?,
    private val seekPreference: SeekPreference?,
    private val renderingView: View?,
    private val renderingSurface: Surface?,
    customHeaders: MutableMap<String, String>?,
    override var repeatPlaybackOnStreamEnd: Boolean,
    private val exoPlayerMediaPlaylistAdapter: ExoPlayerMediaPlaylistAdapter,
    private val decoderConfiguration: DecoderConfiguration,
    internal val adapterLogger: Logger,
    private val excludeMediaSession: Boolean,
    private val preloadConfiguration: PlaylistPreloadConfiguration?,
) : PlayerAdapter, MediaPlaylistControllable {

    /**
     * Seek parameters chosen when the player is created, EXACT when no SeekPreference was given.
     * maybeSeekWithSeekPreference puts these back after a one-off seek, so they stay the default
     * for later seeks.
     */
    private var preferredSeekParameters: SeekParameters = SeekParameters.DEFAULT

    /**
     * Set in init when the playlist adapter carries a preload configuration. maybeCreatePlayer
     * then uses its minimal builder path and lets the playlist adapter build the player.
     */
    private var isPlaylistPreloadRequired: Boolean = false

    /**
     * True when the playlist adapter already holds a list of items, even an empty one.
     * preparePlayer then builds no media source of its own and only prepares the player.
     */
    private var isHandlingPlaylist: Boolean = false

    /*
    Interface to listen for events triggered from ExoPlayer's [AnalyticsCollector].
    */
    private val exoAnalyticsCollector = DefaultAnalyticsCollector(Clock.DEFAULT)

    /*
    Exo player analytics listener for logging performance data.
     */
    private val exoAnalyticsListener =
        PlaybackStatsListener(false, ExoPlaybackStatsListener(this, adapterLogger))

    /*
    Latest timeline window of the player.
    */
    internal var latestWindow: Timeline.Window? = null

    /**
     * Forward and back flags are set synchronously by seekForward and seekBack before their
     * coroutine runs. maybeSeek and maybeIncrementalSeek clear the flag they act on. While an ad
     * is playing the flag stays set, and notifyCurrentPlaybackType runs the seek once content
     * resumes.
     */
    private var isIncrementalSeekForward: Boolean = false
    private var isIncrementalSeekBack: Boolean = false

    /*
    Current position of the player.
     */
    private var contentPosition: Long = 0L

    override var streamId: String? = null
    /**
     * Media source built by preparePlayer and possibly replaced by the ads-composed source. During
     * error recovery a live stream is given this same source again.
     */
    private var mediaSource: MediaSource? = null


    /**
     * Views handed in through setAdPlayerViews and exposed again through adPlayerViews.
     */
    private var adPlayerViewList: List<FrameLayout>? = null

    /**
     * Provider passed to composeAdsMediaSource. It must be attached before the preparation
     * coroutine runs for the ads source to use it.
     */
    private var adsViewProvider: AdViewProvider? = null

    /**
     * Frame found inside the inflated rendering layout. It is null until the posted
     * prepareRenderingView block runs, so resize mode calls made earlier fall back or do nothing.
     */
    internal var aspectRatioFrameLayout: AspectRatioFrameLayout? = null

    /**
     * Whether the preferred mime type has already been applied since playback start.
     */
    private var isPreferredMimeTypeSetOnPlaybackStart: Boolean = false

    /**
     * Taken from isCurrentMediaItemLive each time render start is reported, so it reads false
     * until playback has first started.
     */
    private var isLiveStream: Boolean = false
    /**
     * Set by pause() and cleared by handleLiveResume on the next play(). This is how a resume
     * after a pause is told apart from the first play.
     */
    internal var isPlaybackPaused: Boolean = false
    /**
     * While true, STATE_IDLE events are not passed to the listener. It is cleared when the
     * reported position moves again or when an error is finally reported.
     */
    private var isPlayerInErrorRecoveryFlow: Boolean = false

    /**
     * Bitrate of the current segment in the time-weighted average. It stays 0 until the first
     * render start, and handleVideoBitrateChanged ignores switches until then.
     */
    private var currentBitrate: Long = 0L
    /**
     * Elapsed-realtime start of the current bitrate segment. Each segment's duration is measured
     * from here.
     */
    private var currentBitrateStartTimestampMs: Long = 0L
    /**
     * Elapsed-realtime mark taken when preparation starts. Startup time is render start minus this
     * value.
     */
    private var sessionLoadStartTimestampMs: Long = 0L

    /*
    Contains information about current stream/video such as avg bitrate, buffered duration, etc
     */
    internal var streamInformation: StreamInformation = StreamInformation()


    /**
     * Both are assigned in init from PlaybackProperties and handed to the player builder and the
     * media source factory.
     */
    private var exoLoadControl: DefaultLoadControl
    private var loadErrorHandlingPolicy: LoadErrorHandlingPolicy

    /*
    Handler bound to the main looper.
     */
    internal val exoUIHandler: Handler = Handler(Looper.getMainLooper())

    /**
     * SupervisorJob keeps one failing child coroutine from cancelling the rest. Dispatchers.Main
     * makes every launched block run later on the main thread, in launch order, not inline.
     */
    private val adaptedPlayerScope: CoroutineScope = CoroutineScope(SupervisorJob() + Dispatchers.Main)

    /*
    Listener that handles all events triggered by player.
     */
    private val exoPlayerListener = ExoPlayerListener(this, adapterLogger, listener)

    /* Interface definition of a callback to be delivered when particular [Player] events have occurred.*/
    private val exoPlayerComponentListener: ExoPlayerComponentListener =
        ExoPlayerComponentListener(this, adapterLogger, listener)


    /**
     * Single runnable instance that reposts itself every second on exoUIHandler. Because the same
     * instance is used, removeCallbacks can stop the chain.
     */
    private val playbackProgressNotifier: Runnable =
        ExoProgressNotifier(exoUIHandler, this, TimeUnit.SECONDS.toMillis(1L))

    private var exoRenderingFrameLayoutParams: ViewGroup.LayoutParams? = null
    /**
     * Used only as the parent for inflation with attachToRoot false, so the layout's params
     * resolve without attaching the frame anywhere.
     */
    internal var exoRenderingFrameParent: FrameLayout = FrameLayout(appContext)
    /**
     * Root view inflated in prepareRenderingView, exposed as playerView and nulled by
     * disposeRenderingView.
     */
    private var exoRenderingFrame: FrameLayout? = null

    /**
     * Surface supplied by the application, kept so it can be detached from the player on dispose.
     */
    private var exoRenderingSurface: Surface? = null

    /**
     * Either the application's view or the SurfaceView created here. The set and unset helpers
     * cast it to the concrete type they need.
     */
    internal var exoRenderingView: View? = null

    /**
     * Created together with the rendering frame. It receives the cues from onCues and is the view
     * configured by the caption selector.
     */
    private var exoSubtitleView: SubtitleView? = null

    internal var streamStartUpTimeData = StreamStartUpTimeData()
    private var exoCaptionSettingsSelector = ExoCaptionSettingsSelector()

    /**
     * Read by pause(): decoders are released only when this is false and the decoder configuration
     * asks for it.
     */
    var isAppInForeground: Boolean = true


    /**
     * Recovery attempts made so far. An error is retried only while this is below
     * preferredMaxPlaybackRecoveryRetryCount.
     */
    private var currentErrorCount: Int = 0

    private var livePlaybackSpeedControl: DefaultLivePlaybackSpeedControl
    internal var exoMediaSourceFactory: DefaultMediaSourceFactory

    /**
     * -1 means no margin has been set. Any value of 0 or more makes shouldOverrideCues rewrite
     * every cue's position.
     */
    private var subtitleBottomMarginPosition: Int = -1

    /**
     * Current playing tracks map, which can be used to identify selected track by type.
     * Clients should not modify the values of the map.
     */
    private val currentPlayingTracks: MutableMap<TrackVariantInfo.Type, TrackVariantInfo> = mutableMapOf()

    /*
    currently active exo media player instance for regular playback / playing contents
     */
    internal var exoPlayer: ExoPlayer? = null

    /**
     * Thumbnail player is used to extract thumbnails from the video.
     */
    private var thumbnailPlayer: ExoPlayer? = null

    /* Handler for listening to image decoded from thumbnail player*/
    internal var thumbnailHandler: ((Bitmap) -> Unit)? = null

    /**
     * Created at most once, at render start, when live monitoring preconditions hold. It holds the
     * player weakly, so it does not keep a released player alive.
     */
    private var behindLiveWindowPositionMonitor: BehindLiveWindowPositionMonitor? = null

    /*
    Default DRM session manager instance.
     */
    private var drmSessionManager: DefaultDrmSessionManager? = null

    /*
    Startup time of current playback session
     */
    private var sessionStartupMs: Long = -1L

    /*
    marker to indicate pending seek at the start of playback
     */
    private var isSeekPending: Boolean = false

    /*
    Seek position to apply once the player is prepared.
     */
    private var deferredSeekPositionMs: Long = 0L

    /**
     * [HttpDataSource.Factory] instance with an User agent and connection timeout
     */
    internal var httpDataSourceFactory: HttpDataSource.Factory

    // Get the default bandwidth meter.
    internal val bandwidthMeter: DefaultBandwidthMeter

    /*
    IMA ads adapter for the player.
     */
    private var exoPlayerIMAAdapter: ExoPlayerIMAAdapter? = null

    /**
     * Used when the constructor gives no audio MIME preferences. Both entries are E-AC-3 types, so
     * on a device that is not a TV the first one triggers the Dolby track override.
     */
    private val defaultPreferredAudioMimeTypes: Array<String> = arrayOf("audio/eac3-joc", "audio/eac3")

    /**
     * Default trackSelector with given trackSelection param.
     */
    private val exoTrackSelector: DefaultTrackSelector

    /**
     * Pairs of (bitrate, milliseconds played at that bitrate). A pair is added on every video
     * bitrate switch and when playback stats are ready, then folded into
     * timeWeightedIndicatedBitRate.
     */
    private var bitrateSwitches: MutableList<Pair<Long, Long>> = mutableListOf()

    /**
     * Scope for launching player work on the main dispatcher.
     */
    internal fun getAdaptedPlayerScope() = adaptedPlayerScope

    /**
     * Receives decoded images from the player.
     */
    private val imageOutput = object : ImageOutput {
        // Hops onto the main-dispatcher scope before calling the thumbnail handler, so the handler
        // runs on the main thread. Only the most recently registered handler receives the bitmap.
        override fun onImageAvailable(presentationTimeUs: Long, bitmap: Bitmap) {
            getAdaptedPlayerScope().launch {
                adapterLogger.trace { "Image available at $presentationTimeUs us" }
                thumbnailHandler?.invoke(bitmap)
            }
        }

        // Only logs; the stored thumbnail handler is kept.
        override fun onDisabled() {
            getAdaptedPlayerScope().launch {
                adapterLogger.trace { "Image output disabled" }
            }
        }
    }

    /**
     * Runs before any player exists and configures only shared components. Null adaptive-selection
     * properties fall back to 10000 ms for a quality increase, 25000 ms for a quality decrease,
     * 25000 ms to retain after discard, a bandwidth fraction of 0.7 and a buffered fraction of
     * 0.75 to the live edge.
     */
    init {

        // Only a non-null list switches preparation to playlist mode; an empty list counts too.
        if (exoPlayerMediaPlaylistAdapter.mediaPlaylistItems != null)
            isHandlingPlaylist = true

        if (exoPlayerMediaPlaylistAdapter.preloadConfiguration != null) {
            isPlaylistPreloadRequired = true
        }

        // With no byte target set and time thresholds not prioritised, the load control derives
        // its byte target from the selected tracks and stops loading when that target is reached,
        // even before the minimum buffer duration.
        val playerLoadControlBuilder = DefaultLoadControl.Builder()

        exoLoadControl = playerLoadControlBuilder
            .setAllocator(DefaultAllocator(true, C.DEFAULT_BUFFER_SEGMENT_SIZE))
            .setBufferDurationsMs(
                playbackProperties.preferredMinBufferDurationMs,
                playbackProperties.preferredMaxBufferDurationMs,
                playbackProperties.preferredInitialBufferDurationMs,
                playbackProperties.preferredBufferDurationAfterRebufferMs
            ).setBackBuffer(
                playbackProperties.preferredBackBufferDurationMs,
                playbackProperties.preferredRetainBackBufferFromKeyframe
            ).setTargetBufferBytes(C.LENGTH_UNSET)
            .setPrioritizeTimeOverSizeThresholds(false)
            .build()

        // The configured count is the minimum number of retries for a failing loadable before the
        // load error is raised.
        loadErrorHandlingPolicy =
            DefaultLoadErrorHandlingPolicy(playbackProperties.preferredMinLoadableRetryCount)

        // One HTTP factory serves both media loading and, through the DRM provider below, license
        // requests. Timeouts, user agent and custom headers therefore apply to both.
        httpDataSourceFactory = createHttpDataSourceFactory(
            appContext = appContext,
            networkStack = networkStack,
            connectTimeoutMs =  playbackProperties.preferredConnectTimeoutMs,
            readTimeoutMs = playbackProperties.preferredReadTimeoutMs,
            userAgent = userAgent,
            customHeaders = customHeaders,
        )

        // The fallback speeds are used only when the media itself does not declare live playback
        // speed limits.
        livePlaybackSpeedControl =
            DefaultLivePlaybackSpeedControl.Builder().setFallbackMaxPlaybackSpeed(playbackProperties.preferredFallbackMaxPlaybackSpeed)
                .setFallbackMinPlaybackSpeed(playbackProperties.preferredFallbackMinPlaybackSpeed)
                .setTargetLiveOffsetIncrementOnRebufferMs(playbackProperties.preferredTargetLiveOffsetIncrementOnRebufferMs)
                .build()

        // Create DRM session manager provider.
        val drmSessionManagerProvider: DefaultDrmSessionManagerProvider =
            DefaultDrmSessionManagerProvider()
                .apply {
                    // Lets license requests made by the default provider share the HTTP settings.
                    setDrmHttpDataSourceFactory(httpDataSourceFactory)
                }

        // Create media source factory.
        val dataSourceFactory: DefaultDataSource.Factory =
            DefaultDataSource.Factory(appContext, httpDataSourceFactory)
        // Handed to the player builder, and to the playlist adapter in preload mode. The
        // single-item path in preparePlayer builds its source through createDataSource instead.
        exoMediaSourceFactory = DefaultMediaSourceFactory(appContext)
            .setDataSourceFactory(dataSourceFactory)
            .setDrmSessionManagerProvider(drmSessionManagerProvider)

        // The initial estimate is applied only when configured; otherwise the meter's own default
        // is used until real samples arrive.
        bandwidthMeter = DefaultBandwidthMeter.Builder(appContext)
            .apply {
                playbackProperties.preferredInitialNetworkBandwidth?.let { initialNetworkBandwidth ->
                    setInitialBitrateEstimate(initialNetworkBandwidth)
                }
            }
            .build()

        // Track selection factory for adaptive bitrate streaming
        val trackSelectionFactory: AdaptiveTrackSelection.Factory = AdaptiveTrackSelection.Factory(
            playbackProperties.preferredMinDurationForQualityIncreaseMs?.toInt() ?: 10000,
            playbackProperties.preferredMaxDurationForQualityDecreaseMs?.toInt() ?: 25000,
            playbackProperties.preferredMinDurationToRetainAfterDiscardMs?.toInt() ?: 25000,
            playbackProperties.preferredBandwidthFraction?.toFloat() ?: 0.7F,
            playbackProperties.preferredBufferedFractionToLiveEdgeForQualityIncrease?.toFloat() ?: 0.75F,
            Clock.DEFAULT
        )

        // Tunneling is applied through the track selector parameters. The bitrate bounds below are
        // added only when the matching property is non-null.
        adapterLogger.info{ "TUNNELING MODE ${playbackProperties.tunnelingMode}" }
        val trackSelectorParametersBuilder: DefaultTrackSelector.Parameters.Builder = DefaultTrackSelector.Parameters.Builder()
            .setTunnelingEnabled(
                playbackProperties.tunnelingMode
            )
            .apply {
                playbackProperties.preferredMaxBitrate?.let { preferredMaxBitrate ->
                    setMaxVideoBitrate(preferredMaxBitrate)
                }
                playbackProperties.preferredMinBitrate?.let { preferredMinBitrate ->
                    setMinVideoBitrate(preferredMinBitrate)
                }
            }

        // This selector is given to the player, and its currentMappedTrackInfo drives the variant
        // listings, the track override search and decoder release. Those calls see nothing until
        // the player has mapped tracks.
        exoTrackSelector = DefaultTrackSelector(
            appContext,
            trackSelectionFactory
        )
            .apply {
                // These are the initial parameters. Later changes go through
                // player.trackSelectionParameters, except maybeReleaseDecoder, which changes the
                // selector directly.
                setParameters(trackSelectorParametersBuilder.build())
            }
    }


    /**
     * Written by the progress tick on the main thread and read by isPlayingAd from any thread. It
     * is refreshed once per tick, so it can lag the player by up to a second.
     */
    @Volatile
    private var adPlaying: Boolean = false


    /**
     * Null until the posted rendering-view setup runs after prepare, and null again after dispose.
     */
    override val playerView: FrameLayout?
        get() {
            return exoRenderingFrame
        }


    override val subtitleView: FrameLayout?
        get() = exoSubtitleView


    /**
     * Returns 0 with no player or without COMMAND_GET_VOLUME. Off the application thread it
     * launches a read on the main scope and waits up to THREAD_SYNC_TIMEOUT seconds; if the block
     * has not run by then, 0 is returned.
     */
    override var audioVolume: Float
        get() {
            var volume = 0f
            val player = exoPlayer

            if(player != null && player.isCommandAvailable(Player.COMMAND_GET_VOLUME)) {
                // Compares against the player's application looper thread, the thread ExoPlayer
                // expects its methods to be called from.
                if (Thread.currentThread() != player.applicationLooper.thread) {
                    val audioVolumeLatch = CountDownLatch(1)
                    adaptedPlayerScope.launch {
                        volume = player.volume
                        audioVolumeLatch.countDown()
                    }.apply {
                        // Blocks the calling thread for up to THREAD_SYNC_TIMEOUT seconds; an
                        // interruption escapes as InterruptedException.
                        audioVolumeLatch.await(THREAD_SYNC_TIMEOUT, TimeUnit.SECONDS)
                    }
                } else {
                    volume = player.volume
                }
            }

            return volume
        }

        set(value) {
            val player = exoPlayer

            if(player != null && player.isCommandAvailable(Player.COMMAND_SET_VOLUME)) {
                // Off-thread writes are queued and not awaited, so an immediate read may still
                // return the old volume.
                if (Thread.currentThread() != player.applicationLooper.thread) {
                    adaptedPlayerScope.launch {
                        player.volume = value
                    }
                } else {
                    player.volume = value
                }
            }
        }


    override val streamInfo: StreamInformation
        get() = streamInformation


    override val isPlayingAd: Boolean
        get() {
            return adPlaying
        }


    override val isPlaying: Boolean
        get() {
            return exoPlayer?.isPlaying ?: false
        }


    /**
     * True only when the current tracks contain no video group at all and some audio group is both
     * selected and supported. A stream with an unselected video group still reports false.
     */
    override val isPlayingAudioStream: Boolean
        get() {
            var isPlayingAudioStream = false
            val player = exoPlayer

            if (player != null && player.isCommandAvailable(Player.COMMAND_GET_TRACKS)) {
                val tracks = player.currentTracks

                // containsType checks group types regardless of selection, so any video group
                // settles the answer as false.
                if (tracks.containsType(C.TRACK_TYPE_VIDEO)) {
                    isPlayingAudioStream = false
                } else {
                    for (trackGroup in tracks.groups) {
                        val audioTrackType = trackGroup.type == C.TRACK_TYPE_AUDIO
                        val audioTrackSelected = trackGroup.isSelected
                        val audioTrackAvailable = trackGroup.isSupported

                        if (audioTrackType && audioTrackSelected && audioTrackAvailable) {
                            isPlayingAudioStream = true
                            break
                        }
                    }
                }
            }

            return isPlayingAudioStream
        }


    /**
     * Same latch pattern as audioVolume, reading the device volume; 0 is returned with no player,
     * without the command, or on timeout.
     */
    override var deviceAudioVolume: Int
        @Throws(InterruptedException::class)
        get() {
            var volume = 0
            val player = exoPlayer

            if(player != null && player.isCommandAvailable(Player.COMMAND_GET_DEVICE_VOLUME)) {
                if (Thread.currentThread() != player.applicationLooper.thread) {
                    val audioVolumeLatch = CountDownLatch(1)
                    adaptedPlayerScope.launch {
                        volume = player.deviceVolume
                        audioVolumeLatch.countDown()
                    }.apply {
                        audioVolumeLatch.await(THREAD_SYNC_TIMEOUT, TimeUnit.SECONDS)
                    }
                } else {
                    volume = player.deviceVolume
                }
            }

            return volume
        }

        set(value) {
            val player = exoPlayer

            // Flags 0 sets the device volume without asking the platform to show volume UI.
            if(player != null && player.isCommandAvailable(Player.COMMAND_SET_DEVICE_VOLUME_WITH_FLAGS)) {
                if (Thread.currentThread() != player.applicationLooper.thread) {
                    adaptedPlayerScope.launch {
                        player.setDeviceVolume(value, 0)
                    }
                } else {
                    player.setDeviceVolume(value, 0)
                }
            }
        }


    /**
     * Maximum from the player's DeviceInfo, with the same thread handling; 0 when unavailable.
     */
    override val deviceAudioMaxVolume: Int
        @Throws(InterruptedException::class)
        get() {
            var volume = 0
            val player = exoPlayer

            if(player != null && player.isCommandAvailable(Player.COMMAND_GET_DEVICE_VOLUME)) {
                if (Thread.currentThread() != player.applicationLooper.thread) {
                    val audioVolumeLatch = CountDownLatch(1)
                    adaptedPlayerScope.launch {
                        volume = player.deviceInfo.maxVolume
                        audioVolumeLatch.countDown()
                    }.apply {
                        audioVolumeLatch.await(THREAD_SYNC_TIMEOUT, TimeUnit.SECONDS)
                    }
                } else {
                    volume = player.deviceInfo.maxVolume
                }
            }

            return volume
        }


    override val captionSettingSelector: CaptionSettingsSelector
        get() = exoCaptionSettingsSelector


    override val isLive: Boolean
        get() {
            return isLiveStream
        }


    /**
     * Stored here so shouldOverrideCues can see it, and also forwarded so the caption selector can
     * apply the margin.
     */
    override fun setSubtitleBottomMarginPosition(subtitleBottomMarginPosition: Int) {
        this.subtitleBottomMarginPosition = subtitleBottomMarginPosition
        exoCaptionSettingsSelector.setSubtitleBottomMarginPosition(subtitleBottomMarginPosition)
    }


    override val rawPlayer: Any?
        get() {
            return exoPlayer
        }


    /**
     * Runs preparation on the caller's thread; player creation and media source building happen
     * before any coroutine is launched.
     */
    override fun load() {
        preparePlayer()
    }


    /**
     * Order matters: renderers disabled on a background pause are enabled again, a drifted live
     * position is corrected, then play() runs and render start is checked.
     */
    override fun play() {
        adaptedPlayerScope.launch {
            exoPlayer?.let { player ->
                if (decoderConfiguration.releaseDecoderOnBackground) {
                    // Passing false enables the audio and video renderers again.
                    maybeReleaseDecoder(false)
                }

                // Runs before play() so a paused live stream that fell behind its window jumps to
                // the default position before playing.
                handleLiveResume(player)

                player.play()

                // When the player is already READY, isPlaying is true right after play() and
                // render start is reported here; otherwise the READY state change reports it.
                notifyRendererStarted()
            }
        }
    }


    /**
     * The paused flag is set even when no player exists. Decoders are released only while the app
     * is in the background.
     */
    override fun pause() {
        adaptedPlayerScope.launch {
            exoPlayer?.let { player ->
                player.pause()
            }
            isPlaybackPaused = true

            if (!isAppInForeground && decoderConfiguration.releaseDecoderOnBackground) {
                maybeReleaseDecoder(true)
            }
        }
    }


    /**
     * Both paths run on the main scope. A seek made while an ad plays is stored and applied by
     * notifyCurrentPlaybackType when content resumes; a newer deferred seek replaces an older one.
     */
    override fun seek(seekPositionMs: Long, seekPreference: SeekPreference?) {
        adaptedPlayerScope.launch {
            exoPlayer?.let { player ->
                // Seeks requested during an ad are kept until the ad ends
                if (player.isPlayingAd) {
                    deferredSeekPositionMs = seekPositionMs
                } else {
                    if (seekPreference != null) {
                        // The preference applies to this seek only; maybeSeekWithSeekPreference
                        // restores the default afterwards.
                        maybeSeekWithSeekPreference(seekPositionMs, seekPreference)
                    } else {
                        maybeSeek(seekPositionMs)
                    }
                }
            }
        }
    }


    /**
     * The flag is raised before the coroutine runs, so a seek asked for during an ad survives
     * until content resumes.
     */
    override fun seekForward() {
        isIncrementalSeekForward = true
        adaptedPlayerScope.launch {
            exoPlayer?.let {
                if (!it.isPlayingAd) {
                    maybeIncrementalSeek()
                }
            }
        }
    }


    override fun seekBack() {
        isIncrementalSeekBack = true
        adaptedPlayerScope.launch {
            exoPlayer?.let {
                if (!it.isPlayingAd) {
                    maybeIncrementalSeek()
                }
            }
        }
    }



    /***
     * Below method is valid only for live content.
     */
    override fun seekToLiveEdge() {
        adaptedPlayerScope.launch {
            exoPlayer?.let {
                if (isLive) {
                    exoPlayer?.seekToDefaultPosition() // seek to live edge
                } else {
                    adapterLogger.warn { "seekToLiveEdge is not supported for VOD content " }
                }
            }
        }
    }


    /**
     * Progress ticks stop first. With no player, the listener is still told the adapter is idle.
     */
    override fun stop() {
        adaptedPlayerScope.launch {
            stopPlaybackProgressNotifier()
            exoPlayer?.stop() ?: listener.onEvent(PlayerAdapter.EV_PLAYBACK_IDLE)
        }
    }


    /**
     * Defaults to 1.0 when no player exists or the cross-thread read times out. Off the
     * application thread it waits up to THREAD_SYNC_TIMEOUT seconds for the main-scope read.
     */
    @Throws(InterruptedException::class)
    override fun getPlaybackRate(): Float {

        var rate = 1.0f

        exoPlayer.let { player ->

            if (player != null) {

                val looperWorkerThread = player.applicationLooper.thread
                val currentThread = Thread.currentThread()

                if (currentThread != looperWorkerThread) {
                    with(CountDownLatch(1)) {
                        adaptedPlayerScope.launch {
                            rate = player.playbackParameters.speed
                            this@with.countDown()
                        }
                        await(THREAD_SYNC_TIMEOUT, TimeUnit.SECONDS)
                    }
                } else {
                    rate = player.playbackParameters.speed
                }
            }
        }
        return rate
    }


    /**
     * Rates at or below MIN_PLAYBACK_RATE are ignored; 0 or -1 changes nothing while 1.5 is
     * applied. PlaybackParameters built from one value leave pitch at 1.0.
     */
    override fun setPlaybackRate(rateFactor: Float) {

        if (rateFactor > MIN_PLAYBACK_RATE) {

            exoPlayer.let { player ->

                player?.let {

                    val playbackParams = PlaybackParameters(rateFactor)

                    val threadFromPlayersApplicationLooper = it.applicationLooper.thread
                    val currentThread = Thread.currentThread()


                    // Off the application thread the change is queued on the main scope and not
                    // awaited.
                    if (currentThread != threadFromPlayersApplicationLooper) {
                        adaptedPlayerScope.launch {
                            player.playbackParameters = playbackParams
                        }
                    } else {
                        player.playbackParameters = playbackParams
                    }
                }
            }


        }

    }


    /**
     * FIT is returned before the layout exists or when the frame's mode has no mapping.
     */
    override fun getResizeMode(): ResizeMode {
        return aspectRatioFrameLayout?.resizeMode?.toPlayerResizeMode() ?: ResizeMode.FIT
    }


    /**
     * Posted to the main looper. If the frame has not been inflated by the time the post runs, the
     * request is dropped.
     */
    override fun setResizeMode(resizeMode: ResizeMode) {
        exoUIHandler.post {
            aspectRatioFrameLayout?.let {
                it.resizeMode = resizeMode.toExoResizeMode()
            }
        }
    }


    /**
     * Release happens asynchronously on the main scope, so the player may still exist for a moment
     * after this returns.
     */
    override fun dispose() {
        releasePlayer()
    }


    /**
     * Called on every READY state. A second player is built only for static DASH content whose
     * first period has an image adaptation set, and only once, since an existing thumbnail player
     * stops the build.
     */
    private fun maybeBuildAndPrepareThumbnailPlayer() {

        exoPlayer?.let {

            val manifest = exoPlayer?.currentManifest;

            // A dynamic manifest means live DASH, which gets no thumbnail player.
            if (manifest != null && manifest is DashManifest && !manifest.dynamic) {

                val period = manifest.getPeriod(0)
                period.adaptationSets.forEach {
                    if (it.type == C.TRACK_TYPE_IMAGE) {
                        if (thumbnailPlayer == null) {
                            buildThumbnailPlayer()
                            val mediaItem = MediaItem.fromUri(contentURL)
                            thumbnailPlayer?.setMediaItem(mediaItem)
                            thumbnailPlayer?.setImageOutput(imageOutput)
                            thumbnailPlayer?.prepare()
                        }
                    }
                }
            }
        }
    }


    /**
     * Giving image tracks priority over video makes this player decode the image track into
     * imageOutput instead of playing video.
     */
    private fun buildThumbnailPlayer() {

        val trackSelector = DefaultTrackSelector(appContext)

        trackSelector.setParameters(
            trackSelector.buildUponParameters().setPrioritizeImageOverVideoEnabled(true).build()
        )

        val imageBuilder = ExoPlayer.Builder(appContext)
        thumbnailPlayer = imageBuilder.setTrackSelector(trackSelector).build()
    }


    /**
     * Each call replaces the handler, so a bitmap from an earlier seek that arrives late goes to
     * the newest handler. Without a thumbnail player the seek does nothing and no bitmap arrives.
     */
    override fun getThumbnail(positionMs: Long, thumbnailHandler: (Bitmap) -> Unit) {

        this.thumbnailHandler = thumbnailHandler

        adapterLogger.trace { "Thumbnail bitmap requested at $positionMs" }

        thumbnailPlayer?.seekTo(positionMs)

    }


    /**
     * TEXT is read live from currentTracks; other types come from the cache kept by
     * handleActiveTrackChanged and setTrackSelectionOverride. TEXT yields NONE when nothing is
     * selected, other types UNKNOWN when nothing is cached.
     */
    override fun activeTrackVariant(type: TrackVariantInfo.Type): TrackVariantInfo {

        if (type == TrackVariantInfo.Type.TEXT) {

            var variant = TrackVariantInfo.NONE

            exoPlayer?.run {

                currentTracks?.let {

                    // No selected, supported text group leaves the variant as NONE
                    try {
                        // first throws NoSuchElementException when no group matches; that is
                        // caught below and the result stays NONE.
                        val textTrack = it.groups.first {
                            it.isSelected && it.isSupported && it.type == type.toExoTrackType()
                        }
                        // Walks to the first track that is both supported and selected. If the
                        // scan runs off the end, the variant stays NONE.
                        var index = 0

                        while (index < textTrack.length && (!textTrack.isTrackSupported(index) ||
                                    !textTrack.isTrackSelected(index))
                        ) {
                            index++
                        }

                        if (index < textTrack.length) {
                            variant = buildTrackVariantInfo(type, textTrack.getTrackFormat(index))
                        }
                    } catch (e: NoSuchElementException) {
                    }
                }
            }

            return variant
        }

        return currentPlayingTracks[type] ?: TrackVariantInfo.UNKNOWN
    }


    /**
     * Lists every format of every renderer of the matching type, including unsupported ones. The
     * set removes equal variants, and an empty array is returned before tracks are mapped.
     */
    override fun availableTrackVariants(type: TrackVariantInfo.Type): Array<TrackVariantInfo> {

        exoTrackSelector.currentMappedTrackInfo?.let { currentMappedTrackInfo ->

            val toExoTrackType = type.toExoTrackType()

            val variants = mutableSetOf<TrackVariantInfo>()

            for (index in 0 until currentMappedTrackInfo.rendererCount) {

                if (toExoTrackType == currentMappedTrackInfo.getRendererType(index)) {

                    val trackGroups = currentMappedTrackInfo.getTrackGroups(index)

                    for (groupIndex in 0 until trackGroups.length) {

                        val trackRendererGroup = trackGroups[groupIndex]

                        for (trackIndex in 0 until trackRendererGroup.length) {
                            variants.add(buildTrackVariantInfo(type, trackRendererGroup.getFormat(trackIndex)))
                        }
                    }
                }
            }
            val array = variants.toTypedArray()
            adapterLogger.trace { "availableVariants $variants" }
            return array
        }
        return arrayOf()
    }


    /**
     * Does nothing without a player. For audio and video, NONE clears the overrides for that type
     * and any other variant is looked up and forced through setTrackSelectionOverride.
     */
    override fun setPreferredTrackVariant(type: TrackVariantInfo.Type, variantInfo: TrackVariantInfo) {

        exoPlayer?.run {

            adapterLogger.trace { "setting track $variantInfo" }

            when (type) {

                TrackVariantInfo.Type.AUDIO -> {
                    if (variantInfo == TrackVariantInfo.NONE) {
                        clearTrackSelectionOverrides(type)
                    } else {
                        setTrackSelectionOverride(type, variantInfo)
                    }
                }
                TrackVariantInfo.Type.VIDEO -> {
                    if (variantInfo == TrackVariantInfo.NONE) {
                        clearTrackSelectionOverrides(type)
                    } else {
                        setTrackSelectionOverride(type, variantInfo)
                    }
                }

                TrackVariantInfo.Type.TEXT -> {

                    // NONE turns text tracks off entirely and records NONE in the cache, so
                    // activeTrackVariant and the cue logic see no active subtitles.
                    if (variantInfo == TrackVariantInfo.NONE) {
                        trackSelectionParameters =
                            trackSelectionParameters.buildUpon().setPreferredTextLanguage(null)
                                .setTrackTypeDisabled(type.toExoTrackType(), true).build()

                        clearTrackSelectionOverrides(type)
                        currentPlayingTracks[type] = TrackVariantInfo.NONE
                        return
                    }

                    // A known language is chosen through the preferred-language parameter and
                    // needs no override. A variant with the unknown language instead allows
                    // undetermined-language tracks and pins the exact track with an override.
                    if (variantInfo.languageCode != TrackVariantInfo.UNKNOWN.languageCode) {
                        trackSelectionParameters =
                            trackSelectionParameters.buildUpon().setPreferredTextLanguage(variantInfo.languageCode)
                                .setTrackTypeDisabled(type.toExoTrackType(), false).build()
                    } else {
                        trackSelectionParameters = trackSelectionParameters.buildUpon()
                            .setSelectUndeterminedTextLanguage(true)
                            .setPreferredTextLanguage(TrackVariantInfo.UNKNOWN.languageCode)
                            .setTrackTypeDisabled(type.toExoTrackType(), false).build()

                        setTrackSelectionOverride(type, variantInfo)
                    }

                }

                // UNKNOWN has no ExoPlayer track type to select, so it is only logged.
                TrackVariantInfo.Type.UNKNOWN -> {
                    adapterLogger.error { "Track selection not supported for this type of track" }
                }
            }
        }
    }

    @Deprecated(
        message = "This method will be removed in a later release.",
        replaceWith = ReplaceWith("playerAdapter.setPreferredPeakBitrateThreshold(maxBitrate: kotlin.Int, minBitrate: kotlin.Int)"),
    )
    /**
     * Sets only the maximum bitrate of the given type and leaves any minimum unchanged; other
     * types are logged and ignored.
     */
    override fun setPreferredPeakBitrateThreshold(type: TrackVariantInfo.Type, peakBitrate: Int) {
        exoPlayer?.let {
            when (type) {
                TrackVariantInfo.Type.AUDIO -> {
                    it.trackSelectionParameters = it.trackSelectionParameters.buildUpon()
                        .setMaxAudioBitrate(peakBitrate).build()
                }

                TrackVariantInfo.Type.VIDEO -> {
                    it.trackSelectionParameters = it.trackSelectionParameters.buildUpon()
                        .setMaxVideoBitrate(peakBitrate).build()
                }

                else -> {
                    adapterLogger.warn { "unsupported track type : $type for bitrate-threshold configuration." }
                }
            }
        }
    }


    /**
     * Collects each distinct sampleMimeType of the matching renderers; formats without one are
     * skipped, and the result is empty before tracks are mapped.
     */
    override fun availableMimeType(type: TrackVariantInfo.Type): Array<String> {
        val mimeTypes = mutableSetOf<String>()
        val mappedTrackInfo = exoTrackSelector.currentMappedTrackInfo
        if (mappedTrackInfo != null) {
            val typeExo = type.toExoTrackType()
            for (rendererIndex in 0 until mappedTrackInfo.rendererCount) {
                if (typeExo == mappedTrackInfo.getRendererType(rendererIndex)) {
                    val trackGroups = mappedTrackInfo.getTrackGroups(rendererIndex)
                    for (trackGroupIndex in 0 until trackGroups.length) {
                        val trackGroup = trackGroups[trackGroupIndex]
                        for (trackIndex in 0 until trackGroup.length) {
                            val format = trackGroup.getFormat(trackIndex)
                            format.sampleMimeType?.let { mimeTypes.add(it) }
                        }
                    }
                }
            }
        }
        return mimeTypes.toTypedArray()
    }


    /**
     * Applies to video only; both bounds are replaced together.
     */
    override fun setPreferredBitrateThresholds(maxBitrate: Int, minBitrate: Int) {
        exoPlayer?.let {
            it.trackSelectionParameters = it.trackSelectionParameters.buildUpon()
                .setMaxVideoBitrate(maxBitrate)
                .setMinVideoBitrate(minBitrate)
                .build()
        }
    }


    /**
     * Reads back the player's current preference lists; null without a player or for types other
     * than audio and video.
     */
    override fun getPreferredMimeTypes(type: TrackVariantInfo.Type): Array<String>? {
        exoPlayer?.let {
            val parameters = it.trackSelectionParameters
            when (type) {
                TrackVariantInfo.Type.AUDIO -> {
                    return parameters.preferredAudioMimeTypes.toTypedArray()
                }

                TrackVariantInfo.Type.VIDEO -> {
                    return parameters.preferredVideoMimeTypes.toTypedArray()
                }

                else -> {}
            }
        }
        return null
    }


    /**
     * Audio overrides are cleared on the builder first. When the first preferred type is a Dolby
     * type and the device is not a TV, the method returns through setDolbyAudioTrackVariant, which
     * pins a concrete track instead of setting MIME preferences.
     */
    override fun setPreferredMimeTypes(type: TrackVariantInfo.Type, preferredMimeTypes: Array<String>) {
        exoPlayer?.let {
            val parametersBuilder = it.trackSelectionParameters.buildUpon()
            when (type) {
                TrackVariantInfo.Type.AUDIO -> {
                    adapterLogger.trace { "Preferred Audio MIME types set to $preferredMimeTypes" }
                    parametersBuilder.clearOverridesOfType(type.toExoTrackType())
                    val selectedMimeType = preferredMimeTypes.firstOrNull()
                    if (selectedMimeType != null && shouldOverrideTrackVariant(selectedMimeType)) {
                        return setDolbyAudioTrackVariant(preferredMimeTypes)
                    }
                    parametersBuilder.setPreferredAudioMimeTypes(*preferredMimeTypes)
                }

                TrackVariantInfo.Type.VIDEO -> {
                    parametersBuilder.setPreferredVideoMimeTypes(*preferredMimeTypes)
                    adapterLogger.trace { "Preferred Video MIME types set to $preferredMimeTypes" }
                }

                else -> {}
            }
            it.trackSelectionParameters = parametersBuilder.build()
        }
    }


    /**
     * Tries the preferred types in order and, for each, scans the variants from last to first, so
     * the last matching variant wins. With variants [eac3 A, eac3-joc B, eac3-joc C] and
     * preferences [eac3-joc, eac3], C is selected and later types are never tried.
     */
    private fun setDolbyAudioTrackVariant(preferredMimeTypes: Array<String>) {
        val trackVariants = availableTrackVariants(TrackVariantInfo.Type.AUDIO)
        var preferredTrackVariant: TrackVariantInfo? = null
        for (mimeType in preferredMimeTypes) {
            for (index in trackVariants.indices.reversed()) {
                val variant = trackVariants[index]
                if (variant.mimeType == mimeType) {
                    preferredTrackVariant = variant
                    break
                }
            }
            if (preferredTrackVariant != null) {
                return setPreferredTrackVariant(TrackVariantInfo.Type.AUDIO, preferredTrackVariant)
            }
        }
        adapterLogger.warn { "No preferred Dolby track found among available variants." }
        return
    }


    /**
     * Selects a preferred Dolby audio track once, on the first track change.
     */
    internal fun onTracksChanged() {
        adapterLogger.trace { "onTracksChanged()" }
        if (isPreferredMimeTypeSetOnPlaybackStart.not()) {
            adapterLogger.trace { "isPreferredMimeTypeSetOnPlaybackStart is false" }
            maybeSelectDolbyAudioTrackOnStart()
            isPreferredMimeTypeSetOnPlaybackStart = true
        }
    }


    /**
     * Falls back to the default list when no preferences were given, so Dolby selection is tried
     * by default on devices that are not TVs.
     */
    private fun maybeSelectDolbyAudioTrackOnStart() {
        adapterLogger.trace { "preferredAudioMimeTypes: $preferredAudioMimeTypes" }
        val audioMimeTypes = preferredAudioMimeTypes ?: defaultPreferredAudioMimeTypes
        val firstMimeType = audioMimeTypes.firstOrNull()
        if (firstMimeType != null && shouldOverrideTrackVariant(firstMimeType)) {
            adapterLogger.trace { "setting dolby audio track variant with ${audioMimeTypes.toList()}" }
            setDolbyAudioTrackVariant(audioMimeTypes)
        }
    }


    /**
     * Only the two E-AC-3 types qualify, and never when getDeviceType reports "androidtv".
     */
    private fun shouldOverrideTrackVariant(mimeType: String): Boolean {
        val isDolbyTrack = mimeType == MimeTypes.AUDIO_E_AC3_JOC || mimeType == MimeTypes.AUDIO_E_AC3
        val isDeviceTypeAndroidTV = getDeviceType() == "androidtv"

        return isDolbyTrack && !isDeviceTypeAndroidTV
    }


    /**
     * Prepare the underlying player for playback
     */
    private fun preparePlayer() {
        // Taken before creation so startup time includes player build and preparation.
        sessionLoadStartTimestampMs = SystemClock.elapsedRealtime()
        try {
            maybeCreatePlayer()
        } catch (ex: Exception) {
            return listener.onError(
                playbackError(521, "Failed to create underlying exoplayer instance: $ex")
            )
        }

        /**
         * Check if a playlist is being handled and if so let the playlist adapter
         * prepare the adapter
         */
        if (isHandlingPlaylist.not()) {
            // Built synchronously on the caller's thread, which also creates the DRM session
            // manager if none exists yet.
            mediaSource = buildMediaSource()
            /** launch preparation in separate scope */
            adaptedPlayerScope.launch {
                // Reads the IMA adapter when the coroutine runs, so setAdsContext called before
                // then still wraps the source in an ads source.
                val exoAdapter = exoPlayerIMAAdapter
                val imaAdsLoader = exoAdapter?.clientSideAdsLoader
                if (exoAdapter != null && imaAdsLoader != null) {
                    mediaSource = mediaSource?.let { source ->
                        // Set the media source to be played and load ads by ima adapter
                        exoAdapter.composeAdsMediaSource(imaAdsLoader, source, adsViewProvider)
                    }
                }

                exoPlayer?.let { exo ->
                    mediaSource?.let { source ->
                        val initialStartTimeMs = playbackProperties.initialStartTimeMs
                        // -1 means no initial position, letting the player choose its default
                        // start, which is the live edge for live streams.
                        if (initialStartTimeMs != -1L) {
                            exo.setMediaSource(source, initialStartTimeMs)
                            adapterLogger.trace { "Starting load from $initialStartTimeMs" }
                        } else {
                            exo.setMediaSource(source)
                        }
                    }
                    // Queue calls on a plain player go through the playlist adapter too.
                    exoPlayerMediaPlaylistAdapter.setPlayerContext(this@ExoPlayerAdapter)
                    // Add ExoPlayer listener
                    exo.addListener(exoPlayerListener)
                    // prepare() runs before playWhenReady is set, and the rendering view is built
                    // afterwards through its own post.
                    exo.prepare()
                    exo.playWhenReady = playbackProperties.autoPlayOnLoad
                    prepareRenderingView()
                    createMediaSession(exo)
                }
            }
        } else {
            // Playlist mode sets no media source here; the playlist adapter supplies the items and
            // playWhenReady comes from maybeCreatePlayer.
            exoPlayer?.let { exo ->
                adaptedPlayerScope.launch {
                    exoPlayerMediaPlaylistAdapter.setPlayerContext(this@ExoPlayerAdapter)
                    exo.addListener(exoPlayerListener)
                    exo.prepare()
                    prepareRenderingView()
                    createMediaSession(exo)
                }
            }
        }
    }


    /**
     * Runs on the main scope and only when a player exists, so EV_PLAYBACK_DISPOSED is sent only
     * in that case. Progress ticks stop first so no tick reaches a released player.
     */
    private fun releasePlayer() {
        adaptedPlayerScope.launch {
            exoPlayer?.let { player ->
                // Stop our event notifier immediately
                stopPlaybackProgressNotifier()
                player.release()
                adapterLogger.trace { "Exoplayer released" }
                player.removeListener(exoPlayerListener)
                exoAnalyticsCollector.release()
                unsetVideoSurface()
                disposeRenderingView()
                // Nulling the field makes later adapter calls no-ops, since they all start from
                // exoPlayer?.
                exoPlayer = null
                thumbnailPlayer?.release()
                thumbnailPlayer = null
                mediaSession?.release()
                exoPlayerIMAAdapter?.disposeAdsContext()
                exoPlayerMediaPlaylistAdapter.dispose()
                listener.onEvent(PlayerAdapter.EV_PLAYBACK_DISPOSED)
            }
        }
    }

    //Start Monitoring in Renderer onStarted
    private fun notifyRendererStarted() {
        // Acts only while the player is playing. Startup time is computed once per adapter: load
        // started at 1000 ms elapsed and render at 3500 ms gives 2500 ms. Each call restarts the
        // current bitrate segment from the meter's estimate.
        exoPlayer?.let { player ->
            if(player.isPlaying) {
                isLiveStream = player.isCurrentMediaItemLive
                val rendererStartedTimestampMs = SystemClock.elapsedRealtime()
                if (sessionStartupMs == -1L) {
                    // calculate startup within exoplayer session
                    sessionStartupMs = rendererStartedTimestampMs - sessionLoadStartTimestampMs
                    streamInformation =
                        streamInformation.copy(startupTimeMs = sessionStartupMs)
                    notifyCurrentStreamInformation()
                }
                currentBitrate = bandwidthMeter.bitrateEstimate
                currentBitrateStartTimestampMs = rendererStartedTimestampMs

                // The else branch also runs when a monitor already exists, so the log line does
                // not mean monitoring is off.
                if (checkLiveStreamMonitoringPreconditions() && behindLiveWindowPositionMonitor == null) {
                    behindLiveWindowPositionMonitor =
                            BehindLiveWindowPositionMonitor(
                                playbackProperties.liveStreamMonitorConfiguration,
                                WeakReference(player)
                            )
                } else {
                    adapterLogger.trace { "Live monitor not applicable" }
                }
                // playback started event
                listener.onEvent(PlayerAdapter.EV_PLAYBACK_RENDER_START)
                startPlaybackProgressNotifier()
                notifyCurrentPlaybackProgress()
            }
        }

    }



    /**
     * Clear all OVERRIDES of a particular track type
     */
    private fun clearTrackSelectionOverrides(type: TrackVariantInfo.Type) {
        // Also turns off undetermined text-language selection, whatever the type being cleared.
        exoPlayer?.let { player ->
            player.trackSelectionParameters = player.trackSelectionParameters.buildUpon()
                .setSelectUndeterminedTextLanguage(false)
                .clearOverridesOfType(type.toExoTrackType()).build()
        }
    }


    /**
     * Set TrackTypeOverride of a particular track type
     */
    private fun setTrackSelectionOverride(
        type: TrackVariantInfo.Type,
        variantInfo: TrackVariantInfo
    ) {
        // A format matches when the renderer handles it, its id equals the variant's, and either
        // the MIME types match (when the variant's MIME is known) or the codecs match (when the
        // variant's codecs are non-blank and known). The first match in a group ends that
        // renderer's search; other renderers of the same type are still searched.
        exoPlayer?.let { player ->
            val isBlankOrUnknownCodecs =
                variantInfo.codecs.isNotBlank() && variantInfo.codecs != TrackVariantInfo.UNKNOWN.codecs
            val isUnknownMimeType = variantInfo.mimeType == TrackVariantInfo.UNKNOWN.mimeType
            exoTrackSelector.currentMappedTrackInfo?.let { trackInfo ->
                val trackExoType = type.toExoTrackType()
                for (rendererIndex in 0 until trackInfo.rendererCount) {
                    val rendererType = trackInfo.getRendererType(rendererIndex)
                    if (trackExoType == rendererType) {
                        val trackGroups = trackInfo.getTrackGroups(rendererIndex)
                        for (groupIndex in 0 until trackGroups.length) {
                            var formatSelectedDone = false
                            val trackGroup = trackGroups[groupIndex]
                            for (formatIndex in 0 until trackGroup.length) {
                                val format = trackGroup.getFormat(formatIndex)
                                val trackSupport =
                                    trackInfo.getTrackSupport(rendererIndex, groupIndex, formatIndex)
                                formatSelectedDone =
                                    C.FORMAT_HANDLED == trackSupport && (variantInfo.id == format.id) &&
                                            ((!isUnknownMimeType && (variantInfo.mimeType == format.sampleMimeType)) ||
                                                    (isBlankOrUnknownCodecs && variantInfo.codecs == format.codecs))
                                if (formatSelectedDone) {
                                    adapterLogger.info { "selecting format $format as override" }
                                    // indexOf finds the first equal format in the group, which is
                                    // the current index unless the group holds duplicates.
                                    val selectedIndex = trackGroups[groupIndex].indexOf(format)
                                    val override = TrackSelectionOverride(
                                        trackGroups[groupIndex], selectedIndex
                                    )
                                    player.trackSelectionParameters =
                                        player.trackSelectionParameters.buildUpon()
                                            .setOverrideForType(override).build()
                                    // Caches the chosen variant so activeTrackVariant reports it
                                    // for audio and video.
                                    currentPlayingTracks[type] = buildTrackVariantInfo(type, trackGroups[groupIndex].getFormat(selectedIndex))
                                    break
                                }
                            }
                            if (formatSelectedDone) {
                                break
                            }
                        }
                    }
                }
            }
        }
    }


    /**
     * Release or enable Audio/Video decoder
     */
    private fun maybeReleaseDecoder(releaseExoDecoder: Boolean) {
        // true disables and false enables every audio and video renderer, which lets the player
        // release or reacquire their decoders. Nothing happens before tracks are mapped.
        exoTrackSelector.currentMappedTrackInfo?.let { trackInfo ->
            for (rendererIndex in 0 until trackInfo.rendererCount) {
                val isVideoTrack = exoPlayer?.getRendererType(rendererIndex) == C.TRACK_TYPE_VIDEO
                val isAudioTrack = exoPlayer?.getRendererType(rendererIndex) == C.TRACK_TYPE_AUDIO
                if (isVideoTrack || isAudioTrack) {
                    exoTrackSelector.setParameters(
                        exoTrackSelector.buildUponParameters().setRendererDisabled(
                            rendererIndex, releaseExoDecoder
                        )
                    )
                }
            }
        }
    }



    /**
     * Forwards playlist transitions so the playlist adapter can track the current item.
     */
    internal fun handleMediaItemTransition(mediaItem: MediaItem?, mediaItemTransitionReason: Int){
        exoPlayerMediaPlaylistAdapter.handleMediaItemTransition(mediaItem, mediaItemTransitionReason)
    }


    /**
     * Stats of the current session only, unlike the combined stats used for StreamInformation.
     */
    fun getPlaybackStats() = exoAnalyticsListener.playbackStats


    /**
     * Create new ExoPlayer instance if current instance is null or the register a component listener.
     * It also attaches the current view to the new/existing exoplayer instance.
     */
    private fun maybeCreatePlayer() {
        // Skipped when a player already exists; onRawPlayerReady is reported in both cases.
        if (exoPlayer == null) {
            // Custom renderers are used when a view or surface is provided for rendering
            val surfaceProvider: DefaultRenderersFactory = if (renderingSurface != null || renderingView != null) CustomRenderersFactory(appContext) else DefaultRenderersFactory(appContext)
            adapterLogger.trace { "Rendered = $surfaceProvider" }
            // Extension renderers are enabled and ordered ahead of the platform decoders.
            surfaceProvider.setExtensionRendererMode(DefaultRenderersFactory.EXTENSION_RENDERER_MODE_ON)

            //DECODER CONFIGURATION

            // Set decoder fallback
            surfaceProvider.setEnableDecoderFallback(decoderConfiguration.enableDecoderFallback)

            // Set async mediacodec mode
            val async =  playbackProperties.asyncCodecProcessing
            // A null setting leaves the library's default queueing mode untouched.
            async?.let {
                adapterLogger.info { "ASYNC MEDIACODEC PROCESSING $async"}
                if(async) {
                    surfaceProvider.forceEnableMediaCodecAsynchronousQueueing()
                } else {
                    surfaceProvider.forceDisableMediaCodecAsynchronousQueueing()
                }
            }

            adapterLogger.trace {"Starting playback with an initial bandwidth estimate: ${bandwidthMeter.bitrateEstimate}"}

            // The analytics listeners are added to the shared collector before it goes to the
            // builder, so stats cover the whole session.
            exoAnalyticsCollector.addListener(exoAnalyticsListener)
            val eventLogger= EventLogger(exoTrackSelector)
            exoAnalyticsCollector.addListener(eventLogger)

            // In preload mode the playlist adapter builds the player from the shared components;
            // otherwise every component is set on the builder here.
            if (!isPlaylistPreloadRequired) {
                // Set media source factory
                val exoPlayerBuilder = ExoPlayer.Builder(appContext)
                    .setMediaSourceFactory(exoMediaSourceFactory)
                    .setRenderersFactory(surfaceProvider)
                    .setTrackSelector(exoTrackSelector)
                    .setLoadControl(exoLoadControl)
                    .setBandwidthMeter(bandwidthMeter)
                    .setLivePlaybackSpeedControl(livePlaybackSpeedControl)
                    .setAnalyticsCollector(exoAnalyticsCollector)

                // Without a supplied looper the player creates its own playback thread.
                playbackLooper?.let { exoPlayerBuilder.setPlaybackLooper(it) }

                // Set audio focus
                val audioAttributes = AudioAttributes.Builder()
                    .setUsage(C.USAGE_MEDIA)
                    .setContentType(C.AUDIO_CONTENT_TYPE_MOVIE)
                    .build()
                // handleAudioFocus decides whether the player requests and reacts to audio focus
                // for media playback.
                exoPlayerBuilder.setAudioAttributes(audioAttributes, playbackProperties.handleAudioFocus)
                // Pauses playback when audio output becomes noisy, such as headphones being
                // unplugged.
                exoPlayerBuilder.setHandleAudioBecomingNoisy(true)
                playbackProperties.preferredSeekForwardIncrementMs?.also {
                    exoPlayerBuilder.setSeekForwardIncrementMs(it)
                }
                playbackProperties.preferredSeekBackIncrementMs?.also {
                    exoPlayerBuilder.setSeekBackIncrementMs(it)
                }

                // The player is configured fully before it is stored in exoPlayer.
                val player = exoPlayerBuilder.build()
                adapterLogger.warn { "Exoplayer created" }
                //adds seek preference
                handleSeekPreference(seekPreference, player)

                // set playback parameters
                player.playbackParameters = PlaybackParameters.DEFAULT

                // Registered both as a player listener and an analytics listener so both callback
                // families reach the same object.
                player.addListener(exoPlayerComponentListener)
                player.addAnalyticsListener(exoPlayerComponentListener)

                //Play as soon as ready if auto play is true
                if (playbackProperties.autoPlayOnLoad) {
                    // Combined with prepare(), playback starts as soon as the player is ready.
                    player.playWhenReady = true
                }

                // handle preferred audio and video mime types
                val trackSelectionParameters = player.trackSelectionParameters.buildUpon()
                preferredAudioMimeTypes?.let {
                    trackSelectionParameters.setPreferredAudioMimeTypes(
                        *it
                    )
                    adapterLogger.trace { "Preferred audio MIME types: ${it.contentToString()}" }
                }
                preferredVideoMimeTypes?.let {
                    trackSelectionParameters.setPreferredVideoMimeTypes(
                        *it
                    )
                    adapterLogger.trace { "Preferred video MIME types: ${it.contentToString()}" }
                }
                // MIME preferences apply only when given; the Dolby override in onTracksChanged
                // can pin a track on top of them.
                player.trackSelectionParameters = trackSelectionParameters.build()

                // Stored before the subtitle and audio language preferences are applied, since
                // those setters act only through exoPlayer.
                exoPlayer = player
            } else {
                // Use provided ExoPlayer builder with minimal configuration
                val exoPlayerBuilder = ExoPlayer.Builder(appContext)
                    .setLivePlaybackSpeedControl(livePlaybackSpeedControl)
                    .setAnalyticsCollector(exoAnalyticsCollector)

                playbackLooper?.let { exoPlayerBuilder.setPlaybackLooper(it) }

                // Set audio focus
                val audioAttributes = AudioAttributes.Builder()
                    .setUsage(C.USAGE_MEDIA)
                    .setContentType(C.AUDIO_CONTENT_TYPE_MOVIE)
                    .build()
                exoPlayerBuilder.setAudioAttributes(audioAttributes, playbackProperties.handleAudioFocus)
                exoPlayerBuilder.setHandleAudioBecomingNoisy(true)
                playbackProperties.preferredSeekForwardIncrementMs?.also {
                    exoPlayerBuilder.setSeekForwardIncrementMs(it)
                }
                playbackProperties.preferredSeekBackIncrementMs?.also {
                    exoPlayerBuilder.setSeekBackIncrementMs(it)
                }

                // The playlist adapter combines the shared components with this minimal builder;
                // the result may be null, and then the setup below is skipped.
                exoPlayer = exoPlayerMediaPlaylistAdapter.buildExoPlayer(
                    bandwidthMeter,
                    exoLoadControl,
                    exoMediaSourceFactory,
                    surfaceProvider,
                    exoTrackSelector,
                    exoPlayerBuilder
                )
                // Same setup as the non-preload branch, applied to the player returned by the
                // playlist adapter.
                exoPlayer?.let { player ->
                    adapterLogger.warn { "Exoplayer created" }
                    handleSeekPreference(seekPreference, player)

                    // set playback parameters
                    player.playbackParameters = PlaybackParameters.DEFAULT

                    player.addListener(exoPlayerComponentListener)
                    player.addAnalyticsListener(exoPlayerComponentListener)

                    //Play as soon as ready if auto play is true
                    if (playbackProperties.autoPlayOnLoad) {
                        player.playWhenReady = true
                    }

                    // handle preferred audio and video mime types
                    val trackSelectionParameters = player.trackSelectionParameters.buildUpon()
                    preferredAudioMimeTypes?.let {
                        trackSelectionParameters.setPreferredAudioMimeTypes(
                            *it
                        )
                        adapterLogger.trace { "Preferred audio MIME types: ${it.contentToString()}" }
                    }
                    preferredVideoMimeTypes?.let {
                        trackSelectionParameters.setPreferredVideoMimeTypes(
                            *it
                        )
                        adapterLogger.trace { "Preferred video MIME types: ${it.contentToString()}" }
                    }
                    player.trackSelectionParameters = trackSelectionParameters.build()
                }
            }

            //Handle preferred subtitle language
            preferredSubtitleLanguage?.let { text ->
                setPreferredSubtitleLanguage(text)
            }
            //Handle preferred audio language
            preferredAudioLanguage?.let { audioLang ->
                setPreferredAudioLanguage(audioLang)
            }
        }
        // Also reported when the player already existed, so the listener may be told more than
        // once.
        listener.onRawPlayerReady()
    }


    /*
    * Provide seek preference to player
    * */
    private fun handleSeekPreference(seekPreference: SeekPreference?, player: ExoPlayer) {
        // A null preference means EXACT seeking, which is also what maybeSeekWithSeekPreference
        // restores.
        seekPreference?.also {
            preferredSeekParameters = it.toExoSeekParameters()
            player.setSeekParameters(preferredSeekParameters)
            adapterLogger.trace { "Using provided SeekPreference"}
        } ?: kotlin.run {
                preferredSeekParameters = SeekParameters.EXACT
                player.setSeekParameters(preferredSeekParameters)
                adapterLogger.trace { "Using Default SeekPreference i.e. seek to exact position"}

            }
    }



    /**
     * Seek once with the given seek preference, then restore the preferred seek parameters.
     */
    private fun maybeSeekWithSeekPreference(seekPositionMs: Long, seekPreference:SeekPreference) {
        // Swaps seek parameters only for this seek. With EXACT as the default and a closest-sync
        // request, the player seeks with closest sync, then EXACT is set again; an equal
        // preference just seeks.
        exoPlayer?.let { player ->
            val newSeekParameters = seekPreference.toExoSeekParameters()
            if (preferredSeekParameters != newSeekParameters) {
                player.setSeekParameters(newSeekParameters)
                adapterLogger.trace { "Seek Preference: $newSeekParameters"}
                maybeSeek(seekPositionMs)
                // reset the provided seek parameters even if its null.
                // this ensures that next seek happens with the initially provided seek parameters.
                player.setSeekParameters(preferredSeekParameters)
            } else {
                maybeSeek(seekPositionMs)
            }
        }
    }

    /**
     * The listener must also implement DRMDelegate or the cast throws ClassCastException. A
     * missing license URL is passed as an empty string.
     */
    internal fun buildDRMSessionManager(logger: Logger = adapterLogger): DefaultDrmSessionManager? = buildDRMSessionManager(
        appContext,
        contentURL,
        drmScheme,
        licenseURL ?: "",
        downloadID,
        listener as DRMDelegate,
        logger = logger,
        listener = listener,
        userAgent = userAgent
    )


    /**
     * The DRM session manager is created on first use and reused by later calls. Source events are
     * posted on the main looper to the component listener.
     */
    internal fun buildMediaSource(logger: Logger = adapterLogger): MediaSource {
        if (drmSessionManager == null) {
            drmSessionManager = buildDRMSessionManager(logger)
        }
        return createDataSource(
            appContext = appContext,
            httpDSFactory = httpDataSourceFactory,
            contentURL = contentURL,
            downloadID = downloadID,
            mediaType = mediaType,
            drmSessionManager = drmSessionManager,
            loadErrorHandlingPolicy = loadErrorHandlingPolicy,
            logger = adapterLogger,
            targetLiveOffsetMs = playbackProperties.preferredTargetLiveOffsetMs,
            minPlaybackSpeed = playbackProperties.preferredMinPlaybackSpeed,
            maxPlaybackSpeed = playbackProperties.preferredMaxPlaybackSpeed,
            minLiveStartPositionMs = playbackProperties.preferredMinLiveStartPosition
        ).apply {
            addEventListener(
                exoUIHandler,
                exoPlayerComponentListener
            )
        }
    }


    /**
     * Does nothing, and sends no SEEK_START, when the current item is not seekable. A raised
     * incremental flag takes priority over the position; the pending flag lets the next READY
     * state send SEEK_END.
     */
    private fun maybeSeek(seekPositionMs: Long) {
        exoPlayer?.takeIf { it.isCurrentMediaItemSeekable }?.also {
            isSeekPending = true
            when {
                isIncrementalSeekForward -> {
                    isIncrementalSeekForward = false
                    it.seekForward()
                }
                isIncrementalSeekBack -> {
                    isIncrementalSeekBack = false
                    it.seekBack()
                }
                else -> it.seekTo(seekPositionMs)
            }
            listener.onEvent(PlayerAdapter.EV_PLAYBACK_SEEK_START)
            adapterLogger.trace { "Start seeking" }
        }
    }


    /**
     * Clamps to the ends of the media. Duration 60000 and position 55000 with a 10000 forward
     * increment leaves 5000 remaining, so it seeks to 60000; position 4000 with a 10000 back
     * increment seeks to 0. A null increment performs no seek.
     */
    private fun maybeIncrementalSeek() {
        exoPlayer?.takeIf { it.isCurrentMediaItemSeekable }?.also {
            isSeekPending = true
            when {
                isIncrementalSeekForward -> {
                    isIncrementalSeekForward = false
                    playbackProperties.preferredSeekForwardIncrementMs?.also { seekForwardIncrementInMs ->
                        if (it.duration - it.currentPosition > seekForwardIncrementInMs) {
                            it.seekForward()
                        } else {
                            it.seekTo(it.duration)
                        }
                    }
                }
                isIncrementalSeekBack -> {
                    isIncrementalSeekBack = false
                    playbackProperties.preferredSeekBackIncrementMs?.also { seekBackIncrementInMs ->
                        if (it.currentPosition > seekBackIncrementInMs) {
                            it.seekBack()
                        } else {
                            it.seekTo(0L)
                        }
                    }
                }
            }
            listener.onEvent(PlayerAdapter.EV_PLAYBACK_SEEK_START)
            adapterLogger.trace { "Start seeking" }
        }
    }




    override val adPlayerViews: List<FrameLayout>?
        get() = adPlayerViewList


    /**
     * Only stores the list for the adPlayerViews getter.
     */
    fun setAdPlayerViews(adPlayerViews: List<FrameLayout>?) {
        this.adPlayerViewList = adPlayerViews
    }


    /**
     * Throws IllegalStateException when the tag URL is null. A new IMA adapter replaces any
     * earlier one.
     */
    override fun setAdsContext(adRequest: AdRequest, adEventListener: AdEventListener, adUIVisibilityPreference: IMAAdUIVisibilityPreference?) {
        if (adRequest.adTagUrl == null){
            throw IllegalStateException("Ad request's tag URL cannot be null")
        }
        exoPlayerIMAAdapter = ExoPlayerIMAAdapter(this).apply {
            setAdsContext(adRequest, adEventListener, adUIVisibilityPreference)
        }
    }


    /**
     * Only stored; preparePlayer passes it on when composing the ads media source.
     */
    fun attachAdViewProvider(adViewProvider: AdViewProvider) {
        adsViewProvider = adViewProvider
    }


    /**
     * Passes ad cue positions to the listener as an auxiliary event.
     */
    internal fun handleCuePoints(adCuePoints: List<Long>) {
        listener.onAuxiliaryEvent(PlayerAdapter.EV_AUX_AD_CUES, adCuePoints)
    }


    /**
     * Runs on each progress tick and does nothing while the timeline is empty. The recovery check
     * runs before contentPosition is overwritten, so it compares this tick's position with the
     * previous one.
     */
    private fun notifyCurrentPlaybackProgress() {
        exoPlayer?.also {
            val currentTimeline = it.currentTimeline
            if (currentTimeline.isEmpty) {

                adapterLogger.trace { "Timeline is empty" }
                return@also
            }

            checkPlaybackRecovery(it.currentPosition)

            // The only place the volatile ad flag is refreshed.
            adPlaying = it.isPlayingAd
            if (adPlaying) {
                exoPlayerIMAAdapter?.notifyCurrentAdPlaybackProgress()
            }

            // Kept for recovery, which seeks back to the last reported position after a VOD error.
            contentPosition = it.currentPosition
            val duration = it.duration
            val currentTimeInEpoch = getCurrentTimeInEpoch()
            listener.onEvent(
                PlayerAdapter.EV_PLAYBACK_RENDER_PROGRESS,
                contentPosition,
                duration,
                currentTimeInEpoch
            )

            // The monitor checks are throttled to their own interval even though this runs every
            // tick.
            startMonitoringBehindLiveWindowPlayerPosition()
        }
    }


    /**
     * The listener receives the values taken from the combined stats; PlaybackSessionStats may
     * then replace the stored copy, and a null result keeps it.
     */
    private fun notifyCurrentStreamInformation() {
        streamInformation = streamInformation.copy(
            totalStallTimeMs = exoAnalyticsListener.combinedPlaybackStats.totalRebufferTimeMs,
            totalPlayTimeMs = exoAnalyticsListener.combinedPlaybackStats.totalPlayTimeMs,
            totalPausedTimeMs = exoAnalyticsListener.combinedPlaybackStats.totalPausedTimeMs,
            totalWaitTimeMs = exoAnalyticsListener.combinedPlaybackStats.totalWaitTimeMs,
            totalSeekTimeMs = exoAnalyticsListener.combinedPlaybackStats.totalSeekTimeMs
        )
        listener.onAuxiliaryEvent(PlayerAdapter.EV_AUX_STREAM_INFO_CHANGED, streamInformation)
        streamInformation = PlaybackSessionStats().getUpdatedStreamInfo(streamInformation)?: streamInformation
    }


    /**
     * C.TIME_UNSET unless the item is live and dynamic. Otherwise the window's wall-clock time
     * minus the live offset: 10,000,000 with an offset of 8,000 gives 9,992,000; an unset offset
     * leaves the window time unchanged.
     */
    private fun getCurrentTimeInEpoch(): Long {
        var currentTimeInEpoch: Long = C.TIME_UNSET
        exoPlayer?.also {
            val window = Timeline.Window()
            val windowIndex = it.currentMediaItemIndex
            val timeWindow = it.currentTimeline.getWindow(windowIndex, window)
            if (isInLiveOrRestartMode()) {
                val liveOffset = it.currentLiveOffset
                currentTimeInEpoch = if (liveOffset != C.TIME_UNSET) {
                    timeWindow.currentUnixTimeMs - liveOffset
                } else {
                    timeWindow.currentUnixTimeMs
                }
            }
        }
        return currentTimeInEpoch
    }


    /**
     * Requires both live and dynamic, so a finished live window that is no longer dynamic counts
     * as neither.
     */
    private fun isInLiveOrRestartMode(): Boolean {
        return exoPlayer?.isCurrentMediaItemLive == true && exoPlayer?.isCurrentMediaItemDynamic == true
    }


    /**
     * Each tick while content plays, a stored seek runs first, otherwise any raised incremental
     * seek. A stored position of 0 counts as none, so a seek to 0 made during an ad is dropped.
     */
    private fun notifyCurrentPlaybackType() {
        exoPlayer?.also {
            if (it.isPlayingAd) {
                adapterLogger.trace { "Playing Ads" }
                logAdTypeInfo()
                listener.onAuxiliaryEvent(PlayerAdapter.EV_PLAYBACK_TYPE_AD)
            } else {
                if (deferredSeekPositionMs > 0L) {
                    val seekPositionMs = deferredSeekPositionMs
                    deferredSeekPositionMs = 0L
                    maybeSeek(seekPositionMs)
                } else if (isIncrementalSeekForward || isIncrementalSeekBack) {
                    maybeIncrementalSeek()
                }
                adapterLogger.trace { "Playing Content" }
                listener.onAuxiliaryEvent(PlayerAdapter.EV_PLAYBACK_TYPE_CONTENT)
            }
        }
    }


    /**
     * Ad group time 0 means pre-roll, C.TIME_END_OF_SOURCE post-roll, anything else mid-roll.
     * Logging is skipped while the duration is unset.
     */
    private fun logAdTypeInfo() {
        exoPlayer?.also {
            if (it.duration != C.TIME_UNSET) {
                val adGroupIndex = it.currentAdGroupIndex
                val adGroupTimeUs: Long = it.currentTimeline.getPeriod(it.currentPeriodIndex, Timeline.Period()).getAdGroupTimeUs(
                    adGroupIndex
                )
                val adType = when (adGroupTimeUs) {
                    0L -> "PRE-ROLL"
                    C.TIME_END_OF_SOURCE -> "POST-ROLL"
                    else -> "MID-ROLL"
                }
                val currentAdIndexInAdGroup = it.currentAdIndexInAdGroup

                val adDuration = it.duration

                adapterLogger.trace { "Currently playing $adType ad at ad break index $currentAdIndexInAdGroup in ad break with index $adGroupIndex with duration $adDuration" }
            }
        }
    }


    /**
     * Removing first guarantees only one chain of the repeating runnable is queued even after
     * repeated render starts.
     */
    @Synchronized
    private fun startPlaybackProgressNotifier() {
        stopPlaybackProgressNotifier()
        exoUIHandler.post(playbackProgressNotifier)
    }


    @Synchronized
    private fun stopPlaybackProgressNotifier() {
        exoUIHandler.removeCallbacks(playbackProgressNotifier)
    }

     /**
      * Posted to the main looper because it inflates and attaches views; it therefore runs after
      * the preparation code that called it.
      */
     private fun prepareRenderingView(){
        exoUIHandler.post(Runnable {
            // The parent supplies layout params, but attachToRoot false leaves the frame detached
            // until the listener places it.
            exoRenderingFrame = LayoutInflater.from(appContext).inflate(R.layout.exo_rendering_view, exoRenderingFrameParent, false) as FrameLayout
            // The non-null assertion throws if the layout lacks the expected frame id.
            aspectRatioFrameLayout = exoRenderingFrame?.findViewById<AspectRatioFrameLayout>(R.id.exo_rendering_frame)!!

            aspectRatioFrameLayout?.also { frameLayout ->
                exoSubtitleView =  SubtitleView(appContext)
                exoSubtitleView!!.also {
                    exoCaptionSettingsSelector.setSubtitleView(it)
                }

                // Applied only when params were stored earlier; otherwise the inflated params
                // stay.
                if (exoRenderingFrameLayoutParams != null)
                    frameLayout.layoutParams = exoRenderingFrameLayoutParams

                frameLayout.setBackgroundColor(Color.BLACK)

                when {
                     // An app-supplied view is used ahead of a supplied surface.
                     renderingView != null || renderingSurface != null -> {
                         if (renderingView != null) {
                             adapterLogger.trace { "Using the view that the application supplied for rendering video" }
                             exoRenderingView = renderingView
                             // A view can have only one parent, so it is removed from its current
                             // one before being added to the aspect frame.
                             if (renderingView!!.parent != null) {
                                 (exoRenderingView?.parent as ViewGroup).removeView(renderingView)
                             }
                             setVideoRenderingView(renderingView!!)
                         } else {
                             renderingSurface?.also {
                                 adapterLogger.trace { "Using the surface that the application supplied for rendering video" }
                                 exoRenderingSurface = it
                                 // Attaches the app's surface to the player right away.
                                 setVideoSurface()
                             }
                         }
                     }
                     else -> {
                         // The adapter's own SurfaceView reports surface lifecycle to the
                         // component listener and sits at index 0, behind anything added later.
                         adapterLogger.trace { "Creating own surface for rendering video" }
                         exoRenderingView = SurfaceView(appContext)
                         (exoRenderingView as SurfaceView).holder
                             .addCallback(exoPlayerComponentListener)
                         exoRenderingView?.tag = VIDEO_SURFACE_TAG
                         frameLayout.addView(exoRenderingView, 0)
                     }
                 }

                 // The subtitle view goes to index 1 of the root frame, above the aspect frame at
                 // index 0.
                 exoRenderingFrame?.addView(exoSubtitleView, SECOND_POSITION_IN_LAYOUT)

                 // The listener gets the frame only after the video view and subtitle view are in
                 // place.
                 listener.onPlayerViewAvailable(exoRenderingFrame!!)
                 adapterLogger.trace { "Playback properties: $playbackProperties" }
            }
        })
    }


    /**
     * Posted to the main looper. It detaches the rendering view, removes surface callbacks
     * according to its type, and drops the frame reference.
     */
    private fun disposeRenderingView() {
        exoUIHandler.post(Runnable {
            exoRenderingFrame?.removeView(exoRenderingView)
            exoRenderingView?.also {
                when (it) {
                    is SurfaceView -> {
                        it.holder.removeCallback(exoPlayerComponentListener)
                    }
                    is TextureView -> {
                        it.surfaceTextureListener = null
                    }
                }
                exoRenderingView = null
            }
            exoRenderingSurface?.also {surface ->
                exoPlayer?.clearVideoSurface(surface)
                exoRenderingSurface = null
            }
            exoRenderingFrame = null
        })
    }


  /**
   * Created once by createMediaSession and released by releasePlayer.
   */
  override var mediaSession: MediaSession? = null


  /**
   * SurfaceHolder is tested first. A SurfaceView or TextureView is attached now only if its
   * surface already exists; otherwise the registered callback covers the surface appearing later.
   * Other view types report error 520 yet are still added to the frame.
   */
  private fun setVideoRenderingView(view: View) {
    when (view) {
      is SurfaceHolder -> {
        setVideoSurfaceHolder()
      }
      is SurfaceView -> {
        if (view.holder.surface.isValid) {
          setVideoSurfaceView()
        }
        view.holder.addCallback(exoPlayerComponentListener)
      }
      is TextureView -> {
        if (view.isAvailable) {
          setVideoTextureView()
        }
        view.surfaceTextureListener = exoPlayerComponentListener
      }
      else -> {
        listener.onError(
          playbackError(
            520,
            "Invalid surface provided for rendering. Only SurfaceView, SurfaceHolder and TextureView are supported for playback.",
          ),
        )
      }
    }

    // Index 0 keeps the video behind any other children of the aspect frame.
    aspectRatioFrameLayout?.addView(exoRenderingView, 0)
  }


  /**
   * Each set and unset helper below acts only when the player allows COMMAND_SET_VIDEO_SURFACE and
   * logs an error otherwise. Casting a rendering view of another type throws ClassCastException.
   */
  internal fun setVideoSurfaceView() {
    exoRenderingView?.let {
      adapterLogger.info { "surface = $it" }
      exoPlayer?.let { player ->
        if (player.isCommandAvailable(Player.COMMAND_SET_VIDEO_SURFACE)) {
          player.setVideoSurfaceView(it as SurfaceView)
          adapterLogger.info { "successfully set surface view" }
        } else {
          adapterLogger.error { "set surface view command not available" }
        }
      }
    }
  }


  /**
   * Passing null detaches the SurfaceView from the player.
   */
  internal fun unsetVideoSurfaceView() {
    exoRenderingView?.let {
      adapterLogger.info { "surface = $it" }
      exoPlayer?.let { player ->
        if (player.isCommandAvailable(Player.COMMAND_SET_VIDEO_SURFACE)) {
          player.setVideoSurfaceView(null)
          adapterLogger.info { "successfully unset surface view" }
        } else {
          adapterLogger.error { "unset surface view command not available" }
        }
      }
    }
  }


  /**
   * Relies on the rendering view also implementing SurfaceHolder, which setVideoRenderingView
   * checks before calling this.
   */
  private fun setVideoSurfaceHolder() {
    exoRenderingView?.let {
      adapterLogger.info { "surface = $it" }
      exoPlayer?.let { player ->
        if (player.isCommandAvailable(Player.COMMAND_SET_VIDEO_SURFACE)) {
          player.setVideoSurfaceHolder(it as SurfaceHolder)
          adapterLogger.info { "successfully set surface holder" }
        } else {
          adapterLogger.error { "unset surface holder command not available" }
        }
      }
    }
  }


  /**
   * Attaches the TextureView; setVideoRenderingView calls it right away only when the texture is
   * already available.
   */
  internal fun setVideoTextureView() {
    exoRenderingView?.let {
      adapterLogger.info { "surface = $it" }
      exoPlayer?.let { player ->
        if (player.isCommandAvailable(Player.COMMAND_SET_VIDEO_SURFACE)) {
          player.setVideoTextureView(it as TextureView)
          adapterLogger.info { "successfully set texture view" }
        } else {
          adapterLogger.error { "set texture view command not available" }
        }
      }
    }
  }


  /**
   * Passing null detaches the TextureView from the player.
   */
  internal fun unsetVideoTextureView() {
    exoRenderingView?.let {
      adapterLogger.info { "surface = $it" }
      exoPlayer?.let { player ->
        if (player.isCommandAvailable(Player.COMMAND_SET_VIDEO_SURFACE)) {
          player.setVideoTextureView(null)
          adapterLogger.info { "successfully unset texture view" }
        } else {
          adapterLogger.error { "unset texture view command not available" }
        }
      }
    }
  }


  /**
   * Works from the app-supplied surface, not a view; does nothing when none was given.
   */
  private fun setVideoSurface() {
    exoRenderingSurface?.let {
      adapterLogger.info { "surface = $it" }
      exoPlayer?.let { player ->
        if (player.isCommandAvailable(Player.COMMAND_SET_VIDEO_SURFACE)) {
          player.setVideoSurface(it)
          adapterLogger.info { "successfully set surface" }
        } else {
          adapterLogger.error { "set surface command not available" }
        }
      }
    }
  }


  /**
   * Clears the stored surface even when the command is unavailable, so a second call does nothing.
   */
  private fun unsetVideoSurface() {
    exoRenderingSurface?.let {
      adapterLogger.info { "surface = $it" }
      exoPlayer?.let { player ->
        if (player.isCommandAvailable(Player.COMMAND_SET_VIDEO_SURFACE)) {
          player.setVideoSurface(null)
          adapterLogger.info { "successfully unset surface" }
        } else {
          adapterLogger.error { "unset surface command not available" }
        }
      }

      exoRenderingSurface = null
    }
  }


  /**
   * When an override applies, each cue is rebuilt with line and position unset so the subtitle
   * view places it by default; size, anchors, alignment, text size, shear, bitmap and text are
   * copied. Otherwise the cues are passed unchanged.
   */
  internal fun onCues(cues: MutableList<Cue>) {
    adapterLogger.trace { "Active text type is of : ${activeTrackVariant(TrackVariantInfo.Type.TEXT).mimeType}" }
    if (shouldOverrideCues(cues)) {
      val parsedSubs = mutableListOf<Cue>()
      cues.forEach { cue ->
        val modifiedSub = Cue.Builder()
          .setLine(Cue.DIMEN_UNSET.toFloat(), cue.verticalType)
          .setPosition(Cue.DIMEN_UNSET.toFloat())
          .setBitmapHeight(cue.bitmapHeight)
          .setLineAnchor(cue.lineAnchor)
          .setMultiRowAlignment(cue.multiRowAlignment)
          .setTextSize(cue.textSize, cue.textSizeType)
          .setPositionAnchor(cue.positionAnchor)
          .setShearDegrees(cue.shearDegrees)
          .setSize(cue.size)
          .setTextAlignment(cue.textAlignment)
          .setVerticalType(cue.verticalType)
          .apply {
            cue.bitmap?.let {
              setBitmap(it)
            }
          }
          .apply {
            cue.text?.let {
              setText(it)
            }
          }
          .build()
        parsedSubs.add(modifiedSub)
      }

      exoSubtitleView?.setCues(parsedSubs)
    } else {
      exoSubtitleView?.setCues(cues)
    }
  }


  /**
   * Any margin of 0 or more forces the override. For WebVTT it is true only when the first cue's
   * line is -1: lines [-1, 5] give true, [5, -1] and an empty list give false.
   */
  private fun shouldOverrideCues(cues: MutableList<Cue>): Boolean {
    val isWebVTT = activeTrackVariant(TrackVariantInfo.Type.TEXT).mimeType == MimeTypes.TEXT_VTT
    return if (subtitleBottomMarginPosition >= 0) {
      true
    } else if (isWebVTT) {
      cues.takeWhile { it.line == -1f }.isNotEmpty()
    } else {
      false
    }
  }


  /**
   * Positions, buffer and duration helpers return 0 when no player exists.
   */
  internal fun getCurrentPlayerPosition(): Long {
    return exoPlayer?.contentPosition ?: 0
  }


  internal fun getBufferedPosition(): Long = exoPlayer?.contentBufferedPosition ?: 0


  internal fun getBufferedPercentage(): Int = exoPlayer?.bufferedPercentage ?: 0


  internal fun getContentDuration(): Long = exoPlayer?.contentDuration ?: 0L


  /**
   * Skipped when configured out. The session is built once on the main scope, and its id carries
   * the current time so each session gets a distinct id.
   */
  private fun createMediaSession(player: ExoPlayer) {
    if (excludeMediaSession) {
      adapterLogger.trace { "MediaSession instance is not created based on player's configuration" }
      return
    }
    adaptedPlayerScope.launch {
      if (mediaSession == null) {
        mediaSession = MediaSession.Builder(appContext, player)
          .setId("$MEDIA_SESSION_TAG_ID:${System.currentTimeMillis()}")
          .setCallback(ExoPlayerMediaSessionCallback(this@ExoPlayerAdapter))
          .build()
        // Lets the player listener know whether media-session playback actions were configured.
        exoPlayerListener.supportMediaSessionPlaybackActions = playbackProperties.mediaSessionPlaybackActions.isNotEmpty()
      }
    }
  }


  /**
   * Each action is mapped to a player command; actions with no command are logged and left out.
   */
  internal fun getSupportedPlayerCommands(playbackActions: Array<Long>): Player.Commands {
    val playerCommandsBuilder = Player.Commands.Builder()
    playbackActions.forEach {
      val command = it.playbackActionToPlayerCommand()
      if (command != Player.COMMAND_INVALID) {
        playerCommandsBuilder.add(command)
      } else {
        adapterLogger.error {
          "Action $it is not supported by QuickPlay Player yet."
        }
      }
    }

    return playerCommandsBuilder.build()
  }


  /**
   * BUFFERING_END is sent for every state other than buffering, including IDLE and ENDED without
   * an earlier start. READY records the resolution, prepares thumbnails, ends a pending seek and
   * checks render start, in that order.
   */
  internal fun handleExoPlaybackStateChanged(playbackState: Int) {
    adapterLogger.trace { "Exoplayer state $playbackState" }
    when (playbackState) {
      ExoPlayer.STATE_IDLE -> {
        // During recovery the idle caused by re-preparing is not reported.
        if (!isPlayerInErrorRecoveryFlow) {
          listener.onEvent(PlayerAdapter.EV_PLAYBACK_IDLE)
        } else {
          adapterLogger.trace { "Player is retrying" }
        }
      }

      ExoPlayer.STATE_BUFFERING -> {
        listener.onEvent(PlayerAdapter.EV_PLAYBACK_BUFFERING_START)
        val bufferTimeoutMs = playbackProperties.preferredBufferTimeoutMs
        // The timeout watch runs only when a buffer timeout is configured.
        if (bufferTimeoutMs != null) {
          startWatchingBufferTimeout(bufferTimeoutMs)
        }
      }

      ExoPlayer.STATE_READY -> {
        exoPlayer?.let { player ->
          player.videoFormat?.let { videoFormat ->
            streamInformation = streamInformation.copy(
              videoResolution = VideoResolution(
                videoFormat.width,
                videoFormat.height,
              ),
            )
          }
        }

        maybeBuildAndPrepareThumbnailPlayer()

        listener.onEvent(PlayerAdapter.EV_PLAYBACK_READY)

        // Pairs with the SEEK_START sent by the seek helpers, so SEEK_END is sent once per pending
        // seek.
        if (isSeekPending) {
          isSeekPending = false
          listener.onEvent(PlayerAdapter.EV_PLAYBACK_SEEK_END)
        }

        notifyRendererStarted()
      }

      ExoPlayer.STATE_ENDED -> {
        listener.onEvent(PlayerAdapter.EV_PLAYBACK_RENDER_ENDED)
      }
    }

    if (playbackState != ExoPlayer.STATE_BUFFERING) {
      listener.onEvent(PlayerAdapter.EV_PLAYBACK_BUFFERING_END)
      stopWatchingBufferTimeout()
    }
  }


  /**
   * The timer is kept in a top-level variable, which every adapter instance in the process shares.
   */
  private fun startWatchingBufferTimeout(bufferTimeoutMs: Long) {
    bufferTimeoutWatch = ExoPlayerBufferTimeoutWatch(bufferTimeoutMs, this).start()
  }


  /**
   * Cancels only when a timeout is configured, matching when one was started.
   */
  private fun stopWatchingBufferTimeout() {
    val bufferTimeoutMs = playbackProperties.preferredBufferTimeoutMs
    if (bufferTimeoutMs != null) {
      adapterLogger.trace { "Cancel TimerBuffering on Buffering State" }
      bufferTimeoutWatch?.cancel()
    }
  }


  /**
   * Retries while the error is recoverable and attempts remain. With a limit of 3, errors one to
   * three start recovery and the fourth is reported.
   */
  internal fun handleExoPlayerError(exception: ExoPlaybackException) {
    val error = exception.toError(appContext)

    if (exception.isRecoverable(error) &&
      currentErrorCount < playbackProperties.preferredMaxPlaybackRecoveryRetryCount
    ) {
      currentErrorCount++
      playbackRecoveryStarted(error)
    } else {
      maybeThrowError(error)
    }
  }


  /**
   * Same retry rule; the Widevine flag is passed so the error mapping can take the DRM scheme into
   * account.
   */
  internal fun handleExoPlayerError(exception: PlaybackException) {
    val isWidevine = drmScheme == DRMScheme.WIDEVINE

    val error = exception.toError(appContext, isWidevine)

    if (exception.isRecoverable(error) &&
      currentErrorCount < playbackProperties.preferredMaxPlaybackRecoveryRetryCount
    ) {
      currentErrorCount++
      playbackRecoveryStarted(error)
    } else {
      maybeThrowError(error)
    }
  }


  /**
   * A live stream gets its media source set again. Both seeks launch coroutines, so the seek is
   * queued and runs after prepare() below.
   */
  private fun playbackRecoveryStarted(error: Error) {
    exoPlayer?.let { exoPlayer ->
      adapterLogger.trace { "Player recovery started" }
      isPlayerInErrorRecoveryFlow = true
      listener.onPlaybackRecoveryFlowStarted(error)
      if (isLive) {
        mediaSource?.let {
          exoPlayer.setMediaSource(it)
        }
      }
      maybeSeekAfterPlaybackRecovered()
      exoPlayer.prepare()
    }
  }


  /**
   * Clears the recovery flag and tells the listener recovery is over.
   */
  private fun playbackRecoveryEnded() {
    adapterLogger.trace { "Player recovery ended" }
    isPlayerInErrorRecoveryFlow = false
    listener.onPlaybackRecoveryFlowEnded()
  }


  /**
   * Live content returns to the live edge; VOD returns to the position recorded by the last
   * progress tick.
   */
  private fun maybeSeekAfterPlaybackRecovered() {
    if (isLive) {
      seekToLiveEdge()
    } else {
      seek(contentPosition)
    }
  }


  /**
   * An open recovery flow is ended first, so the listener sees recovery end before the error.
   */
  private fun maybeThrowError(error: Error) {
    if (isPlayerInErrorRecoveryFlow) {
      playbackRecoveryEnded()
    }
    listener.onError(error)
  }


  /**
   * When suppression ends while the player is ready and playing, render start is sent again so the
   * listener knows output resumed.
   */
  internal fun handleSuppressionReasonChanged(suppressionReason: Int) {
    when (suppressionReason) {
      Player.PLAYBACK_SUPPRESSION_REASON_TRANSIENT_AUDIO_FOCUS_LOSS -> {
        adapterLogger.info { "Transient Audio Focus Loss" }
      }

      Player.PLAYBACK_SUPPRESSION_REASON_NONE -> {
        exoPlayer?.let { player ->
          if (player.playbackState == ExoPlayer.STATE_READY && player.isPlaying) {
            listener.onEvent(PlayerAdapter.EV_PLAYBACK_RENDER_START)
          }
        }
      }
    }
  }


  /**
   * Recovery counts as done once the position differs from the previous tick's, meaning playback
   * is advancing again.
   */
  private fun checkPlaybackRecovery(currentPosition: Long) {
    if (isPlayerInErrorRecoveryFlow && contentPosition != currentPosition) {
      playbackRecoveryEnded()
    }
  }


  /**
   * Only logs that a seek was processed.
   */
  internal fun handleSeekProcessed() {
    adapterLogger.trace { "seek processed" }
  }

    /**
     * Closes the current bitrate segment, then averages all segments weighted by time: 2,000,000
     * and 4,000,000 bps for 3,600,000 ms each over 7,200,000 ms give 3,000,000. Four stalls in
     * 7,200,000 ms (2 h) give a rate of 2 per hour; 72,000 ms stalled gives a ratio of 0.01.
     */
    internal fun handlePlaybackStatsReady(playbackStats: PlaybackStats) {
        val playDurationInHours = playbackStats.totalPlayTimeMs.toDouble() / HR_TO_MS_CONVERSION_FACTOR

        currentBitrate = bandwidthMeter.bitrateEstimate
        val currentTimeStamp = SystemClock.elapsedRealtime()
        val currentBitrateInfo =
            Pair(currentBitrate, (currentTimeStamp - currentBitrateStartTimestampMs))
        bitrateSwitches.add(currentBitrateInfo)

        // Time-weighted average of all bitrates played in this session
        val averageBitrate = bitrateSwitches.fold(0.0) { acc, (bitrate, playTime) ->
            acc + (bitrate * (playTime.toDouble() / playbackStats.totalPlayTimeMs.toDouble()))
        }
        var rebufferRate = 0.0
        var rebufferRatio = 0.0
        // Both stall figures stay 0 when there were no stalls.
        if (playbackStats.totalRebufferCount > 0) {
            rebufferRate =
                playbackStats.totalRebufferCount.toDouble() / playDurationInHours
            rebufferRatio =
                playbackStats.totalRebufferTimeMs.toDouble() / playbackStats.totalPlayTimeMs.toDouble()
        }
        val information = streamInformation.copy(
            startupTimeMs = sessionStartupMs,
            timeWeightedIndicatedBitRate = averageBitrate,
            stallRate = rebufferRate,
            stallWaitRatio = rebufferRatio,
            totalStallTimeMs = exoAnalyticsListener.combinedPlaybackStats.totalRebufferTimeMs,
            numberOfStalls = exoAnalyticsListener.combinedPlaybackStats.totalRebufferCount,
            videoFrameProcessingOffsetAverage = exoPlayer?.getVideoFrameProcessingOffsetAverage() ?: -1L,
            droppedToKeyframeCount = exoPlayer?.getDroppedToKeyframeCount() ?: -1,
            totalPausedTimeMs = exoAnalyticsListener.combinedPlaybackStats.totalPausedTimeMs,
            totalPlayTimeMs = exoAnalyticsListener.combinedPlaybackStats.totalPlayTimeMs,
            totalWaitTimeMs = exoAnalyticsListener.combinedPlaybackStats.totalWaitTimeMs,
            totalSeekTimeMs = exoAnalyticsListener.combinedPlaybackStats.totalSeekTimeMs
        )
        listener.onAuxiliaryEvent(
            PlayerAdapter.EV_AUX_STREAM_INFO_CHANGED,
            information
        )
        // The listener receives the computed values; the stored copy may then be replaced by
        // PlaybackSessionStats' result.
        streamInformation = PlaybackSessionStats().getUpdatedStreamInfo(information) ?: information
    }


    /**
     * Keeps the cache read by activeTrackVariant for non-text types.
     */
    internal fun handleActiveTrackChanged(newlySelectedTrackVariantInfo: TrackVariantInfo) {
        currentPlayingTracks[newlySelectedTrackVariantInfo.type] = newlySelectedTrackVariantInfo
    }


    /**
     * Ignored until render start has set a bitrate. A switch closes the old segment: 2,000,000 bps
     * started at 10,000 ms and switched at 14,000 ms stores (2,000,000, 4,000) and starts a new
     * segment at 14,000.
     */
    internal fun handleVideoBitrateChanged(bitrate: Long) {
        if (currentBitrate == 0L) {
            return
        }

        val currentTimeStamp = SystemClock.elapsedRealtime()
        val currentBitrateInfo =
            Pair(currentBitrate, (currentTimeStamp - currentBitrateStartTimestampMs))
        bitrateSwitches.add(currentBitrateInfo)

        currentBitrate = bitrate
        currentBitrateStartTimestampMs = currentTimeStamp
    }


    /**
     * Unknown layout modes map to FIT.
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
     * FIT and any other mode map to the fit layout mode.
     */
    private fun ResizeMode.toExoResizeMode(): Int {
        return when (this) {
            ResizeMode.FILL -> AspectRatioFrameLayout.RESIZE_MODE_FILL
            ResizeMode.ZOOM -> AspectRatioFrameLayout.RESIZE_MODE_ZOOM
            else -> AspectRatioFrameLayout.RESIZE_MODE_FIT
        }
    }


    /**
     * Monitoring needs the property switched on, a live item and a dynamic timeline.
     */
    private fun checkLiveStreamMonitoringPreconditions(): Boolean {
        return playbackProperties.monitorLiveStream &&
            isLive &&
            (exoPlayer?.isCurrentMediaItemDynamic ?: false)
    }


    /**
     * Runs at most once per configured interval, measured from the monitor's last check, however
     * often progress ticks.
     */
    private fun startMonitoringBehindLiveWindowPlayerPosition() {
        behindLiveWindowPositionMonitor?.run {
            val lastMonitoringTimeStampMs = SystemClock.elapsedRealtime()
            val monitoringTimeIntervalMs = playbackProperties.liveStreamMonitorConfiguration.monitoringTimeIntervalMs

            if ((lastMonitoringTimeStampMs - monitoringStartTimeStampMs) >= monitoringTimeIntervalMs) {
                monitoringStartTimeStampMs = lastMonitoringTimeStampMs
                checkMonitoringConditionsAndRestoreLiveWindowPositionIfRequired()
            }
        }
    }


    /**
     * A live offset at or past the window length means playback fell out of the window. With a
     * 120,000 ms window and a 125,000 ms offset it jumps to the default position.
     */
    private fun restoreLivePositionIfRequired(window: Timeline.Window) {
        exoPlayer?.run {
            if (isCurrentMediaItemSeekable && (currentLiveOffset >= window.durationMs)) {
                adapterLogger.trace { "Maximum offset reached. Seeking to default position." }
                seekToDefaultPosition()
            }
        }
    }


    /**
     * The first play only records the window. After a pause it corrects a drifted live position,
     * refreshes the window and clears the paused flag; a play without an earlier pause changes
     * nothing.
     */
    private fun handleLiveResume(player: ExoPlayer) {
        val latestWindow = latestWindow
        if (latestWindow != null) {
            if (isPlaybackPaused) {
                if (isPlayerInLivePlaybackMode(player, latestWindow)) {
                    restoreLivePositionIfRequired(latestWindow)
                }
                this.latestWindow = getLatestWindow(player)
                isPlaybackPaused = false
            }
        } else {
            this.latestWindow = getLatestWindow(player)
        }
    }


    /**
     * Holds the handler and adapter weakly so a queued tick does not keep a disposed adapter
     * alive. Each run reports progress, then playback type, then stream info, and reposts itself
     * until removed or the handler is gone.
     */
    private class ExoProgressNotifier(
        handler: Handler,
        player: ExoPlayerAdapter,
        private val updateIntervalInMillis: Long
    ) : Runnable {
        private val weakHandler = WeakReference(handler)
        private val weakPlayer = WeakReference(player)

        override fun run() {
            weakPlayer.get()?.notifyCurrentPlaybackProgress()
            weakPlayer.get()?.notifyCurrentPlaybackType()
            weakPlayer.get()?.notifyCurrentStreamInformation()
            weakHandler.get()
                ?.postDelayed(this, updateIntervalInMillis)
        }
    }


    /**
     * -1 when no player exists.
     */
    internal fun getVideoFrameProcessingOffsetAverage(): Long {
        return exoPlayer?.getVideoFrameProcessingOffsetAverage() ?: -1L
    }


    /**
     * -1 when no player exists.
     */
    internal fun getDroppedToKeyframeCount(): Int {
        return exoPlayer?.getDroppedToKeyframeCount() ?: -1
    }


    /**
     * Does nothing until setAdsContext has created the IMA adapter.
     */
    override fun replaceAdTagParameters(adTagParameters: Map<String, String>) {
        exoPlayerIMAAdapter?.replaceAdTagParameters(adTagParameters)
    }




    /**
     * Stored both on its own and inside streamInformation, so the next stream info event carries
     * it.
     */
    fun updateStreamStartUpTimeData(data: StreamStartUpTimeData) {
        this.streamStartUpTimeData = data
        streamInformation =
            streamInformation.copy(streamStartUpTimeData = data)
    }


    /**
     * Does nothing without a player, which is why maybeCreatePlayer applies the constructor
     * language only after the player exists.
     */
    override fun setPreferredAudioLanguage(languageCode: String) {
        exoPlayer?.run {
            val newParameters = trackSelectionParameters.buildUpon()
                .setPreferredAudioLanguage(languageCode)
                .build()

            trackSelectionParameters = newParameters
        }
    }


    /**
     * Also does nothing without a player; text tracks disabled by a NONE selection stay disabled.
     */
    override fun setPreferredSubtitleLanguage(languageCode: String) {
        exoPlayer?.run {
            val newParameters = trackSelectionParameters.buildUpon()
                .setPreferredTextLanguage(languageCode)
                .build()

            trackSelectionParameters = newParameters
        }
    }


    /**
     * Languages of every audio format in the current tracks, selected or not. The set keeps
     * first-seen order and drops duplicates, and formats without a language are skipped.
     */
    override fun getAvailableAudioLanguages(): List<String> {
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


    /**
     * Same collection for text tracks.
     */
    override fun getAvailableSubtitleLanguages(): List<String> {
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
     * This and the following playlist operations pass straight to the playlist adapter, which was
     * given this adapter as its player context during preparation.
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


    override fun getAllMediaPlaylistItems(): List<MediaPlaylistItem>? {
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


    /**
     * Goes through the playlist adapter, so unlike seek() it has no ad deferral or seek preference
     * handling here.
     */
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

/**
 * Prefix of the media session id; the creation time is appended after a colon.
 */
private const val MEDIA_SESSION_TAG_ID = "EXO_ADAPTER_MEDIA_SESSION"

/**
 * Exclusive lower bound: setPlaybackRate ignores any rate not above it.
 */
private const val MIN_PLAYBACK_RATE = 0.0f
private const val MAX_PLAYBACK_RATE = 1.0f
/**
 * Seconds a getter waits for the main-thread read before returning its default.
 */
private const val THREAD_SYNC_TIMEOUT = 5L
private const val BASE_MEDIA_SESSION_ID = "EXO_ADAPTER_MEDIA_SESSION"
/**
 * Milliseconds in one hour, used to turn play time into hours for the stall rate.
 */
private const val HR_TO_MS_CONVERSION_FACTOR = 3600000L
private const val DEFAULT_TIMER_INTERVAL_MS = 1000L
/**
 * Child index of the subtitle view in the rendering frame, above the video at index 0.
 */
private const val SECOND_POSITION_IN_LAYOUT = 1
/**
 * Tag set on the SurfaceView the adapter creates for itself.
 */
private const val VIDEO_SURFACE_TAG = "QPVideoRenderingSurface"
internal const val EXO_ADAPTER_TAG = "EXO_ADAPTER"

/**
 * Built on first access and then shared; it tags lines with the adapter tag and prefixes call-site
 * details.
 */
internal val defaultAdapterLogger: Logger by lazy {
    FoundationFactory.defaultPlatformFactory().loggerWith {
        tag(EXO_ADAPTER_TAG)
        prefixCallSiteInfo(true)
        maxVerboseLevel(Logger.DEFAULT_LOGGER_LEVEL)
    }
}

/**
 * Top-level, so every adapter in the process starts and cancels the same timer reference.
 */
internal var bufferTimeoutWatch: CountDownTimer? = null
