package com.ixletor.vstb7.player.internal.exo

import android.content.Context
import android.graphics.Bitmap
import android.os.Handler
import android.os.Looper
import android.view.Surface
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout

import androidx.annotation.OptIn
import androidx.media3.common.AdViewProvider
import androidx.media3.common.C
import androidx.media3.common.MediaMetadata
import androidx.media3.common.Timeline
import androidx.media3.common.util.Clock
import androidx.media3.common.util.UnstableApi
import androidx.media3.datasource.DefaultDataSource
import androidx.media3.datasource.HttpDataSource
import androidx.media3.exoplayer.DefaultLivePlaybackSpeedControl
import androidx.media3.exoplayer.DefaultLoadControl
import androidx.media3.exoplayer.ExoPlayer
import androidx.media3.exoplayer.SeekParameters
import androidx.media3.exoplayer.analytics.DefaultAnalyticsCollector
import androidx.media3.exoplayer.analytics.PlaybackStatsListener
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
import androidx.media3.session.MediaSession
import androidx.media3.ui.AspectRatioFrameLayout
import androidx.media3.ui.SubtitleView
import com.ixletor.vstb7.logging.Logger
import com.ixletor.vstb7.player.MediaPlaylistControllable
import com.ixletor.vstb7.player.NetworkStack
import com.ixletor.vstb7.player.PlayerAdapter
import com.ixletor.vstb7.player.PlaylistPreloadConfiguration
import com.ixletor.vstb7.player.info.playback.StreamInformation
import com.ixletor.vstb7.player.info.playback.StreamStartUpTimeData
import com.ixletor.vstb7.player.internal.exo.analytics.ExoPlaybackStatsListener
import com.ixletor.vstb7.player.internal.exo.ima.ExoPlayerIMAAdapter
import com.ixletor.vstb7.player.internal.exo.live.BehindLiveWindowPositionMonitor
import com.ixletor.vstb7.player.internal.exo.playlist.ExoPlayerMediaPlaylistAdapter
import com.ixletor.vstb7.player.internal.exo.text.ExoCaptionSettingsSelector
import com.ixletor.vstb7.player.internal.exo.util.createHttpDataSourceFactory
import com.ixletor.vstb7.player.model.DRMScheme
import com.ixletor.vstb7.player.model.DecoderConfiguration
import com.ixletor.vstb7.player.model.MediaType
import com.ixletor.vstb7.player.model.PlaybackProperties
import com.ixletor.vstb7.player.model.SeekPreference
import com.ixletor.vstb7.player.model.TrackVariantInfo
import java.util.concurrent.TimeUnit

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch

/**
 * This class adapts ExoPlayer to PlayerAdapter and MediaPlaylistControllable. Construction only
 * builds the load, network, DRM, bandwidth and track-selection configuration, and exoPlayer stays
 * null.
 */
