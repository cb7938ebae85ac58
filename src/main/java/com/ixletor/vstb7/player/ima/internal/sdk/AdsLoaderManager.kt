/*
 * Drives an IMA dynamic ad insertion session for one stream. At construction it builds the SDK
 * loader and a VideoStreamPlayer bridge. load() sends a VOD or live stream request, and the
 * stitched stream URL reaches getStreamURL() through a channel. SDK ad events become ad break and
 * ad state that is pushed to the attached IMADaiAdsPlayer and to the AdEventListenerProxy. load()
 * must run before SDK callbacks use the proxy, and setPlayer() replays cue points, ad breaks and
 * the fallback flag gathered before a player was attached. It also times stream URL fetching and
 * pre-roll loading for the Exo adapter's startup data.
 */
package com.ixletor.vstb7.player.ima.internal.sdk

import android.content.Context
import android.os.SystemClock
import android.view.ViewGroup
import android.widget.FrameLayout

import androidx.media3.common.AdOverlayInfo
import androidx.media3.common.AdViewProvider
import androidx.media3.common.util.Assertions

import com.google.ads.interactivemedia.v3.api.AdError
import com.google.ads.interactivemedia.v3.api.AdErrorEvent
import com.google.ads.interactivemedia.v3.api.AdEvent
import com.google.ads.interactivemedia.v3.api.AdEvent.AdEventType
import com.google.ads.interactivemedia.v3.api.AdsLoader
import com.google.ads.interactivemedia.v3.api.AdsManagerLoadedEvent
import com.google.ads.interactivemedia.v3.api.ImaSdkFactory
import com.google.ads.interactivemedia.v3.api.StreamDisplayContainer
import com.google.ads.interactivemedia.v3.api.StreamManager
import com.google.ads.interactivemedia.v3.api.StreamRequest
import com.google.ads.interactivemedia.v3.api.UiElement
import com.google.ads.interactivemedia.v3.api.player.VideoProgressUpdate
import com.google.ads.interactivemedia.v3.api.player.VideoStreamPlayer
import com.ixletor.vstb7.error.Error
import com.ixletor.vstb7.logging.Logger
import com.ixletor.vstb7.player.ad.AdBreakInfo
import com.ixletor.vstb7.player.ad.AdContentTimePosition
import com.ixletor.vstb7.player.ad.AdInfo
import com.ixletor.vstb7.player.ad.AdOverlayUIScope
import com.ixletor.vstb7.player.ad.AdProgressInfo
import com.ixletor.vstb7.player.ad.AdTrackingEvent
import com.ixletor.vstb7.player.ad.IMAAdUIVisibilityPreference
import com.ixletor.vstb7.player.ad.cuepoint.util.toAdBreakInfoGroups
import com.ixletor.vstb7.player.ima.internal.util.toAdBreakInfo
import com.ixletor.vstb7.player.ima.internal.util.toAdInfo
import com.ixletor.vstb7.player.ima.internal.util.toAdTrackingEvent
import com.ixletor.vstb7.player.ima.internal.util.toExoAdOverlayInfo
import com.ixletor.vstb7.player.ima.internal.util.toFriendlyObstructionPurpose
import com.ixletor.vstb7.player.ima.internal.util.toStreamFormat
import com.ixletor.vstb7.player.ima.model.IMAAdCuePoint
import com.ixletor.vstb7.player.ima.model.ssai.SSAIAdsRequest
import com.ixletor.vstb7.player.ima.model.ssai.live.LiveSSAIAdsRequest
import com.ixletor.vstb7.player.ima.model.ssai.vod.VodSSAIAdsRequest
import com.ixletor.vstb7.player.internal.exo.ExoPlayerAdapter
import com.ixletor.vstb7.player.model.PlayerContext
import com.ixletor.vstb7.player.model.SeekPreference
import com.ixletor.vstb7.util.formatTimeInHHMMSS

import java.util.concurrent.TimeUnit

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch
import kotlinx.coroutines.withTimeoutOrNull
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock

/**
 * Default wait for the stream URL when getStreamURL receives a null timeout; when it expires, the
 * session falls back and stores a stream load error.
 */
private const val STREAM_LOAD_TIMEOUT_MS = 10000L // 10 seconds

private const val PLAYER_TYPE = "ExoPlayer"

private const val PLAYER_VERSION = "Media3-1.6.1"

/**
 * Scale between the player's audioVolume and the 0 to 100 volume reported to the SDK; it is also
 * the volume reported when no player is attached.
 */
private const val MAX_AUDIO_VOLUME = 100

