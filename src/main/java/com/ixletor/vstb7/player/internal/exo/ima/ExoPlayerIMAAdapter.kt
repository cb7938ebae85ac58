/*
 * Connects the IMA ads SDK to the ExoPlayer-based adapter, for both client-side ad insertion and
 * server-side ad insertion (SSAI). setAdsContext or setPlaylistAdsContext decides between the two
 * from the ad tag URL scheme and builds the client-side loader. prepareAdsLoadingAndRendering and
 * composeAdsMediaSource then inflate the ad views, register the loaders on the adapter's shared
 * media source factory, and wrap or replace the content source. IMA events and errors arrive
 * through onAdEvent and onAdError, which update the shared ad-break and ad state and forward them
 * to the adapter listener and the app's ad event listener. Pre-roll timestamps feed the adapter's
 * stream startup data, and disposeAdsContext releases the loaders and views.
 */
package com.ixletor.vstb7.player.internal.exo.ima

import android.net.Uri
import android.os.SystemClock
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout

import androidx.annotation.VisibleForTesting
import androidx.media3.common.AdOverlayInfo
import androidx.media3.common.AdViewProvider
import androidx.media3.common.C
import androidx.media3.common.MediaItem
import androidx.media3.common.util.Assertions
import androidx.media3.common.util.UnstableApi
import androidx.media3.datasource.DataSpec
import androidx.media3.exoplayer.ima.ImaAdsLoader
import androidx.media3.exoplayer.ima.ImaServerSideAdInsertionMediaSource
import androidx.media3.exoplayer.ima.ImaServerSideAdInsertionUriBuilder
import androidx.media3.exoplayer.source.MediaSource
import androidx.media3.exoplayer.source.ads.AdsLoader
import androidx.media3.exoplayer.source.ads.AdsMediaSource

import com.google.ads.interactivemedia.v3.api.AdErrorEvent
import com.google.ads.interactivemedia.v3.api.AdEvent
import com.google.ads.interactivemedia.v3.api.CuePoint
import com.google.ads.interactivemedia.v3.api.StreamManager
import com.ixletor.vstb7.player.MediaPlaylistItem
import com.ixletor.vstb7.player.PlayerAdapter
import com.ixletor.vstb7.player.R
import com.ixletor.vstb7.player.ad.AdBreakInfo
import com.ixletor.vstb7.player.ad.AdContentTimePosition
import com.ixletor.vstb7.player.ad.AdInfo
import com.ixletor.vstb7.player.ad.AdOverlayUIScope
import com.ixletor.vstb7.player.ad.AdProgressInfo
import com.ixletor.vstb7.player.ad.AdRequest
import com.ixletor.vstb7.player.ad.AdTrackingEvent
import com.ixletor.vstb7.player.ad.IMAAdUIVisibilityPreference
import com.ixletor.vstb7.player.ad.cuepoint.AdCuePoint
import com.ixletor.vstb7.player.internal.exo.ExoPlayerAdapter
import com.ixletor.vstb7.player.internal.exo.ima.sdk.IMAStreamManagerBridge
import com.ixletor.vstb7.player.internal.exo.ima.util.toAdBreakInfo
import com.ixletor.vstb7.player.internal.exo.ima.util.toAdInfo
import com.ixletor.vstb7.player.internal.exo.ima.util.toAdTrackingEvent
import com.ixletor.vstb7.player.internal.exo.util.toExoAdOverlayInfo
import com.ixletor.vstb7.player.model.MediaType

import java.util.concurrent.TimeUnit

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Registered as the event and error listener on every loader this class builds, so client-side and
 * server-side events both pass through onAdEvent and onAdError; the stream-manager bridge methods
 * fall back to defaults when no stream manager is set.
 */