@OptIn(UnstableApi::class)
internal class ExoPlayerAdapter(
    private val playbackLooper: Looper?,
    private val contentURL: String,
    private val mediaType: MediaType,
    private val licenseURL: String?,
    private val drmScheme: DRMScheme,
    private val downloadID: String,
    private val appContext: Context,
    private val userAgent: String?,
    private var playbackProperties: PlaybackProperties,
    private val listener: PlayerAdapter.Listener,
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
    private var repeatPlaybackOnStreamEnd: Boolean,
    private val exoPlayerMediaPlaylistAdapter: ExoPlayerMediaPlaylistAdapter,
    private val decoderConfiguration: DecoderConfiguration,
    private val adapterLogger: Logger,
    private val excludeMediaSession: Boolean,
    private val preloadConfiguration: PlaylistPreloadConfiguration?,
) : PlayerAdapter, MediaPlaylistControllable {

    /**
     * DEFAULT is exact seeking, so a seek lands on the requested position instead of a nearby sync
     * point.
     */
    private var preferredSeekParameters: SeekParameters = SeekParameters.DEFAULT

    private var isPlaylistPreloadRequired: Boolean = false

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
    private var latestWindow: Timeline.Window? = null

    private var mediaSession: MediaSession? = null


    private var isIncrementalSeekForward: Boolean = false
    private var isIncrementalSeekBack: Boolean = false

    /*
    Current position of the player.
     */
    private var contentPosition: Long = 0L

    private var streamId: String? = null
    private var mediaSource: MediaSource? = null


    private var adPlayerViews: List<FrameLayout>? = null

    private var adsViewProvider: AdViewProvider? = null

    private var aspectRatioFrameLayout: AspectRatioFrameLayout? = null

    /**
     * This is volatile so that a write on one thread is seen by reads on other threads.
     */
    @Volatile
    private var isPlayingAd = false

    /**
     * Whether the preferred mime type has already been applied since playback start.
     */
    private var isPreferredMimeTypeSetOnPlaybackStart: Boolean = false

    private var isLiveStream: Boolean = false
    private var isPlaybackPaused: Boolean = false
    private var isPlayerInErrorRecoveryFlow: Boolean = false

    private var currentBitrate: Long = 0L
    private var currentBitrateStartTimestampMs: Long = 0L
    private var sessionLoadStartTimestampMs: Long = 0L

    /*
    Contains information about current stream/video such as avg bitrate, buffered duration, etc
     */
    private var streamInformation: StreamInformation = StreamInformation()


    private var exoLoadControl: DefaultLoadControl
    private var loadErrorHandlingPolicy: LoadErrorHandlingPolicy

    /*
    Handler bound to the main looper.
     */
    private val exoUIHandler: Handler = Handler(Looper.getMainLooper())

    /**
     * With a SupervisorJob, one failed coroutine does not cancel the scope, so later launches
     * still run.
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
     * This notifier reposts itself on the main-thread handler at a 1000 ms interval.
     */
    private val playbackProgressNotifier: Runnable =
        ExoProgressNotifier(exoUIHandler, this, TimeUnit.SECONDS.toMillis(1L))

    private var exoRenderingFrameLayoutParams: ViewGroup.LayoutParams? = null
    /**
     * This parent is created eagerly from the application context, so it exists even when no
     * rendering view is supplied.
     */
    private var exoRenderingFrameParent: FrameLayout = FrameLayout(appContext)
    private var exoRenderingFrame: FrameLayout? = null

    private var exoRenderingSurface: Surface? = null

    private var exoRenderingView: View? = null

    private var exoSubtitleView: SubtitleView? = null

    private var streamStartUpTimeData = StreamStartUpTimeData()
    private var exoCaptionSettingsSelector = ExoCaptionSettingsSelector()

    var isAppInForeground: Boolean = true


    private var currentErrorCount: Int = 0

    private var livePlaybackSpeedControl: DefaultLivePlaybackSpeedControl
    private var exoMediaSourceFactory: DefaultMediaSourceFactory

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
    private val bandwidthMeter: DefaultBandwidthMeter

    /*
    IMA ads adapter for the player.
     */
    private var exoPlayerIMAAdapter: ExoPlayerIMAAdapter? = null

    /**
     * This is used when no preferred audio MIME types are given. The order puts "audio/eac3-joc"
     * ahead of "audio/eac3".
     */
    private val defaultPreferredAudioMimeTypes: Array<String> = arrayOf("audio/eac3-joc", "audio/eac3")

    /**
     * Default trackSelector with given trackSelection param.
     */
    private val exoTrackSelector: DefaultTrackSelector

    private var bitrateSwitches: MutableList<Pair<Long, Long>> = mutableListOf()

    /**
     * Scope for launching player work on the main dispatcher.
     */
    internal fun getAdaptedPlayerScope() = adaptedPlayerScope

    /**
     * Receives decoded images from the player.
     */
    private val imageOutput = object : ImageOutput {
        override fun onImageAvailable(presentationTimeUs: Long, bitmap: Bitmap) {
            // Running on the main dispatcher means the handler runs on the main thread, whichever
            // thread the renderer calls from. The handler is read when the coroutine runs, so one
            // cleared in the meantime is not invoked.
            getAdaptedPlayerScope().launch {
                adapterLogger.verbose { "Image available at $presentationTimeUs us" }
                thumbnailHandler?.invoke(bitmap)
            }
        }

        override fun onDisabled() {
            getAdaptedPlayerScope().launch {
                adapterLogger.verbose { "Image output disabled" }
            }
        }
    }

    init {

        // Both flags are computed once here and do not follow later changes to the playlist
        // adapter.
        if (exoPlayerMediaPlaylistAdapter.mediaPlaylistItems != null)
            isHandlingPlaylist = true

        if (exoPlayerMediaPlaylistAdapter.preloadConfiguration != null) {
            isPlaylistPreloadRequired = true
        }

        val playerLoadControlBuilder = DefaultLoadControl.Builder()

        // The builder rejects inconsistent durations: the initial and after-rebuffer values must
        // not exceed the minimum, and the minimum must not exceed the maximum. With LENGTH_UNSET,
        // the byte target is derived from the selected tracks. Since time does not take priority,
        // loading stops at that byte target even if less than the minimum duration is buffered.
        // The allocator trims its memory on reset.
        exoLoadControl = playerLoadControlBuilder
            .setAllocator(DefaultAllocator(true, C.DEFAULT_BUFFER_SEGMENT_SIZE))
            .setBufferDurationsMs(
                getPlaybackProperties().preferredMinBufferDurationMs,
                getPlaybackProperties().preferredMaxBufferDurationMs,
                getPlaybackProperties().preferredInitialBufferDurationMs,
                getPlaybackProperties().preferredBufferDurationAfterRebufferMs
            ).setBackBuffer(
                getPlaybackProperties().preferredBackBufferDurationMs,
                getPlaybackProperties().preferredRetainBackBufferFromKeyframe
            ).setTargetBufferBytes(C.LENGTH_UNSET)
            .setPrioritizeTimeOverSizeThresholds(false)
            .build()

        // This sets the minimum number of retries for a failed load before the error is reported.
        loadErrorHandlingPolicy =
            DefaultLoadErrorHandlingPolicy(getPlaybackProperties().preferredMinLoadableRetryCount)

        // The DRM license requests and the media loads below both use this factory, so the user
        // agent, custom headers and timeouts apply to both. It must therefore be built before the
        // DRM provider and the media source factory.
        httpDataSourceFactory = createHttpDataSourceFactory(
            context = appContext,
            networkStack = networkStack,
            connectTimeoutMs =  getPlaybackProperties().preferredConnectTimeoutMs,
            readTimeoutMs = getPlaybackProperties().preferredReadTimeoutMs,
            userAgent = userAgent,
            customHeaders = customHeaders,
        )

        // The fallback speeds apply only when the media defines none of its own. After each
        // rebuffer, the target live offset grows by the given increment.
        livePlaybackSpeedControl =
            DefaultLivePlaybackSpeedControl.Builder().setFallbackMaxPlaybackSpeed(getPlaybackProperties().preferredFallbackMaxPlaybackSpeed)
                .setFallbackMinPlaybackSpeed(getPlaybackProperties().preferredFallbackMinPlaybackSpeed)
                .setTargetLiveOffsetIncrementOnRebufferMs(getPlaybackProperties().preferredTargetLiveOffsetIncrementOnRebufferMs)
                .build()

        // Create DRM session manager provider.
        val drmSessionManagerProvider: DefaultDrmSessionManagerProvider =
            DefaultDrmSessionManagerProvider()
                .apply {
                    setDrmHttpDataSourceFactory(httpDataSourceFactory)
                }

        // Create media source factory.
        val dataSourceFactory: DefaultDataSource.Factory =
            DefaultDataSource.Factory(appContext, httpDataSourceFactory)
        // The DefaultDataSource factory wraps the HTTP factory. Local file, asset and content URIs
        // are read directly, and only http(s) URIs go through the HTTP factory.
        exoMediaSourceFactory = DefaultMediaSourceFactory(appContext)
            .setDataSourceFactory(dataSourceFactory)
            .setDrmSessionManagerProvider(drmSessionManagerProvider)

        bandwidthMeter = DefaultBandwidthMeter.Builder(appContext)
            .apply {
                // The initial estimate is overridden only when set. Otherwise the meter uses its
                // own default for the current network type.
                getPlaybackProperties().preferredInitialNetworkBandwidth?.let { initialNetworkBandwidth ->
                    setInitialBitrateEstimate(initialNetworkBandwidth)
                }
            }
            .build()

        // Track selection factory for adaptive bitrate streaming
        val trackSelectionFactory: AdaptiveTrackSelection.Factory = AdaptiveTrackSelection.Factory(
            getPlaybackProperties().preferredMinDurationForQualityIncreaseMs?.toInt() ?: 10000,
            getPlaybackProperties().preferredMaxDurationForQualityDecreaseMs?.toInt() ?: 25000,
            getPlaybackProperties().preferredMinDurationToRetainAfterDiscardMs?.toInt() ?: 25000,
            getPlaybackProperties().preferredBandwidthFraction?.toFloat() ?: 0.7F,
            getPlaybackProperties().preferredBufferedFractionToLiveEdgeForQualityIncrease?.toFloat() ?: 0.75F,
            Clock.DEFAULT
        )

        adapterLogger.info{ "TUNNELING MODE ${getPlaybackProperties().tunnelingMode}" }
        // Tunneling takes effect only if the device supports it for the selected audio and video
        // formats.
        val trackSelectorParametersBuilder: DefaultTrackSelector.Parameters.Builder = DefaultTrackSelector.Parameters.Builder()
            .setTunnelingEnabled(
                getPlaybackProperties().tunnelingMode
            )
            .apply {
                // The maximum and minimum bitrates are set only when provided. Otherwise the
                // selector keeps its default unbounded range.
                getPlaybackProperties().preferredMaxBitrate?.let { preferredMaxBitrate ->
                    setMaxVideoBitrate(preferredMaxBitrate)
                }
                getPlaybackProperties().preferredMinBitrate?.let { preferredMinBitrate ->
                    setMinVideoBitrate(preferredMinBitrate)
                }
            }

        // When properties are null, trackSelectionFactory falls back to 10 s to raise quality, 25
        // s to lower it, 25 s retained after a discard, and fractions of 0.7 and 0.75. With a
        // 5,000 kbps estimate and a fraction of 0.7, only variants up to 3,500 kbps qualify.
        exoTrackSelector = DefaultTrackSelector(
            appContext,
            trackSelectionFactory
        )
            .apply {
                // The builder starts from library defaults, so only tunneling and the optional
                // bitrate bounds differ from them.
                setParameters(trackSelectorParametersBuilder.build())
            }
    }

    /**
     * Init reads every setting through this getter, so the built components keep the values
     * present at construction even if playbackProperties is later replaced.
     */
    override fun getPlaybackProperties(): PlaybackProperties {
        return playbackProperties
    }

}
