package com.ixletor.vstb7.player.internal.exo

import android.content.Context
import android.graphics.Color
import android.os.Handler
import android.view.LayoutInflater
import android.view.Surface
import android.view.SurfaceView
import android.view.TextureView
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout

import androidx.media3.common.AdViewProvider
import androidx.media3.common.C
import androidx.media3.common.Timeline
import androidx.media3.datasource.HttpDataSource
import androidx.media3.exoplayer.ExoPlayer
import androidx.media3.exoplayer.analytics.PlaybackStatsListener
import androidx.media3.exoplayer.drm.DefaultDrmSessionManager
import androidx.media3.exoplayer.source.MediaSource
import androidx.media3.exoplayer.upstream.LoadErrorHandlingPolicy
import androidx.media3.ui.AspectRatioFrameLayout
import androidx.media3.ui.SubtitleView
import com.ixletor.vstb7.logging.Logger
import com.ixletor.vstb7.player.MediaPlaylistControllable
import com.ixletor.vstb7.player.PlayerAdapter
import com.ixletor.vstb7.player.R
import com.ixletor.vstb7.player.ad.AdEventListener
import com.ixletor.vstb7.player.ad.AdRequest
import com.ixletor.vstb7.player.ad.IMAAdUIVisibilityPreference
import com.ixletor.vstb7.player.drm.DRMDelegate
import com.ixletor.vstb7.player.info.playback.StreamInformation
import com.ixletor.vstb7.player.internal.PlaybackSessionStats
import com.ixletor.vstb7.player.internal.exo.ima.ExoPlayerIMAAdapter
import com.ixletor.vstb7.player.internal.exo.text.ExoCaptionSettingsSelector
import com.ixletor.vstb7.player.internal.exo.util.buildDRMSessionManager
import com.ixletor.vstb7.player.internal.exo.util.createDataSource
import com.ixletor.vstb7.player.model.DRMScheme
import com.ixletor.vstb7.player.model.MediaType

internal class ExoPlayerAdapter : PlayerAdapter, MediaPlaylistControllable {
    private lateinit var appContext: Context
    private lateinit var adapterLogger: Logger
    private lateinit var userAgent: String
    private var adsViewProvider: AdViewProvider? = null
    private lateinit var mediaType: MediaType
    private lateinit var contentURL: String
    private var licenseURL: String? = null
    private lateinit var drmScheme: DRMScheme
    private lateinit var downloadID: String
    private lateinit var listener: PlayerAdapter.Listener
    private lateinit var exoRenderingFrameParent: FrameLayout

    @Volatile
    private var isPlayingAd: Boolean = false
    private var adPlayerViews: List<FrameLayout>? = null
    private var exoPlayerIMAAdapter: ExoPlayerIMAAdapter? = null
    private lateinit var exoUIHandler: Handler
    private var deferredSeekPositionMs: Long = 0L
    private var exoRenderingFrameLayoutParams: ViewGroup.LayoutParams? = null
    private var isSeekPending: Boolean = false
    private var isIncrementalSeekForward: Boolean = false
    private var isIncrementalSeekBack: Boolean = false
    private var renderingView: View? = null
    private var renderingSurface: Surface? = null
    private var exoPlayer: ExoPlayer? = null
    private lateinit var exoPlayerComponentListener: ExoPlayerComponentListener
    private var exoRenderingFrame: FrameLayout? = null
    private var exoSubtitleView: SubtitleView? = null
    private var exoRenderingView: View? = null
    private var exoRenderingSurface: Surface? = null
    private var aspectRatioFrameLayout: AspectRatioFrameLayout? = null
    private lateinit var exoAnalyticsListener: PlaybackStatsListener
    private lateinit var streamInformation: StreamInformation
    private lateinit var playbackProgressNotifier: Runnable
    private lateinit var exoCaptionSettingsSelector: ExoCaptionSettingsSelector
    private var loadErrorHandlingPolicy: LoadErrorHandlingPolicy? = null
    private var drmSessionManager: DefaultDrmSessionManager? = null
    private var httpDataSourceFactory: HttpDataSource.Factory? = null
    private var contentPosition: Long = 0L