@UnstableApi
internal class ExoPlayerIMAAdapter(private val exoPlayerAdapter: ExoPlayerAdapter) : AdEvent.AdEventListener,
    AdErrorEvent.AdErrorListener,
    IMAStreamManagerBridge {

    /**
     * Built on each ads-context call and handed to ExoPlayer through CustomAdsLoaderProvider;
     * released and cleared in disposeAdsContext.
     */
    internal var clientSideAdsLoader: AdsLoader? = null

    /**
     * Only created in prepareAdsLoadingAndRendering when the stream is SSAI.
     */
    private var serverSideAdsLoader: ImaServerSideAdInsertionMediaSource.AdsLoader? = null

    /**
     * These frames are filled on the main thread by prepareAdRenderingView; CustomAdViewProvider
     * reads them each time it is queried, not when it is constructed.
     */
    private var exoOverlayView: FrameLayout? = null
    private var exoAdOverlayView: FrameLayout? = null
    private var exoAdRenderingFrame: FrameLayout? = null

    /**
     * Supplies the tag URL, language, load timeout and overlay scopes; in the playlist path it is
     * the first request with overlay scopes, or null.
     */
    private var adRequest: AdRequest? = null

    private var adEventListener: com.ixletor.vstb7.player.ad.AdEventListener? = null

    private var adUIVisibilityPreference: IMAAdUIVisibilityPreference? = null

    /**
     * Two event types can start a break (CONTENT_PAUSE_REQUESTED, AD_BREAK_STARTED) and two can
     * end it, so these flags make each start and end fire once per break.
     */
    private var isAdBreakStarted: Boolean = false

    private var isAdBreakEnded: Boolean = false

    private var activeAdBreakInfo: AdBreakInfo? = null

    private var activeAdInfo: AdInfo? = null

    private var streamManager: StreamManager? = null

    /**
     * Chooses between the SSAI loader and media source and the client-side AdsMediaSource path.
     */
    private var isSSAIStream: Boolean = false

    private var activeAdProgressInfo: AdProgressInfo? = null

    /**
     * Whole seconds left in the current ad; counted down by startAdProgress.
     */
    private var activeAdProgress: Long = 0

    /**
     * All timestamps use SystemClock.elapsedRealtime; 0 means "not recorded yet" in
     * getPreRollAdLoadTimeMs.
     */
    private var adLoaderInitTimeMs: Long = 0

    private var preRollAdLoadedTimeMs: Long = 0

    private var preRollAdStartedTimeMs: Long = 0

    private var preRollAdFailedTimeMs: Long = 0

    private fun setSSAIStreamContext(adTagUrl: String) {
        // The comparison is case-sensitive, and a URL without a scheme gives a null scheme, which
        // compares as false.
        isSSAIStream = Uri.parse(adTagUrl).scheme.equals("ssai")
    }

    /**
     * Copies each non-null field of the request into the Media3 SSAI URI builder, so a request
     * without its own tag URL is judged by the scheme of the built URI. Empty tag parameters are
     * skipped, and the format must be DASH or HLS or checkState throws IllegalStateException.
     */
    @VisibleForTesting
    internal fun maybeBuildAdTagURL(adRequest: MediaPlaylistItem.AdsConfiguration.AdRequest): String {
        val adInsertionUriBuilder = ImaServerSideAdInsertionUriBuilder()

        adRequest.adsId?.let { adInsertionUriBuilder.setAdsId(it) }
        adRequest.apiKey?.let { adInsertionUriBuilder.setApiKey(it) }
        adRequest.contentUrl?.let { adInsertionUriBuilder.setContentUrl(it) }
        adRequest.streamActivityMonitorId?.let { adInsertionUriBuilder.setStreamActivityMonitorId(it) }
        adRequest.manifestSuffix?.let { adInsertionUriBuilder.setManifestSuffix(it) }
        adRequest.adTagParameters?.let {
            if (it.isNotEmpty()) {
                adInsertionUriBuilder.setAdTagParameters(it)
            }
        }

        adRequest.loadMediaTimeoutMs?.let {
            // The Long timeout is narrowed with toInt because the builder takes an Int.
            adInsertionUriBuilder.setLoadVideoTimeoutMs(it.toInt())
        }

        when (adRequest.format) {
            MediaType.DASH -> adInsertionUriBuilder.setFormat(C.CONTENT_TYPE_DASH)
            MediaType.HLS -> adInsertionUriBuilder.setFormat(C.CONTENT_TYPE_HLS)
            else -> Assertions.checkState(false)
        }

        adRequest.videoId?.let { adInsertionUriBuilder.setVideoId(it) }
        adRequest.contentSourceId?.let { adInsertionUriBuilder.setContentSourceId(it) }
        adRequest.assetKey?.let { adInsertionUriBuilder.setAssetKey(it) }
        adRequest.authToken?.let { adInsertionUriBuilder.setAuthToken(it) }
        return adInsertionUriBuilder.build().toString()
    }

    internal fun setAdsContext(
        adRequest: AdRequest,
        adEventListener: com.ixletor.vstb7.player.ad.AdEventListener,
        adUIVisibilityPreference: IMAAdUIVisibilityPreference?
    ) {
        // Rejects a missing tag URL before any state changes, so a failed call leaves the previous
        // context in place.
        if (adRequest.adTagUrl == null) throw IllegalStateException("Ad request's tag URL cannot be null")
        adRequest.adTagUrl?.let { setSSAIStreamContext(it) }
        // Stored before buildCSAIAdsLoader, which reads the language and timeout from this field;
        // the client-side loader is built even when the stream is SSAI.
        this.adRequest = adRequest
        this.adEventListener = adEventListener
        this.adUIVisibilityPreference = adUIVisibilityPreference
        clientSideAdsLoader = buildCSAIAdsLoader()
    }

    /**
     * Suspends because view inflation switches to the main thread. The loop stops at the first
     * request judged SSAI; with an empty list, isSSAIStream keeps its previous value.
     */
    internal suspend fun setPlaylistAdsContext(adRequests: List<MediaPlaylistItem.AdsConfiguration.AdRequest>) {
        for (req in adRequests) {
            val adTagUrl = req.adTagUrl
            if (adTagUrl != null) {
                setSSAIStreamContext(adTagUrl)
            } else {
                setSSAIStreamContext(maybeBuildAdTagURL(req))
            }

            if (isSSAIStream) {
                break
            }
        }

        this.adRequest = adRequests.firstOrNull {
            it.adOverlayUIScopes.isNotEmpty()
        }
        // buildCSAIAdsLoader never returns null, so rendering is always prepared here, including
        // the SSAI loader when isSSAIStream is set.
        clientSideAdsLoader = buildCSAIAdsLoader()

        clientSideAdsLoader?.let {
            prepareAdsLoadingAndRendering(it)
        }
    }

    override fun onAdEvent(adEvent: AdEvent) {
        exoPlayerAdapter.adapterLogger.info { "event: " + adEvent.type.name }
        // Tracking events go to the app listener before the break and ad state below is updated.
        val adTrackingEvent = toAdTrackingEvent(adEvent)
        if (adTrackingEvent != AdTrackingEvent.AD_UNKNOWN_EVENT) {
            adEventListener?.onAdTrackingEvent(adTrackingEvent)
        }
        when (adEvent.type) {
            AdEvent.AdEventType.LOADED -> {
                exoPlayerAdapter.adapterLogger.trace { "VAST response has been received." }
                // Only the first ad of a pre-roll break stamps the loaded time.
                if (isPreRollAd(adEvent)) setAdLoadedTime()
            }
            AdEvent.AdEventType.CONTENT_PAUSE_REQUESTED -> {
                if (!isAdBreakStarted) {
                    try {
                        // A failed conversion is ignored; if no break info results, the break is
                        // started later from the first STARTED event in startAd.
                        activeAdBreakInfo = adEvent.ad?.toAdBreakInfo()
                    } catch (_: Exception) {
                    }
                    if (activeAdBreakInfo != null) {
                        startAdBreak()
                    }
                }
            }

            AdEvent.AdEventType.AD_BREAK_STARTED -> {
                if (!isAdBreakStarted) {
                    try {
                        activeAdBreakInfo = adEvent.ad?.toAdBreakInfo()
                    } catch (_: Exception) {
                    }
                    if (activeAdBreakInfo != null) {
                        startAdBreak()
                    }
                }
            }
            AdEvent.AdEventType.STARTED -> startAd(adEvent)
            AdEvent.AdEventType.COMPLETED -> endAd()
            AdEvent.AdEventType.ALL_ADS_COMPLETED -> {
                exoPlayerAdapter.adapterLogger.trace { "Done playing all ads, if any, in ads response." }
            }
            // Both types arrive for one break; the guard in endAdBreak turns the second into a
            // no-op.
            AdEvent.AdEventType.AD_BREAK_ENDED, AdEvent.AdEventType.CONTENT_RESUME_REQUESTED -> {
                endAdBreak()
            }

            AdEvent.AdEventType.LOG -> {
                // A LOG event for the first pre-roll ad before it has started is treated as a load
                // failure for startup timing.
                if (isPreRollAd(adEvent) && preRollAdStartedTimeMs == 0L) setAdFailedTime()
            }

            else -> {}
        }
    }

    /**
     * Each call moves the countdown of startAdProgress down by one second.
     */
    @Suppress("unused")
    internal fun notifyCurrentAdPlaybackProgress() {
        startAdProgress()
    }

    private fun startAdBreak() {
        // Clearing isAdBreakEnded re-arms endAdBreak for this break.
        isAdBreakStarted = true
        isAdBreakEnded = false
        exoPlayerAdapter.listener.onAdEvent(PlayerAdapter.EV_AD_BREAK_STARTED, activeAdBreakInfo)
        adEventListener?.onAdBreakStart(activeAdBreakInfo)
    }

    /**
     * Requires the event to carry an ad: if conversion gives null, the adapter listener still
     * receives the event, and then the non-null assertion throws.
     */
    private fun startAd(adEvent: AdEvent) {
        activeAdInfo = adEvent.ad?.toAdInfo()
        activeAdInfo?.let {
            updateActiveAdProgressInfo(it)
        }
        if (!isAdBreakStarted) {
            // When no break event came first, the break is opened from the ad's own break info,
            // which may be null.
            activeAdBreakInfo = activeAdInfo?.adBreakInfo
            startAdBreak()
        }
        exoPlayerAdapter.listener.onAdEvent(PlayerAdapter.EV_AD_STARTED, activeAdInfo)
        if (isPreRollAd(adEvent)) setAdStartedTime()
        adEventListener?.onAdStart(activeAdInfo!!)
    }

    /**
     * Example: a 30000 ms ad sets the counter to 30; the first call sends 29000 ms, the thirtieth
     * sends 0 ms, and later calls send nothing. Position is remaining time, not elapsed time.
     */
    private fun startAdProgress() {
        activeAdProgress -= 1
        if (activeAdProgress >= 0) {
            activeAdProgressInfo
                ?.copy(currentPositionMs = TimeUnit.SECONDS.toMillis(activeAdProgress))
                ?.let {
                    adEventListener?.onAdPlaybackProgress(it)
                }
        }
    }

    private fun updateActiveAdProgressInfo(adInfo: AdInfo) {
        // The conversion truncates, so a 15500 ms ad counts down from 15 seconds.
        activeAdProgress = TimeUnit.MILLISECONDS.toSeconds(adInfo.durationMs.toLong())

        // Without break info, the totals are marked unknown as -1 and Int.MIN_VALUE; the position
        // starts at the full ad duration.
        activeAdProgressInfo = adInfo.adBreakInfo?.let {
            AdProgressInfo(
                totalDurationMs = it.durationMs.toLong(),
                totalAds = it.totalAds,
                currentAdIndexInAdBreak = adInfo.sequence,
                adDurationMs = adInfo.durationMs.toLong(),
                currentPositionMs = adInfo.durationMs.toLong()
            )
        } ?: AdProgressInfo(
            totalDurationMs = -1L,
            totalAds = Int.MIN_VALUE, // unknown ads in a pod
            currentAdIndexInAdBreak = adInfo.sequence,
            adDurationMs = adInfo.durationMs.toLong(),
            currentPositionMs = adInfo.durationMs.toLong()
        )
    }

    private fun endAd() {
        // Does nothing when no ad is active, so a repeated COMPLETED sends only one end
        // notification.
        activeAdInfo?.let {
            exoPlayerAdapter.listener.onAdEvent(PlayerAdapter.EV_AD_ENDED, it)
            adEventListener?.onAdEnd(it)
            activeAdInfo = null
            activeAdProgress = 0
            activeAdProgressInfo = null
        }
    }

    private fun endAdBreak() {
        // The non-short-circuit and checks both flags; the end fires only for a break that was
        // started and not yet ended.
        if (!isAdBreakEnded and isAdBreakStarted) {
            isAdBreakEnded = true
            isAdBreakStarted = false
            exoPlayerAdapter.listener.onAdEvent(PlayerAdapter.EV_AD_BREAK_ENDED, activeAdBreakInfo)
            adEventListener?.onAdBreakEnd(activeAdBreakInfo)
            // Cleared so that the next break's info is not reused.
            activeAdBreakInfo = null
        }
    }

    override fun onAdError(adErrorEvent: AdErrorEvent) {
        // The failure time is recorded only while no pre-roll has started, so errors during later
        // breaks leave startup timing alone.
        if (preRollAdStartedTimeMs == 0L) setAdFailedTime()
        val error =
            com.ixletor.vstb7.error.Error.create(
                adErrorEvent.error.errorCodeNumber, adErrorEvent.error.localizedMessage
                    ?: adErrorEvent.error.stackTraceToString(), adErrorEvent.error.errorType.name
            )
        exoPlayerAdapter.listener.onAdEvent(PlayerAdapter.EV_AD_ERROR, error)
        adEventListener?.onAdError(error)
    }

    /**
     * Auto-play of ad breaks is on. A language tag that is empty or "und" is not passed on, so the
     * SDK keeps its default language.
     */
    private fun buildCSAIAdsLoader(): ImaAdsLoader {
        val imaSdkSettings =
            com.google.ads.interactivemedia.v3.api.ImaSdkFactory.getInstance()
                .createImaSdkSettings()
                .apply {
                    setAutoPlayAdBreaks(true)
                }

        adRequest?.let { request ->
            request.languageTag?.let { languageTag ->
                if (languageTag.isNotEmpty() && languageTag != "und") {
                    imaSdkSettings.language = languageTag
                }
            }
        }

        val builder =
            ImaAdsLoader.Builder(exoPlayerAdapter.appContext)
                .setAdEventListener(this)
                .setAdErrorListener(this)
                .setImaSdkSettings(imaSdkSettings)

        adRequest?.let { request ->
            request.loadMediaTimeoutMs?.let { loadTimeoutMs ->
                if (loadTimeoutMs.toInt() > 0) {
                    val loadTimeoutInt = loadTimeoutMs.toInt()
                    builder.setMediaLoadTimeoutMs(loadTimeoutInt)
                }
            }
        }

        // Serves as the baseline in getPreRollAdLoadTimeMs when a pre-roll fails before LOADED.
        adLoaderInitTimeMs = SystemClock.elapsedRealtime()

        return builder.build()
    }

    /**
     * Uses the same SDK settings as the client-side loader but no load timeout; the given provider
     * supplies the ad views.
     */
    private fun buildSSAIAdsLoader(playerView: CustomAdViewProvider): ImaServerSideAdInsertionMediaSource.AdsLoader {
        val imaSdkSettings =
            com.google.ads.interactivemedia.v3.api.ImaSdkFactory.getInstance()
                .createImaSdkSettings()
                .apply {
                    setAutoPlayAdBreaks(true)
                }

        adRequest?.languageTag?.let { languageTag ->
            if (languageTag.isNotEmpty() && languageTag != "und") {
                imaSdkSettings.language = languageTag
            }
        }

        val builder =
            ImaServerSideAdInsertionMediaSource.AdsLoader.Builder(
                exoPlayerAdapter.appContext,
                playerView
            )
        builder.setAdEventListener(this)
        builder.setAdErrorListener(this)
        builder.setImaSdkSettings(imaSdkSettings)

        adLoaderInitTimeMs = SystemClock.elapsedRealtime()

        return builder.build()
    }

    private fun buildSSAIAdsMediaSource(): MediaSource {
        val mediaItem =
            MediaItem.Builder()
                .setUri(adRequest?.adTagUrl?.let { Uri.parse(it) })
                .build()
        val mediaSourceFactory = exoPlayerAdapter.exoMediaSourceFactory
        val drmSessionManager = exoPlayerAdapter.buildDRMSessionManager()
        if (drmSessionManager != null) {
            // Installed on the shared factory, so it also applies to sources the adapter creates
            // later from that factory.
            mediaSourceFactory.setDrmSessionManagerProvider { drmSessionManager }
        }
        // The ssai URI is resolved by the server-side factory registered in
        // prepareAdsLoadingAndRendering.
        return mediaSourceFactory.createMediaSource(mediaItem)
    }

    /**
     * Attaches the player, prepares views and loaders when no view provider is passed, and then
     * either replaces the content with an SSAI source, ignoring mediaSource, or wraps it for
     * client-side ads.
     */
    @VisibleForTesting
    internal suspend fun composeAdsMediaSource(
        adsLoader: AdsLoader,
        mediaSource: MediaSource,
        adsViewProvider: AdViewProvider?
    ): MediaSource {
        exoPlayerAdapter.adapterLogger.trace { "ad provider is $adsViewProvider" }
        exoPlayerAdapter.exoPlayer?.let {
            adsLoader.setPlayer(it)
        }
        val adViewProvider = adsViewProvider ?: prepareAdsLoadingAndRendering(adsLoader)

        return if (isSSAIStream) buildSSAIAdsMediaSource()
        else composeCSAIAdsMediaSource(adsLoader, mediaSource, adViewProvider)
    }

    private suspend fun prepareAdsLoadingAndRendering(adsLoader: AdsLoader): AdViewProvider {
        // The views must exist before playback, because CustomAdViewProvider requires
        // exo_ad_overlay when ExoPlayer asks for the ad view group.
        prepareAdRenderingView()

        val adViewProvider = CustomAdViewProvider(
            adOverlayUIScopes = adRequest?.adOverlayUIScopes,
        )
        val adsLoaderProvider = CustomAdsLoaderProvider()
        // Lets the shared factory attach client-side ads to media items that carry an ads
        // configuration, through CustomAdsLoaderProvider.
        exoPlayerAdapter.exoMediaSourceFactory.setLocalAdInsertionComponents(adsLoaderProvider, adViewProvider)
        if (isSSAIStream) {
            serverSideAdsLoader = buildSSAIAdsLoader(adViewProvider).also { ssaiAdsLoader ->
                val mediaSourceFactory =
                    ImaServerSideAdInsertionMediaSource.Factory(
                        ssaiAdsLoader,
                        exoPlayerAdapter.exoMediaSourceFactory
                    )
                exoPlayerAdapter.exoMediaSourceFactory.setServerSideAdInsertionMediaSourceFactory(mediaSourceFactory)
            }
        }
        // Each loader needs the player before it can play ads; when no player exists yet, none is
        // attached here.
        if (isSSAIStream) {
            exoPlayerAdapter.exoPlayer?.let { exoPlayer ->
                serverSideAdsLoader?.setPlayer(exoPlayer)
            }
        }
        exoPlayerAdapter.exoPlayer?.let {
            adsLoader.setPlayer(it)
        }
        return adViewProvider
    }

    private fun composeCSAIAdsMediaSource(
        adsLoader: AdsLoader,
        mediaSource: MediaSource,
        adViewProvider: AdViewProvider
    ): MediaSource {
        // The non-null assertion below requires a tag URL; otherwise it throws
        // NullPointerException.
        val adTagUri = adRequest?.adTagUrl
        val adsDataSpec =
            DataSpec.Builder()
                .setUri(adTagUri!!)
                .build()
        // AdsMediaSource keys ad playback state by this id, so sources with the same content URL
        // and tag pair share it.
        val adsId = Pair(exoPlayerAdapter.contentURL, adTagUri)

        return AdsMediaSource(
            mediaSource,
            adsDataSpec,
            adsId,
            exoPlayerAdapter.exoMediaSourceFactory,
            adsLoader,
            adViewProvider
        )
    }

    private suspend fun prepareAdRenderingView() {
        // Inflation and view lookups touch Android views and so run on the main thread.
        withContext(Dispatchers.Main) {
            // The parent supplies layout params only; with attachToRoot false, the frame is not
            // added to it here.
            exoAdRenderingFrame = LayoutInflater.from(exoPlayerAdapter.appContext)
                .inflate(
                    R.layout.ad_rendering_view,
                    exoPlayerAdapter.exoRenderingFrameParent,
                    false
                ) as FrameLayout?

            with(exoAdRenderingFrame) {
                exoOverlayView = this?.findViewById<FrameLayout?>(R.id.exo_overlay)
                exoAdOverlayView = this?.findViewById<FrameLayout?>(R.id.exo_ad_overlay)
                // The list puts the ad overlay first and leaves out any frame the layout lacks.
                exoPlayerAdapter.setAdPlayerViews(
                    mutableListOf<FrameLayout>().apply {
                        exoAdOverlayView?.let { add(it) }
                        exoOverlayView?.let { add(it) }
                    }
                )
            }
        }
    }

    private fun disposeAdRenderingView() {
        // Posted to the UI handler, so the views are cleared after this method returns.
        exoPlayerAdapter.exoUIHandler.post {
            exoAdOverlayView?.let {
                exoAdRenderingFrame?.removeView(it)
                exoAdOverlayView = null
            }
            exoAdRenderingFrame = null
        }
    }

    internal fun disposeAdsContext() {
        clientSideAdsLoader?.let {
            // The player is detached before release.
            it.setPlayer(null)
            it.release()
            clientSideAdsLoader = null
        }
        serverSideAdsLoader?.let {
            it.release()
            serverSideAdsLoader = null
        }
        // Reset so that a later context decides the SSAI path again from its own URL.
        isSSAIStream = false
        disposeAdRenderingView()
    }

    /**
     * Returns content time in milliseconds for a given stream time.
     */
    override fun getContentTimeForStreamTimeMs(streamTimeMs: Long): Long {
        // Returns 0 when no stream manager is set.
        return streamManager?.getContentTimeMsForStreamTimeMs(streamTimeMs) ?: 0L
    }

    /**
     * Returns stream time in milliseconds for a given content time.
     */
    override fun getStreamTimeForContentTimeMs(contentTimeMs: Long): Long {
        // Returns 0 when no stream manager is set.
        return streamManager?.getStreamTimeMsForContentTimeMs(contentTimeMs) ?: 0L
    }

    /**
     * Returns the stream's cue points, or an empty list when there are none.
     */
    override fun getCuePoints(): List<AdCuePoint> {
        return streamManager?.cuePoints?.map { cuePoint ->
            cuePoint.toAdCuePoint()
        } ?: listOf()
    }

    /**
     * Returns cue point object for the previous cue point for a stream time.
     */
    override fun getPreviousCuePointForStreamTimeMs(streamTimeMs: Long): AdCuePoint? {
        // Returns null when no stream manager is set or no earlier cue point exists.
        return streamManager?.getPreviousCuePointForStreamTimeMs(streamTimeMs)?.toAdCuePoint()
    }

    /**
     * Replaces current ad tag parameters with new ad tag parameters.
     */
    override fun replaceAdTagParameters(adTagParameters: Map<String, String>) {
        // Does nothing when no stream manager is set.
        streamManager?.replaceAdTagParameters(adTagParameters)
    }

    /**
     * Example: a cue point from 10000 to 40000 ms becomes a 30000 ms duration at a 10000 ms
     * offset.
     */
    private fun CuePoint.toAdCuePoint(): IMAAdCuePoint {
        return IMAAdCuePoint(
            durationMs = endTimeMs.toDouble() - startTimeMs.toDouble(),
            startTimeOffsetMs = startTimeMs.toDouble()
        )
    }

    /**
     * Cue points built here have no id, are not skippable and use a skip offset of -1.0.
     */
    @VisibleForTesting
    internal data class IMAAdCuePoint(
        override val id: String? = null,
        override val durationMs: Double,
        override val startTimeOffsetMs: Double,
        override val isSkippable: Boolean = false,
        override val skipOffsetMs: Double? = -1.0,
    ) : AdCuePoint

    /**
     * Prefers loaded-to-started, then loaded-to-failed, then loader-init-to-failed. Example:
     * loaded at 1000 and started at 3500 gives 2500 ms; failed at 4000 with no LOADED and init at
     * 500 gives 3500 ms; with no usable pair, the result is 0.
     */
    private fun getPreRollAdLoadTimeMs(): Long {
        return if (preRollAdStartedTimeMs != 0L && preRollAdLoadedTimeMs != 0L)
            preRollAdStartedTimeMs - preRollAdLoadedTimeMs
        else if (preRollAdFailedTimeMs != 0L && preRollAdLoadedTimeMs != 0L)
            preRollAdFailedTimeMs - preRollAdLoadedTimeMs
        else if (preRollAdFailedTimeMs != 0L && adLoaderInitTimeMs != 0L)
            preRollAdFailedTimeMs - adLoaderInitTimeMs
        else 0L
    }

    /**
     * True only for the first ad of a pre-roll break; an event without an ad gives false.
     */
    private fun isPreRollAd(adEvent: AdEvent) =
        adEvent.ad?.toAdBreakInfo()?.contentTimePosition == AdContentTimePosition.PREROLL &&
                adEvent.ad?.toAdBreakInfo()?.adSequencePosition == 1

    private fun setAdLoadedTime() {
        preRollAdLoadedTimeMs = SystemClock.elapsedRealtime()
    }

    private fun setAdStartedTime() {
        preRollAdStartedTimeMs = SystemClock.elapsedRealtime()
        // Each stamp pushes the recomputed load time into the adapter's startup data.
        exoPlayerAdapter.updateStreamStartUpTimeData(
            exoPlayerAdapter.streamStartUpTimeData
                .recordPreRollAdLoadTimeMs(getPreRollAdLoadTimeMs())
        )
    }

    private fun setAdFailedTime() {
        preRollAdFailedTimeMs = SystemClock.elapsedRealtime()
        // Can run more than once before a start, and each call overwrites the earlier failure
        // time.
        exoPlayerAdapter.updateStreamStartUpTimeData(
            exoPlayerAdapter.streamStartUpTimeData
                .recordPreRollAdLoadTimeMs(getPreRollAdLoadTimeMs())
        )
    }

    /**
     * Hands ExoPlayer the inflated ad frame and the overlays that do not count against
     * viewability.
     */
    @VisibleForTesting
    internal inner class CustomAdViewProvider(private val adOverlayUIScopes: List<AdOverlayUIScope>? = null) :
        AdViewProvider {
        override fun getAdViewGroup(): ViewGroup {
            // Throws IllegalStateException if prepareAdRenderingView has not inflated the ad
            // overlay frame.
            return Assertions.checkStateNotNull(exoAdOverlayView, "exo_ad_overlay must be present for ad playback")
        }

        override fun getAdOverlayInfos(): List<AdOverlayInfo> {
            val adOverlayInfos = mutableListOf<AdOverlayInfo>()
            exoOverlayView?.let { overlayView ->
                adOverlayInfos.add(
                    AdOverlayInfo.Builder(
                        overlayView,
                        AdOverlayInfo.PURPOSE_NOT_VISIBLE
                    )
                        .setDetailedReason("Transparent overlay does not impact viewability")
                        .build()
                )
            }

            adOverlayUIScopes?.let {
                if (adOverlayUIScopes.isNotEmpty())
                    // App-supplied overlay scopes are added after the transparent overlay.
                    adOverlayInfos.addAll(
                        adOverlayUIScopes.map {
                            it.toExoAdOverlayInfo()
                        }
                    )
            }

            return adOverlayInfos
        }
    }

    /**
     * Ignores the configuration and returns whatever client-side loader is current, which is null
     * after disposeAdsContext.
     */
    inner class CustomAdsLoaderProvider : AdsLoader.Provider {
        override fun getAdsLoader(adsConfiguration: MediaItem.AdsConfiguration): AdsLoader? {
            return clientSideAdsLoader
        }
    }
}