internal class AdsLoaderManager(
    private val context: Context,
    internal val adUIElementVisibilityPreference: IMAAdUIVisibilityPreference?,
    private val logger: Logger
) : AdEvent.AdEventListener, AdErrorEvent.AdErrorListener, AdsLoader.AdsLoadedListener {

    private val sdkFactory = ImaSdkFactory.getInstance()
    /**
     * Conflated, so only the latest URL from loadUrl is kept until getStreamURL receives it. A URL
     * sent before anyone waits is not lost, and receiving it consumes it.
     */
    private val streamURLTransferQueue = Channel<String>(Channel.CONFLATED)
    private lateinit var adsLoader: AdsLoader
    private lateinit var adEventListenerProxy: AdEventListenerProxy
    /**
     * Null until setPlayer. Every bridge method and tracking update reaches it through a null-safe
     * call, so SDK callbacks before attachment do nothing or return defaults.
     */
    private  var adsPlayer: IMADaiAdsPlayer? = null
    private lateinit var streamManager: StreamManager
    /**
     * True from startAdBreak until the deferred endAdBreak coroutine clears it. It keeps a break
     * from starting twice when AD_BREAK_STARTED, CONTENT_PAUSE_REQUESTED or an ad STARTED arrive
     * for the same break.
     */
    private var isAdBreakStarted: Boolean = false
    private var activeAdBreakInfo: AdBreakInfo? = null
    private var activeAdInfo: AdInfo? = null
    /**
     * Ad breaks built from the first CUEPOINTS_CHANGED event, kept so setPlayer can hand them to a
     * player attached later.
     */
    private val adBreaks: MutableMap<Double, AdBreakInfo> = mutableMapOf()
    /**
     * Cue point start positions in content time from the first CUEPOINTS_CHANGED event; empty
     * until then.
     */
    private var vodSessionCuePointStartMarkers: List<Long> = emptyList()
    private lateinit var adsRequest: SSAIAdsRequest
    private lateinit var streamRequest: StreamRequest
    /**
     * Set by getStreamURL, true when no URL arrived in time; setPlayer passes it to the player.
     */
    private var isPlayingFallbackURL: Boolean = false
    private var isAttachedToPlayer = false
    /**
     * Callbacks the SDK registered through the bridge; PlayerEventListener relays player events to
     * each of them.
     */
    private val videoStreamPlayerCallbacks = mutableListOf<VideoStreamPlayer.VideoStreamPlayerCallback>()
    /**
     * Seconds left in the active ad. Each progress tick takes one off while a break is running and
     * playback is not paused.
     */
    private var activeAdProgress: Long = 0L
    /**
     * Template for progress events; each tick copies it with a new current position.
     */
    private var activeAdProgressInfo: AdProgressInfo? = null
    private val coroutineScope = CoroutineScope(Dispatchers.Main + SupervisorJob())
    /**
     * Makes sure only the first CUEPOINTS_CHANGED event is processed; later ones are ignored.
     */
    private var isCuePointsChangedEventAlreadyProccessed = false
    /**
     * Serializes endAdBreak coroutines, so two end signals for the same break cannot both pass the
     * isAdBreakStarted check.
     */
    private val mutex = Mutex()
    /**
     * Collects unwatched cue points from the attached player's policy handler; setPlayer replaces
     * it and releaseAdsLoader cancels it.
     */
    private var cuePointsCollectorJob: Job? = null

    /**
     * Frame the SDK renders ad UI into, set once in createAdsLoader from the ad view provider.
     */
    lateinit var adsRenderingView: ViewGroup
        private set

    /**
     * Stream Performance metrics.
     */
    private var streamLoadStartTimeMs: Long = 0
    /**
     * Every timestamp here comes from SystemClock.elapsedRealtime(). A value of zero means the
     * event was not recorded, and the derived duration getters rely on that.
     */
    private var streamLoadCompletionTimeMs: Long = 0
    private var streamLoadFailedTimeMs: Long = 0
    private var preRollAdLoadedTimeMs: Long = 0
    private var preRollAdStartedTimeMs: Long = 0
    private var preRollAdFailedTimeMs: Long = 0

    /**
     * Registers each overlay view of the provider as a friendly obstruction. Its Media3 purpose is
     * mapped to the IMA purpose, and "Unknown reason" is used when no reason detail is given.
     */
    private fun registerFriendlyObstructions(
        imaSdkFactory: ImaSdkFactory,
        container: StreamDisplayContainer,
        adViewProvider: AdViewProvider) {
        (0 until adViewProvider.adOverlayInfos.size).forEach { index ->
            val exoAdOverlayInfo = adViewProvider.adOverlayInfos[index]
            val friendlyObstruction = exoAdOverlayInfo.run {
                imaSdkFactory.createFriendlyObstruction(
                    view,
                    toFriendlyObstructionPurpose(this.purpose),
                    reasonDetail ?: "Unknown reason"
                )
            }
            container.registerFriendlyObstruction(friendlyObstruction)
        }
    }

    /**
     * Building the loader at construction also stamps streamLoadStartTimeMs, so the stream URL
     * fetch time counts from manager creation, not from load().
     */
    init {
        createAdsLoader()
    }

    private fun createAdsLoader() {
        logger.trace { "Create AdsLoader" }
        val settings = sdkFactory.createImaSdkSettings()
        settings.setPlayerType(PLAYER_TYPE)
        settings.setPlayerVersion(PLAYER_VERSION)

        val videoStreamPlayer = createVideoStreamPlayer()
        // Created with no UI scopes, so its overlay list is empty and registerFriendlyObstructions
        // registers nothing for it.
        val adViewProvider = CustomAdViewProvider()

        // getAdViewGroup builds a new FrameLayout on each call, so it is read once here, and that
        // same view is used for the display container.
        adsRenderingView = adViewProvider.adViewGroup

        val displayContainer = ImaSdkFactory.createStreamDisplayContainer(adsRenderingView, videoStreamPlayer)

        registerFriendlyObstructions(sdkFactory, displayContainer, adViewProvider)

        // The loader is bound to this display container and bridge; its listeners are added later
        // in load().
        adsLoader = sdkFactory.createAdsLoader(context, settings, displayContainer)
    }

    private fun releaseAdsLoader() {
        // The collector is stopped first. The stream manager and loader are then released only if
        // they were ever initialized, so a release before load, or before the manager loads, does
        // not throw.
        cuePointsCollectorJob?.cancel()
        cuePointsCollectorJob = null
        if (::streamManager.isInitialized) {
            streamManager.destroy()
        }
        if (::adsLoader.isInitialized) {
            adsLoader.release()
        }
    }

    private fun buildStreamRequest() {
        // Picks the request factory by the concrete request type: VOD uses the content source id
        // and video id, live uses the asset key.
        when(val adsRequest = adsRequest) {
            is VodSSAIAdsRequest -> {
                streamRequest = sdkFactory.createVodStreamRequest(
                    adsRequest.contentSourceId,
                    adsRequest.videoId,
                    adsRequest.apiKey,
                    adsRequest.networkCode
                )
            }
            is LiveSSAIAdsRequest -> {
                streamRequest = sdkFactory.createLiveStreamRequest(
                    adsRequest.assetKey,
                    adsRequest.apiKey,
                    adsRequest.networkCode
                )
            }
        }

        // Format and any ad tag parameters are applied to whichever request was built above.
        streamRequest.setFormat(adsRequest.format.toStreamFormat())
        adsRequest.adTagParameters?.let {
            @Suppress("UNCHECKED_CAST")
            streamRequest.setAdTagParameters(it as Map<String, String>)
        }
    }

    private fun createVideoStreamPlayer(): VideoStreamPlayer {
        // Stamps the start of stream loading when the bridge is created, which happens in the
        // constructor.
        streamLoadStartTimeMs = SystemClock.elapsedRealtime()
        return object : VideoStreamPlayer {
            override fun loadUrl(url: String, subtitles: List<HashMap<String, String>>) {
                logger.trace { "Stream URL: $url" }
                streamLoadCompletionTimeMs = SystemClock.elapsedRealtime()
                // Hands the URL to getStreamURL. On a conflated channel, trySend never waits for
                // space, and a newer URL replaces one not yet received.
                streamURLTransferQueue.trySend(url)
            }

            override fun addCallback(videoStreamPlayerCallback: VideoStreamPlayer.VideoStreamPlayerCallback) {
                logger.trace { "IMA SDK added Video Stream Player Callback" }
                videoStreamPlayerCallbacks.add(videoStreamPlayerCallback)
            }

            override fun removeCallback(videoStreamPlayerCallback: VideoStreamPlayer.VideoStreamPlayerCallback) {
                logger.trace { "IMA SDK removed Video Stream Player Callback" }
                videoStreamPlayerCallbacks.remove(videoStreamPlayerCallback)
            }

            override fun onAdBreakStarted() {
                logger.trace { "AdBreak Started in StreamPlayer" }
            }

            override fun onAdBreakEnded() {
                logger.trace { "AdBreak Ended in StreamPlayer" }
            }

            override fun onAdPeriodStarted() {
                logger.trace { "AdPeriod Started in StreamPlayer" }
            }

            override fun onAdPeriodEnded() {
                logger.trace { "AdPeriod Ended in StreamPlayer" }
            }

            override fun pause() {
                logger.trace { "Playback Paused" }
                adsPlayer?.pause()
            }

            override fun resume() {
                logger.trace { "Playback Resumed" }
                adsPlayer?.play()
            }

            override fun seek(seekPositionMs: Long) {
                logger.trace { "Playback Seek to stream position: $seekPositionMs" }
                // Seeks the content player to the exact stream position the SDK asks for.
                adsPlayer?.contentPlayer?.seek(seekPositionMs, SeekPreference.EXACT)
                activeAdBreakInfo?.let { adBreakInfo ->
                    activeAdInfo?.let { adInfo ->
                        if (adInfo.sequence == adBreakInfo.totalAds) {
                            // Seeking during the last ad of the break ends the break.
                            endAdBreak()
                        }
                    }
                }
            }

            override fun getVolume(): Int {
                // Example: audioVolume 0.5 gives floor(50.0) = 50. Without a player, the SDK sees
                // full volume, 100.
                return adsPlayer?.let { Math.floor((it.audioVolume * MAX_AUDIO_VOLUME).toDouble()).toInt() } ?: MAX_AUDIO_VOLUME
            }

            override fun getContentProgress(): VideoProgressUpdate {
                // Reports the player's current position and duration, or not ready before a player
                // is attached.
                return adsPlayer?.let { VideoProgressUpdate(it.currentPositionMs, it.duration) } ?: VideoProgressUpdate.VIDEO_TIME_NOT_READY
            }
        }
    }
    /**
     * Seeds the countdown for a new ad: activeAdProgress is the ad duration in whole seconds, and
     * the progress template starts at the full duration. Example: a 15500 ms ad gives 15 seconds.
     * The template uses the break's total duration and ad count when the ad has break info,
     * otherwise -1 and Int.MIN_VALUE.
     */
    private fun updateActiveAdProgressInfo(adInfo: AdInfo) {
        activeAdProgress = TimeUnit.MILLISECONDS.toSeconds(adInfo.durationMs.toLong())
        activeAdProgressInfo = adInfo.adBreakInfo?.let {
            // as we don't have progress info at first lets push the initial data.(can change the infos if required)
            AdProgressInfo(
                totalDurationMs = it.durationMs.toLong(),
                totalAds = it.totalAds,
                currentAdIndexInAdBreak = adInfo.sequence,
                adDurationMs = adInfo.durationMs.toLong(),
                currentPositionMs = adInfo.durationMs.toLong()
            )
        } ?: AdProgressInfo(
            totalDurationMs = -1,
            totalAds = Int.MIN_VALUE,
            currentAdIndexInAdBreak = adInfo.sequence,
            adDurationMs = adInfo.durationMs.toLong(),
            currentPositionMs = adInfo.durationMs.toLong()
        )
    }

    private fun processAdTrackingEvent(adTrackingEvent: AdTrackingEvent) {
        // Writes the event to the player's policy handler only when it differs from the current
        // one, so a repeated event does not set it again.
        logger.trace { adTrackingEvent.name }
        if (adsPlayer?.adPlaybackPolicyHandler?.adTrackingEvent != adTrackingEvent) {
            adsPlayer?.adPlaybackPolicyHandler?.adTrackingEvent = adTrackingEvent
        }
    }

    /**
     * The flag is set first, so further break-start events are skipped until endAdBreak clears it.
     * Then the player gets the break, tracking and listeners are notified, and the player context
     * switches to AD.
     */
    private fun startAdBreak() {
        adsPlayer?.let {
            logger.trace { "Ad Break start for content position: ${formatTimeInHHMMSS(it.currentTimeInWindowMs)}" }
        }
        isAdBreakStarted = true
        adsPlayer?.setActiveAdBreak(activeAdBreakInfo)
        processAdTrackingEvent(AdTrackingEvent.AD_BREAK_STARTED_EVENT)
        adEventListenerProxy.onAdBreakStart(activeAdBreakInfo)
        adsPlayer?.internalPlayerContext = PlayerContext.AD
    }

    private fun startAd(adEvent: AdEvent) {
        // Converts the SDK ad and seeds its progress countdown; a null ad leaves activeAdInfo
        // null.
        activeAdInfo = adEvent.ad?.toAdInfo()?.also {
            updateActiveAdProgressInfo(it)
        }
        adsPlayer?.setActiveAd(activeAdInfo)
        // When an ad starts before any break-start event, the break is taken from the ad itself.
        // Its start offset is converted from stream time to content time, and the ad is copied
        // again so it carries the converted break before the break is opened.
        if (!isAdBreakStarted) {
            activeAdBreakInfo = activeAdInfo?.adBreakInfo
            activeAdBreakInfo?.let {adBreakInfo ->
                activeAdBreakInfo = adBreakInfo.copy(adBreakStartTimeOffsetMs = streamManager.getContentTimeMsForStreamTimeMs(adBreakInfo.adBreakStartTimeOffsetMs.toLong()).toDouble())
                activeAdInfo?.let {
                    activeAdInfo = it.copy(adBreakInfo = activeAdBreakInfo)
                }
            }
            logger.trace { "AdBreak Started" }
            startAdBreak()
        }
        processAdTrackingEvent(AdTrackingEvent.AD_STARTED_EVENT)
        adEventListenerProxy.onAdStart(activeAdInfo!!)

        // Record pre-roll ad load time
        if (adEvent.ad?.toAdBreakInfo()?.contentTimePosition == AdContentTimePosition.PREROLL) {
            preRollAdStartedTimeMs = SystemClock.elapsedRealtime()
            val preRollAdLoadTimeMs = preRollAdLoadTimeMs
            adsPlayer?.playerAdapter?.let {
                if (it is ExoPlayerAdapter) {
                    it.updateStreamStartUpTimeData(it.streamStartUpTimeData.recordPreRollAdLoadTimeMs(preRollAdLoadTimeMs))
                }
            }
        }
    }

    private fun endAd() {
        // Does nothing when no ad is active, so a repeated COMPLETED is ignored.
        activeAdInfo?.let {
            processAdTrackingEvent(AdTrackingEvent.AD_ENDED_EVENT)
            adEventListenerProxy.onAdEnd(it)
            activeAdInfo = null
            adsPlayer?.setActiveAd(null)
        }
    }

    private fun endAdBreak() {
        // Runs later on the main dispatcher under the mutex, so break state is cleared after the
        // current event handler returns. The isAdBreakStarted check makes it run once when
        // AD_BREAK_ENDED, CONTENT_RESUME_REQUESTED and a last-ad seek all signal the same end.
        coroutineScope.launch {
            mutex.withLock {
                if(isAdBreakStarted){
                    isAdBreakStarted = false
                    processAdTrackingEvent(AdTrackingEvent.AD_BREAK_ENDED_EVENT)
                    adEventListenerProxy.onAdBreakEnd(activeAdBreakInfo)
                    // Listeners hear the end before the context returns to MAIN and the break is
                    // cleared from the player.
                    adsPlayer?.internalPlayerContext = PlayerContext.MAIN
                    activeAdBreakInfo = null
                    adsPlayer?.setActiveAdBreak(null)
                }
            }
        }
    }

    /**
     * Publishes cue point starts in content time to the player, and to listeners when there are
     * any. It then groups the cue points into ad breaks for the player.
     */
    private fun processCuePointChangedEvent() {
        if (!isCuePointsChangedEventAlreadyProccessed) {
            isCuePointsChangedEventAlreadyProccessed = true

            // Cue points are given as stream positions.
            // So convert them into content positions and send the content cuepoints to app.
            vodSessionCuePointStartMarkers = streamManager.cuePoints.map { cuePoint ->

                // Convert stream position to content position
                val cuePointStartContentPositionMs = streamManager.getContentTimeMsForStreamTimeMs(cuePoint.startTimeMs)

                logger.trace { "Cue Point Content Position: ${formatTimeInHHMMSS(cuePointStartContentPositionMs)}" }
                logger.trace { "Cue Point Stream Position: ${formatTimeInHHMMSS(cuePoint.startTimeMs)}" }

                cuePointStartContentPositionMs
            }

            adsPlayer?.cuePoints = vodSessionCuePointStartMarkers

            if(vodSessionCuePointStartMarkers.isNotEmpty()) {
                adEventListenerProxy.onAdCuePointsAvailable(vodSessionCuePointStartMarkers.toLongArray())
            }

            // Convert the cuepoints into adbreaks to initialise the player
            adBreaks.putAll(streamManager.cuePoints.map { cuePoint ->
                val cuePointStartContentPositionMs = cuePoint.startTimeMs

                // Duration stays in stream time while the start is converted to content time.
                // Example: a cue point at 90000 to 120000 ms of stream time, after an earlier 30 s
                // break, gives duration 30000 ms and start 60000 ms.
                val cuePointDuration = (cuePoint.endTimeMs - cuePointStartContentPositionMs)
                // Convert stream start position to content position
                val cuePointContentDurationMS = streamManager.getContentTimeMsForStreamTimeMs(cuePointStartContentPositionMs)
                IMAAdCuePoint(
                    durationMs = cuePointDuration.toDouble(),
                    startTimeOffsetMs = cuePointContentDurationMS.toDouble()
                )
            }.toAdBreakInfoGroups())
            // The merged map stays in adBreaks, so setPlayer can pass it on later.
            adsPlayer?.setAdBreakInfo(adBreaks)
        }
    }

    /**
     * Wraps an SDK unknown-error code in a top-level ad playback error; the inner message lists
     * the likely causes.
     */
    private fun createStreamManagerInitError(): Error {
        val imaAdError = Error.create(
            AdError.AdErrorCode.UNKNOWN_ERROR.errorNumber,
            "Stream initialization failed because one of the following might have happened: \n 1. Content Source Id was incorrectly configured for VOD stream ad request. \n2. Asset Key was incorrectly configured for LIVE stream ad request. \n3. The stream is inactive."
        )

        return Error.create(
            266241,
            "Ad Playback failed. Please check top level error's internal error code for underlying failure reason.",
            internalError = imaAdError
        )
    }

    /**
     * Suspends until the bridge's loadUrl delivers a URL or the timeout passes; a null timeout
     * selects STREAM_LOAD_TIMEOUT_MS. On timeout it returns null, marks fallback playback, stamps
     * the failure time and stores an init error on the proxy, so load() must have run first. A
     * received URL clears the fallback flag. Each call consumes one URL.
     */
    suspend fun getStreamURL(streamURLFetchingTimeMs: Long?): String? {
        val startTimeMs = SystemClock.elapsedRealtime()
        val streamURL = withTimeoutOrNull(streamURLFetchingTimeMs?: STREAM_LOAD_TIMEOUT_MS) {
            streamURLTransferQueue.receive()
        }
        logger.trace { "Time taken to fetch stream url $streamURL is ${SystemClock.elapsedRealtime() - startTimeMs}" }
        if (streamURL == null) {
            isPlayingFallbackURL = true
            streamLoadFailedTimeMs = SystemClock.elapsedRealtime()
            val imaAdError = createStreamManagerInitError()
            adEventListenerProxy.streamLoadingError = imaAdError
        } else {
            isPlayingFallbackURL = false
        }
        return streamURL
    }

    override fun onAdError(adErrorEvent: AdErrorEvent) {
        // Any error before a pre-roll has started stamps the failure time, which
        // preRollAdLoadTimeMs uses when no start was recorded.
        if(preRollAdStartedTimeMs == 0L) {
            preRollAdFailedTimeMs = SystemClock.elapsedRealtime()
        }
        // A LOAD error with the unknown code is flagged on the proxy as an inactive stream.
        if (adErrorEvent.error.errorType == AdError.AdErrorType.LOAD && adErrorEvent.error.errorCodeNumber == AdError.AdErrorCode.UNKNOWN_ERROR.errorNumber) {
            adEventListenerProxy.isStreamInactiveError = true
        }
        // Uses the stack trace as the message when the SDK gives no localized message.
        adEventListenerProxy.onAdError(Error.create(adErrorEvent.error.errorCodeNumber, adErrorEvent.error.localizedMessage ?: adErrorEvent.error.stackTraceToString(), adErrorEvent.error.errorType.name))
    }

    override fun onAdEvent(adEvent: AdEvent) {
        // AD_PROGRESS is neither logged nor tracked. Every other type with a known tracking
        // mapping reaches listeners before the type-specific handling below.
        if (AdEventType.AD_PROGRESS != adEvent.type) {
            logger.info { "event: ${adEvent.type.name}" }
            val adTrackingEvent = toAdTrackingEvent(adEvent)
            if (adTrackingEvent != AdTrackingEvent.AD_UNKNOWN_EVENT) {
                adEventListenerProxy.onAdTrackingEvent(adTrackingEvent)
            }
        }

        when(adEvent.type) {
            AdEventType.LOADED -> {
                logger.trace { "VAST response has been received." }
                // Only a pre-roll's LOADED time is kept, as the start of the pre-roll load
                // measurement.
                if (adEvent.ad?.toAdBreakInfo()?.contentTimePosition == AdContentTimePosition.PREROLL) {
                    // Cache when Pre-roll VAST is loaded.
                    preRollAdLoadedTimeMs = SystemClock.elapsedRealtime()
                }
            }
            AdEventType.ALL_ADS_COMPLETED -> {
                logger.trace { "Done playing all ads, if any, in ads response." }
            }
            AdEventType.AD_BREAK_STARTED -> {
                if (!isAdBreakStarted) {
                    // A missing ad or the stream-to-content conversion can throw. Any exception is
                    // caught, and the break starts only if activeAdBreakInfo is non-null
                    // afterwards.
                    try {
                        activeAdBreakInfo = adEvent.ad!!.toAdBreakInfo()
                        activeAdBreakInfo = activeAdBreakInfo?.copy(adBreakStartTimeOffsetMs = streamManager.getContentTimeMsForStreamTimeMs(activeAdBreakInfo!!.adBreakStartTimeOffsetMs.toLong()).toDouble())
                    } catch (e: Exception) {

                    }

                    if (activeAdBreakInfo != null) {
                        logger.trace { "AdBreak Started" }
                        startAdBreak()
                    }
                }
            }
            AdEventType.STARTED -> {
                logger.trace { "Ad Started" }
                startAd(adEvent)
            }
            AdEventType.COMPLETED -> {
                logger.trace { "Ad Ended" }
                endAd()
            }
            AdEventType.AD_BREAK_ENDED -> {
                logger.trace { "AdBreak Ended" }
                endAdBreak()
            }
            AdEventType.SKIPPED -> {
                logger.trace { "Ad Skipped" }
            }
            AdEventType.CUEPOINTS_CHANGED -> processCuePointChangedEvent()
            // Like AD_BREAK_STARTED, this path converts the break start to content time.
            AdEventType.CONTENT_PAUSE_REQUESTED -> {
                if (!isAdBreakStarted) {
                    try {
                        activeAdBreakInfo = adEvent.ad!!.toAdBreakInfo()
                        activeAdBreakInfo = activeAdBreakInfo?.copy(adBreakStartTimeOffsetMs = streamManager.getContentTimeMsForStreamTimeMs(activeAdBreakInfo!!.adBreakStartTimeOffsetMs.toLong()).toDouble())
                    } catch (e: Exception) {

                    }

                    if (activeAdBreakInfo != null) {
                        startAdBreak()
                    }
                }
            }
            // Ends the break the same way as AD_BREAK_ENDED; endAdBreak's flag check keeps a
            // second signal from ending it twice.
            AdEventType.CONTENT_RESUME_REQUESTED -> { endAdBreak() }
            else -> { }
        }
    }

    override fun onAdsManagerLoaded(adsManagerLoadedEvent: AdsManagerLoadedEvent) {
        logger.trace { "onAdsManagerLoaded: $adsManagerLoadedEvent" }
        // startAd, the break-start branches, cue point processing and onReplaceAdTagParameters
        // read streamManager, and releaseAdsLoader destroys it only once this assignment has run.
        streamManager = adsManagerLoadedEvent.streamManager!!

        // A player that is already attached gets the stream id now; otherwise setPlayer copies it
        // later.
        adsPlayer?.streamId = streamManager.streamId

        streamManager.addAdErrorListener(this)
        streamManager.addAdEventListener(this)

        // A null preference keeps the SDK's default UI elements, while NONE passes an empty set.
        val adsRenderingSettings = sdkFactory.createAdsRenderingSettings().apply {
            adUIElementVisibilityPreference?.run {
                when (this) {
                    IMAAdUIVisibilityPreference.AD_ATTRIBUTION -> setUiElements(setOf(UiElement.AD_ATTRIBUTION))
                    IMAAdUIVisibilityPreference.NONE -> setUiElements(setOf())
                    IMAAdUIVisibilityPreference.AD_ATTRIBUTION_AND_COUNTDOWN -> setUiElements(setOf(UiElement.AD_ATTRIBUTION, UiElement.COUNTDOWN))
                }
            }
        }
        streamManager.init(adsRenderingSettings)
    }

    /**
     * Stores the request and the proxy before the request is sent, because SDK callbacks and
     * getStreamURL use the proxy.
     */
    internal fun load(adsRequest: SSAIAdsRequest, adEventListenerProxy: AdEventListenerProxy) {
        logger.trace { "load()" }
        this.adsRequest = adsRequest
        this.adEventListenerProxy = adEventListenerProxy
        adsLoader.addAdErrorListener(this)
        adsLoader.addAdsLoadedListener(this)
        buildStreamRequest()
        adsLoader.requestStream(streamRequest)
    }

    /**
     * Attaches a player and replays state gathered before attachment: the fallback flag, cue
     * points, ad breaks and, once the manager is loaded, the stream id. It registers
     * PlayerEventListener for player-to-SDK callbacks and records the stream URL fetch time when
     * the adapter is an ExoPlayerAdapter.
     */
    internal fun setPlayer(adsPlayer: IMADaiAdsPlayer) {
        this.adsPlayer = adsPlayer
        this.adsPlayer?.setIsPlayingFallbackURL(isPlayingFallbackURL)
        this.adsPlayer?.cuePoints = vodSessionCuePointStartMarkers
        this.adsPlayer?.setAdBreakInfo(adBreaks)
        this.adsPlayer?.setStreamEventListener(PlayerEventListener())
        if (::streamManager.isInitialized) {
            this.adsPlayer?.streamId = streamManager.streamId
        }
        isAttachedToPlayer = true

        this.adsPlayer?.run {
            // Forwards every emission of unwatched cue points to the app until another player
            // is attached or the loader is released.
            cuePointsCollectorJob?.cancel()
            // When the player has no policy handler, the launched coroutine finishes without
            // emitting anything.
            cuePointsCollectorJob = coroutineScope.launch {
                this@run.adPlaybackPolicyHandler?.unwatchedAdsCuePointsFlow()?.collect {
                    adEventListenerProxy.onAdCuePointsAvailable(it.toLongArray())
                }
            }
        }

        adsPlayer.playerAdapter?.let {
            if (it is ExoPlayerAdapter) {
                val streamUrlFetchTimeMs = streamUrlFetchTimeMs
                it.updateStreamStartUpTimeData(it.streamStartUpTimeData.recordSSAIStreamUrlFetchTimeMs(streamUrlFetchTimeMs))
            }
        }
    }

    /**
     * True once any player has been attached through setPlayer.
     */
    internal val isAdsLoaderManagerReused: Boolean
        get() = isAttachedToPlayer

    /**
     * Milliseconds from bridge creation to URL delivery, or to the timeout when no URL came; 0 if
     * either end is missing. Example: start 1000 and URL at 3500 give 2500. Delivery wins over
     * failure when both are recorded.
     */
    private val streamUrlFetchTimeMs: Long
        get() {
            var streamUrlFetchTimeMs = 0L
            if (streamLoadStartTimeMs != 0L && (streamLoadCompletionTimeMs != 0L || streamLoadFailedTimeMs != 0L)) {
                val actualLoadEndTime = if (streamLoadCompletionTimeMs != 0L) streamLoadCompletionTimeMs else streamLoadFailedTimeMs
                streamUrlFetchTimeMs = actualLoadEndTime - streamLoadStartTimeMs
            }
            return streamUrlFetchTimeMs
        }

    /**
     * Milliseconds from the pre-roll's LOADED to its STARTED, otherwise to the first recorded
     * error, otherwise 0. Example: loaded at 5000 and started at 5800 give 800.
     */
    private val preRollAdLoadTimeMs: Long
        get() {
            var preRollAdLoadTimeMs = 0L
            if (preRollAdStartedTimeMs != 0L && preRollAdLoadedTimeMs != 0L) {
                preRollAdLoadTimeMs = preRollAdStartedTimeMs - preRollAdLoadedTimeMs
            } else if (preRollAdFailedTimeMs != 0L && preRollAdLoadedTimeMs != 0L) {
                preRollAdLoadTimeMs = preRollAdFailedTimeMs - preRollAdLoadedTimeMs
            }
            return preRollAdLoadTimeMs
        }

    /**
     * Supplies the ad view group and the overlay list. Each getter call builds a new object, and
     * overlays come from the given UI scopes mapped to Media3 purposes.
     */
    internal inner class CustomAdViewProvider(private val adOverlayUIScopes: List<AdOverlayUIScope>? = null): AdViewProvider {
        /**
         * checkStateNotNull throws with the given message if the frame is null.
         */
        override fun getAdViewGroup(): ViewGroup {
            return context.run {
                FrameLayout(this).apply {
                    layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
                }
            }.let { Assertions.checkStateNotNull(it, "ad overlay must be present for ad playback") }
        }

        override fun getAdOverlayInfos(): MutableList<AdOverlayInfo> {
            return mutableListOf<AdOverlayInfo>().apply {
                adOverlayUIScopes?.takeIf { it.isNotEmpty() }?.forEach {
                    this.add(it.toExoAdOverlayInfo())
                }
            }
        }
    }

    /**
     * Adds hooks to the SDK's stream player callback so the player can report progress ticks,
     * playback end and replaced ad tag parameters.
     */
    interface StreamEventListener : VideoStreamPlayer.VideoStreamPlayerCallback {
        fun onPlaybackFinished()
        fun onPlaybackProgress()
        fun onReplaceAdTagParameters(adTagParameters: Map<String, String>)
    }

    /**
     * Given to the player in setPlayer. It relays player state to every callback the SDK
     * registered and drives the ad progress countdown.
     */
    inner class PlayerEventListener : StreamEventListener {

        private var playbackPaused: Boolean = false

        override fun onPlaybackProgress() {
            // Example: for a 15 s ad, successive ticks report 14000, 13000 and so on down to 0 ms.
            // Once the count drops below zero nothing more is sent until the next ad resets it.
            if (!playbackPaused && isAdBreakStarted) {
                activeAdProgress -= 1L

                if (activeAdProgress >= 0) {
                    coroutineScope.launch {
                        activeAdProgressInfo?.copy(
                            currentPositionMs = TimeUnit.SECONDS.toMillis(activeAdProgress)
                        )?.also {
                            logger.trace { "Ad Progress Info: $it" }
                            adEventListenerProxy.onAdPlaybackProgress(it)
                        }
                    }
                }
            }
        }

        override fun onPlaybackFinished() {
            // Releases the stream manager and loader when playback ends; nothing here creates them
            // again.
            releaseAdsLoader()
        }

        override fun onReplaceAdTagParameters(adTagParameters: Map<String, String>) {
            // Needs onAdsManagerLoaded to have set streamManager first.
            streamManager.replaceAdTagParameters(adTagParameters)
        }

        override fun onContentComplete() {
            videoStreamPlayerCallbacks.forEach {
                it.onContentComplete()
            }
        }

        override fun onPause() {
            // Pausing stops the progress countdown until onResume clears the flag.
            playbackPaused = true
            videoStreamPlayerCallbacks.forEach {
                it.onPause()
            }
        }

        override fun onResume() {
            playbackPaused = false
            videoStreamPlayerCallbacks.forEach {
                it.onResume()
            }
        }

        override fun onUserTextReceived(userText: String) {
            videoStreamPlayerCallbacks.forEach {
                logger.trace { "USER TEXT: $userText" }
                it.onUserTextReceived(userText)
            }
        }

        override fun onVolumeChanged(percentage: Int) {
            videoStreamPlayerCallbacks.forEach {
                it.onVolumeChanged(percentage)
            }
        }
    }
}