    /**
     * A null license URL is passed on as an empty string. The listener must also implement
     * DRMDelegate, or the cast throws ClassCastException.
     */
    internal fun buildDRMSessionManager(logger: Logger = adapterLogger): DefaultDrmSessionManager = buildDRMSessionManager(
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
     * The DRM session manager is built once, on the first call, and reused by every later media
     * source. The logger argument is used only for that first build.
     */
    internal fun buildMediaSource(logger: Logger = adapterLogger): MediaSource {
        if (drmSessionManager == null) {
            drmSessionManager = buildDRMSessionManager(logger)
        }
        return createDataSource(
            appContext = appContext,
            httpDataSourceFactory = httpDataSourceFactory,
            mediaUrl = contentURL,
            downloadID = downloadID,
            mediaType = mediaType,
            drmSessionManager = drmSessionManager,
            loadErrorHandlingPolicy = loadErrorHandlingPolicy,
            logger = adapterLogger,
            preferredTargetLiveOffsetInMs = playbackProperties.preferredTargetLiveOffsetMs,
            preferredMinPlaybackSpeed = playbackProperties.preferredMinPlaybackSpeed,
            preferredMaxPlaybackSpeed = playbackProperties.preferredMaxPlaybackSpeed,
            preferredMinLiveStartPosition = playbackProperties.preferredMinLiveStartPosition
        ).apply {
            // Media source events are delivered on the UI handler to the shared component
            // listener.
            addEventListener(
                exoUIHandler,
                exoPlayerComponentListener
            )
        }
    }

    /**
     * Incremental flags take priority over the absolute position. Nothing happens, and no event is
     * sent, when the current item is not seekable.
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
            listener.onEvent(108)
            adapterLogger.trace { "Start seeking" }
        }
    }

    /**
     * Each flag is cleared before seeking, so one request gives exactly one seek. Near either end
     * the seek is clamped: with 10,000 ms left and a 15,000 ms forward increment, it seeks to the
     * duration instead. With 4,000 ms played and a 10,000 ms back increment, it seeks to 0.
     */
    private fun maybeIncrementalSeek() {
        exoPlayer?.takeIf { it.isCurrentMediaItemSeekable }?.also {
            isSeekPending = true
            when {
                isIncrementalSeekForward -> {
                    isIncrementalSeekForward = false
                    // If no forward increment is configured, no seek is issued here. The pending
                    // flag and event 108 below still go out.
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
            listener.onEvent(108)
            adapterLogger.trace { "Start seeking" }
        }
    }

    override fun getAdPlayerViews(): List<FrameLayout>? = adPlayerViews

    fun setAdPlayerViews(adPlayerViews: List<FrameLayout>?) {
        this.adPlayerViews = adPlayerViews
    }

    /**
     * A null ad tag URL is rejected with IllegalStateException before any IMA adapter is created.
     * Each call replaces the previous adapter.
     */
    override fun setAdsContext(adRequest: AdRequest, adEventListener: AdEventListener, adUIVisibilityPreference: IMAAdUIVisibilityPreference?) {
        if (adRequest.adTagUrl == null){
            throw IllegalStateException("Ad request's tag URL cannot be null")
        }
        exoPlayerIMAAdapter = ExoPlayerIMAAdapter(this).apply {
            setAdsContext(adRequest, adEventListener, adUIVisibilityPreference)
        }
    }

    fun attachAdViewProvider(adViewProvider: AdViewProvider) {
        adsViewProvider = adViewProvider
    }

    internal fun handleCuePoints(adCuePoints: List<Long>) {
        listener.onAuxiliaryEvent(209, adCuePoints)
    }

    private fun notifyCurrentPlaybackProgress() {
        exoPlayer?.also {
            val currentTimeline = it.currentTimeline
            // An empty timeline has no position or window, so nothing is reported until media is
            // loaded.
            if (currentTimeline.isEmpty) {

                adapterLogger.trace { "Timeline is empty" }
                return@also
            }

            checkPlaybackRecovery(it.currentPosition)

            // This flag is refreshed on every tick before ad progress is forwarded. Ad progress is
            // sent only while an ad is actually playing.
            isPlayingAd = it.isPlayingAd
            if (isPlayingAd) {
                exoPlayerIMAAdapter?.notifyCurrentAdPlaybackProgress()
            }

            contentPosition = it.currentPosition
            val duration = it.duration
            val currentTimeInEpoch = getCurrentTimeInEpoch()
            listener.onEvent(
                104,
                contentPosition,
                duration,
                currentTimeInEpoch
            )

            startMonitoringBehindLiveWindowPlayerPosition()
        }
    }

    private fun notifyCurrentStreamInformation() {
        // The cumulative stats are copied in before event 206 is emitted. Afterwards the info is
        // passed through PlaybackSessionStats, and the previous value is kept if that returns
        // null.
        streamInformation = streamInformation.copy(
            totalRebufferTimeMs = exoAnalyticsListener.combinedPlaybackStats.totalRebufferTimeMs,
            totalPlayTimeMs = exoAnalyticsListener.combinedPlaybackStats.totalPlayTimeMs,
            totalPausedTimeMs = exoAnalyticsListener.combinedPlaybackStats.totalPausedTimeMs,
            totalWaitTimeMs = exoAnalyticsListener.combinedPlaybackStats.totalWaitTimeMs,
            totalSeekTimeMs = exoAnalyticsListener.combinedPlaybackStats.totalSeekTimeMs
        )
        listener.onAuxiliaryEvent(206, streamInformation)
        streamInformation = PlaybackSessionStats().getUpdatedStreamInfo(streamInformation)?: streamInformation
    }

    /**
     * Returns C.TIME_UNSET unless the item is both live and dynamic. The live offset is subtracted
     * to get wall-clock time at the playhead. For example, 1,000,000 ms window time minus a 30,000
     * ms offset gives 970,000 ms.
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
     * Both conditions are required; a live but non-dynamic item does not count.
     */
    private fun isInLiveOrRestartMode(): Boolean {
        return exoPlayer?.isCurrentMediaItemLive == true && exoPlayer?.isCurrentMediaItemDynamic == true
    }

    private fun notifyCurrentPlaybackType() {
        exoPlayer?.also {
            if (it.isPlayingAd) {
                adapterLogger.trace { "Playing Ads" }
                logAdTypeInfo()
                listener.onAuxiliaryEvent(111)
            } else {
                // A deferred seek is applied only once content, not an ad, is playing. It is
                // zeroed before maybeSeek so a re-entrant call cannot repeat it. Because zero
                // means "none", a deferred seek to position 0 cannot be expressed here.
                if (deferredSeekPositionMs > 0L) {
                    val seekPositionMs = deferredSeekPositionMs
                    deferredSeekPositionMs = 0L
                    maybeSeek(seekPositionMs)
                } else if (isIncrementalSeekForward || isIncrementalSeekBack) {
                    maybeIncrementalSeek()
                }
                adapterLogger.trace { "Playing Content" }
                listener.onAuxiliaryEvent(111)
            }
        }
    }

    private fun logAdTypeInfo() {
        exoPlayer?.also {
            // Nothing is logged while the ad's duration is still unknown.
            if (it.duration != C.TIME_UNSET) {
                val adGroupIndex = it.currentAdGroupIndex
                val adGroupTimeUs: Long = it.currentTimeline.getPeriod(it.currentPeriodIndex, Timeline.Period()).getAdGroupTimeUs(
                    adGroupIndex
                )
                // An ad group at time 0 is a pre-roll. C.TIME_END_OF_SOURCE marks a post-roll, and
                // any other position is a mid-roll.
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

    @Synchronized
    private fun startPlaybackProgressNotifier() {
        // Pending callbacks are removed first, so at most one notifier is queued however often
        // this is called.
        stopPlaybackProgressNotifier()
        exoUIHandler.post(playbackProgressNotifier)
    }

    @Synchronized
    private fun stopPlaybackProgressNotifier() {
        exoUIHandler.removeCallbacks(playbackProgressNotifier)
    }

     private fun prepareRenderingView(){
        // The view hierarchy is built on the handler's thread rather than the caller's.
        exoUIHandler.post(Runnable {
            exoRenderingFrame = LayoutInflater.from(appContext).inflate(R.layout.exo_rendering_view, exoRenderingFrameParent, false) as FrameLayout
            aspectRatioFrameLayout = exoRenderingFrame?.findViewById<AspectRatioFrameLayout>(R.id.exo_rendering_frame)!!

            aspectRatioFrameLayout?.also { frameLayout ->
                exoSubtitleView =  SubtitleView(appContext)
                exoSubtitleView!!.also {
                    exoCaptionSettingsSelector.setSubtitleView(it)
                }

                // Layout params set before the frame was inflated are applied here.
                if (exoRenderingFrameLayoutParams != null)
                    frameLayout.layoutParams = exoRenderingFrameLayoutParams

                frameLayout.setBackgroundColor(Color.BLACK)

                when {
                     // An app-supplied view takes precedence over an app-supplied surface. Only
                     // when neither is given is an internal SurfaceView created.
                     renderingView != null || renderingSurface != null -> {
                         if (renderingView != null) {
                             adapterLogger.trace { "Using the view that the application supplied for rendering video" }
                             exoRenderingView = renderingView
                             // An Android view can have only one parent, so an app-supplied view
                             // is detached from its old parent before it is attached here.
                             if (renderingView!!.parent != null) {
                                 (exoRenderingView?.parent as ViewGroup).removeView(renderingView)
                             }
                             setVideoRenderingView(renderingView!!)
                         } else {
                             renderingSurface?.also {
                                 adapterLogger.trace { "Using the surface that the application supplied for rendering video" }
                                 exoRenderingSurface = it
                                 setVideoSurface()
                             }
                         }
                     }
                     else -> {
                         adapterLogger.trace { "Creating own surface for rendering video" }
                         exoRenderingView = SurfaceView(appContext)
                         (exoRenderingView as SurfaceView).holder
                             .addCallback(exoPlayerComponentListener)
                         exoRenderingView?.tag = "QPVideoRenderingSurface"
                         // Index 0 puts the video at the bottom of the frame.
                         frameLayout.addView(exoRenderingView, 0)
                     }
                 }

                 // Index 1 draws the subtitles above the video view.
                 exoRenderingFrame?.addView(exoSubtitleView, 1)

                 listener.onPlayerViewAvailable(exoRenderingFrame!!)
                 adapterLogger.trace { "Playback properties: $playbackProperties" }
            }
        })
    }

    private fun disposeRenderingView() {
        // Runs on the handler's thread, in step with prepareRenderingView.
        exoUIHandler.post(Runnable {
            exoRenderingFrame?.removeView(exoRenderingView)
            exoRenderingView?.also {
                when (it) {
                    is SurfaceView -> {
                        // The component listener is detached so a discarded view stops delivering
                        // surface callbacks.
                        it.holder.removeCallback(exoPlayerComponentListener)
                    }
                    is TextureView -> {
                        it.surfaceTextureListener = null
                    }
                }
                exoRenderingView = null
            }
            // Only the surface the app supplied is cleared from the player, and then it is
            // forgotten.
            exoRenderingSurface?.also {surface ->
                exoPlayer?.clearVideoSurface(surface)
                exoRenderingSurface = null
            }
            exoRenderingFrame = null
        })
    }

}
