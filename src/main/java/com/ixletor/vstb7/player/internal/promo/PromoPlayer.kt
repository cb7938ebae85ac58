/*
 * Wraps a content player whose stream already has promos spliced into its timeline and presents
 * those promos as ad breaks. At construction the promos are grouped into contiguous breaks and
 * per-promo infos, and a playback policy handler is chosen. After that, an internal listener on
 * the content player starts and ends breaks and promos as the playhead crosses their offsets, and
 * it notifies ad listeners on the main thread. Time and duration getters and wrapped caller
 * listeners subtract promo time, seeks go through the policy handler, and a background handler
 * thread posts countdown progress every second during a break.
 */
package com.ixletor.vstb7.player.internal.promo

import com.ixletor.vstb7.FoundationFactory
import com.ixletor.vstb7.logging.Logger
import android.graphics.Bitmap
import android.os.Handler
import android.os.HandlerThread
import android.os.Looper
import android.os.Message
import android.os.Process.THREAD_PRIORITY_BACKGROUND
import android.widget.FrameLayout
import androidx.media3.common.C
import com.ixletor.vstb7.error.Error
import com.ixletor.vstb7.player.PlaybackPolicyHandler
import com.ixletor.vstb7.player.Player
import com.ixletor.vstb7.player.Player.AuxiliaryListener
import com.ixletor.vstb7.player.Player.Listener
import com.ixletor.vstb7.player.PlayerAdapter
import com.ixletor.vstb7.player.ad.AdBreakInfo
import com.ixletor.vstb7.player.ad.AdComposedPlayer
import com.ixletor.vstb7.player.ad.AdContentTimePosition
import com.ixletor.vstb7.player.ad.AdEventListener
import com.ixletor.vstb7.player.ad.AdInfo
import com.ixletor.vstb7.player.ad.AdInsertionType
import com.ixletor.vstb7.player.ad.AdPlaybackPolicy
import com.ixletor.vstb7.player.ad.AdProgressInfo
import com.ixletor.vstb7.player.ad.AdTrackingEvent
import com.ixletor.vstb7.player.ad.cuepoint.policy.DefaultAdCuePointPlaybackPolicyHandler
import com.ixletor.vstb7.player.ad.om.OpenMeasurementEventObserver
import com.ixletor.vstb7.player.ad.util.findAdBreakDurationsPriorTo
import com.ixletor.vstb7.player.ad.util.findAllAdBreaksDuration
import com.ixletor.vstb7.player.ad.util.policyLogger
import com.ixletor.vstb7.player.drm.DRMDelegate
import com.ixletor.vstb7.player.event.Action
import com.ixletor.vstb7.player.event.StreamTimelineEvent
import com.ixletor.vstb7.player.event.StreamTimelineMetadata
import com.ixletor.vstb7.player.info.playback.StreamInformation
import com.ixletor.vstb7.player.model.BufferingState
import com.ixletor.vstb7.player.model.PlaybackProperties
import com.ixletor.vstb7.player.model.PlaybackState
import com.ixletor.vstb7.player.model.PlayerContext
import com.ixletor.vstb7.player.model.ResizeMode
import com.ixletor.vstb7.player.model.SeekPreference
import com.ixletor.vstb7.player.model.SeekingState
import com.ixletor.vstb7.player.model.TrackVariantInfo
import com.ixletor.vstb7.player.promo.Promo
import com.ixletor.vstb7.player.text.CaptionSettingsSelector
import com.ixletor.vstb7.util.AppLifecycleEventCallback
import com.ixletor.vstb7.util.AppProcessLifecycleObserver
import java.lang.ref.WeakReference
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch

/**
 * discardAdBreak adds this to a break's end, so the seek lands 1000 ms past the break. For a break
 * at 60000 ms lasting 10000 ms the target is 71000.
 */
const val SEEK_ADJUST_VALUE = 1000

/**
 * Shared by every PromoPlayer built without its own logger; its entries carry the FL_PROMO_PLAYER
 * tag and a call-site prefix.
 */
val defaultPlayerLogger = FoundationFactory.defaultPlatformFactory()
    .loggerWith {
        tag("FL_PROMO_PLAYER")
        prefixCallSiteInfo(true)
        maxVerboseLevel(Logger.DEFAULT_LOGGER_LEVEL)
    }

/**
 *  @suppress
 */
public class PromoPlayer(
    val contentPlayer: Player,
    promos: List<Promo>,
    val adPlaybackPolicy: AdPlaybackPolicy? = null,
    val playbackPolicyHandler: PlaybackPolicyHandler? = null,
    val playbackPolicyHandlerListener: PlaybackPolicyHandler.Listener? = null,
    private val logger: Logger = defaultPlayerLogger
) : AdComposedPlayer {

    /** @suppress */
    override val playerAdapter: PlayerAdapter
        get() = contentPlayer.playerAdapter
    /** @suppress */
    override val captionSettingsSelector: CaptionSettingsSelector
        get() = playerAdapter.captionSettingSelector

    /**
     * @suppress
     */
    override val playbackProperties: PlaybackProperties get() = contentPlayer.playbackProperties

    /**
     * Set once the current break's start has been announced, and cleared when its end fires or the
     * session is released. While it is false, the progress handler searches for the next break.
     */
    private var isPromoBreakStarted: Boolean = false
    /**
     * Set once the active promo's start has been announced and cleared at its end. While it is
     * false, setNextActivePromo may pick another promo.
     */
    private var isPromoStarted: Boolean = false
    /**
     * Created for each break only when at least one ad listener exists, and quit at break end or
     * on session release.
     */
    private var promoPlaybackProgressHandlerThread: HandlerThread? = null
    private var promoPlaybackProgressHandler: PromoPlaybackProgressHandler? = null
    /**
     * Holds PROMO from break start to break end. Both isPlayingAd and the next-break and
     * next-promo searches read it.
     */
    private var internalPlayerContext: PlayerContext = PlayerContext.MAIN
    /**
     * The break the progress handler is waiting to start or is running now. The first break is
     * armed on LOADED; later ones are picked by setNextActivePromoBreak.
     */
    private var activePromoBreakInfo: AdBreakInfo? = null
    private var activePromoInfo: AdInfo? = null
    /**
     * One proxy per addListener call, kept so that removeListener can unhook it from the content
     * player.
     */
    private val playerListenerProxies: MutableList<PlayerListenerProxy> = mutableListOf()
    override var drmDelegate: DRMDelegate? = null
    /**
     * True until the first load or play call, which resolves the initial start time through the
     * policy handler and then flips this to false.
     */
    private var isInitialPlayback = true

    /**
     * End offset, in stream time, of the last break that started; a break at 60000 ms lasting
     * 10000 sets it to 70000. The value -1.0 means no break has started yet, and it blocks
     * setNextActivePromoBreak from searching.
     */
    private var previousActivePromoBreakTimeOffset: Double = -1.0

    /**
     * @suppress
     */
    override var omEventObserver: OpenMeasurementEventObserver? = null
    /**
     * Sum of all break durations, computed once in init. The window-duration getter and each
     * listener proxy subtract it.
     */
    private var vodSessionPromosDuration: Long = 0L
    /**
     * The caller's handler if one was given, otherwise a default built from adPlaybackPolicy.
     * Every seek and the initial start position are resolved through it.
     */
    private var promoPlaybackPolicyHandler: PlaybackPolicyHandler? = null

    /**
     * @suppress
     */
    override val playerContext
        get() = internalPlayerContext

    /**
     * Interface which when registered to player will receive ad events, such
     * as ad start, ad end, ad break start, ad break end, etc.
     */
    @Deprecated("Use registerAdListener/unregisterAdListener functions instead")
    override var adEventListener: AdEventListener? = null

    override val adInsertionType: AdInsertionType?
        get() = null

    /**
     * A list of ad event listeners
     */
    override val adListeners: MutableList<WeakReference<AdEventListener>> = mutableListOf()

    /**
     * Copied from the content player once at construction. Later writes change only these fields
     * and are not passed on to the content player.
     */
    override var preferredAudioMimeTypes: Array<String>? = contentPlayer.preferredAudioMimeTypes
    override var preferredVideoMimeTypes: Array<String>? = contentPlayer.preferredVideoMimeTypes
    /**
     * Breaks in the order of the promo list. Filled once in init and not changed afterwards.
     */
    private val promoBreakInfoList: MutableList<AdBreakInfo> = mutableListOf()
    /**
     * One entry per promo, in promo-list order, each linked to the break that contains it.
     */
    private val promoInfoList: MutableList<AdInfo> = mutableListOf()
    /**
     * Listener and progress notifications are launched here on the main thread. The supervisor job
     * keeps one failed child from cancelling the scope.
     */
    private val coroutineScope = CoroutineScope(Dispatchers.Main + SupervisorJob())

    /**
     * Registered in init and unregistered in releaseSession. When the app returns to the
     * foreground during a break, the policy handler is told that playback was interrupted.
     */
    private val appLifecycleEventCallback = object : AppLifecycleEventCallback {
        override fun onAppForeground() {
            policyLogger.trace { "onAppForeground" }
            if (isPlayingAd) {
                promoPlaybackPolicyHandler?.playbackInterrupted()
            }
        }
    }
    /**
     * Receives the content player's raw stream-time callbacks, unlike caller listeners, which go
     * through time-adjusted proxies. This listener drives all break and promo state.
     */
    private val internalPlayerListener = object : Listener {

        override fun onStateChange(
            playbackState: PlaybackState,
            bufferingState: BufferingState,
            seekingState: SeekingState
        ) {

            // STOPPING clears all break and promo tracking and stops progress reporting.
            if (playbackState == PlaybackState.STOPPING) {
                releaseSession()
            }

            // LOADED announces the cue points and arms the first break and the first promo.
            if (playbackState == PlaybackState.LOADED) {
                prepareSession()
            }
        }

        // Reads index 0 of both lists directly, so it relies on a non-empty promo list having been
        // passed at construction. The cue points are the stream-time starts of the breaks, and
        // nothing is announced when there are none.
        private fun prepareSession() {
            val vodPromoCuePoints = getVODSessionCuePoints()

            if (vodPromoCuePoints.isNotEmpty()) {
                adEventListener?.onAdCuePointsAvailable(vodPromoCuePoints.toLongArray())
                forEachAdListener { it.onAdCuePointsAvailable(vodPromoCuePoints.toLongArray()) }
            }
            activePromoBreakInfo = promoBreakInfoList[0]
            activePromoInfo = promoInfoList[0]
        }

        // Runs on every content tick. Example with one break at 10000 ms holding promo A of 5000
        // ms and promo B of 10000 ms: at 10000 the break and A start; at 15000 A ends and, once A
        // is cleared, B is picked and starts on a following tick; at 25000 B and the break both
        // end.
        override fun onProgressUpdate(currentTimeInWindowMs: Long, currentWindowDurationMs: Long) {

            // Skips negative times and any tick on which the content player itself reports playing
            // an ad.
            if (currentTimeInWindowMs >= 0L && !contentPlayer.isPlayingAd) {
                activePromoBreakInfo?.let { promoBreak ->
                    if (!isPromoBreakStarted && currentTimeInWindowMs >= promoBreak.adBreakStartTimeOffsetMs) {
                        startPromoBreak(promoBreak)

                        isPromoBreakStarted = true
                    }

                    activePromoInfo?.let { promo ->
                        if (!isPromoStarted && currentTimeInWindowMs >= promo.adStartTimeOffsetMs) {
                            startPromo(promo)

                            isPromoStarted = true
                        }
                        // Pushes the promo's remaining time to the countdown handler on every tick
                        // while a promo is active.
                        updatePromoPlaybackProgress(currentTimeInWindowMs)
                        if (currentTimeInWindowMs >= (promo.adStartTimeOffsetMs + promo.durationMs)) {
                            endPromo(promo)

                            isPromoStarted = false
                        }
                    }

                    // The break ends on the first tick at or past its start plus its summed
                    // duration. This can happen on the same tick as its last promo's end.
                    if (currentTimeInWindowMs >= (promoBreak.adBreakStartTimeOffsetMs + promoBreak.durationMs)) {
                        endPromoBreak(promoBreak)

                        isPromoBreakStarted = false
                    }
                }

                // Searched only when no break is running. A break found here starts on a later
                // tick through the branch above.
                if (!isPromoBreakStarted) {
                    setNextActivePromoBreak(currentTimeInWindowMs)
                }

                if (!isPromoStarted) {
                    setNextActivePromo(currentTimeInWindowMs)
                }
            }
        }

        // Remaining time is the promo's end minus the playhead. For a promo at 10000 ms lasting
        // 15000 ms, a playhead of 12000 gives 13000, and the handler stores that as 13 whole
        // seconds.
        private fun updatePromoPlaybackProgress(currentTimeInWindowMs: Long) {
            activePromoInfo?.let {
                val progress = it.durationMs - currentTimeInWindowMs + it.adStartTimeOffsetMs
                promoPlaybackProgressHandler?.updateProgress(it, progress.toLong())
            }
        }

        private fun cancelPromoPlaybackProgress() {
            promoPlaybackProgressHandler?.cancelProgress()
        }

        // An error ends the session in the same way as STOPPING.
        override fun onError(error: Error) {
            logger.trace { "Player error: $error" }
            releaseSession()
        }

        // Records the break's end, sets the policy event, switches to PROMO and starts the
        // countdown thread, all before listeners hear of the break. Main.immediate runs the
        // notifications at once when the caller is already on the main thread and posts them
        // otherwise.
        private fun startPromoBreak(promoBreak: AdBreakInfo) {
            logger.trace { promoBreak.toString() }

            previousActivePromoBreakTimeOffset = promoBreak.adBreakStartTimeOffsetMs + promoBreak.durationMs

            setAdPlaybackPolicyAdTrackingEvent(AdTrackingEvent.AD_BREAK_STARTED_EVENT)

            internalPlayerContext = PlayerContext.PROMO

            startPromoPlaybackProgressReporting()

            coroutineScope.launch(Dispatchers.Main.immediate) {
                adEventListener?.onAdBreakStart(promoBreak)
                forEachAdListener { it.onAdBreakStart(promoBreak) }
            }
        }

        // Stops the countdown thread and returns to MAIN before listeners run. The break is
        // cleared only after they have been notified.
        private fun endPromoBreak(promoBreak: AdBreakInfo) {

            logger.trace { promoBreak.toString() }

            setAdPlaybackPolicyAdTrackingEvent(AdTrackingEvent.AD_BREAK_ENDED_EVENT)
            stopPromoPlaybackProgressReporting()

            internalPlayerContext = PlayerContext.MAIN

            coroutineScope.launch(Dispatchers.Main.immediate) {
                adEventListener?.onAdBreakEnd(promoBreak)
                forEachAdListener { it.onAdBreakEnd(promoBreak) }
                activePromoBreakInfo = null
            }
        }

        // Only the policy event is set synchronously; the listener calls follow through the
        // main-thread scope.
        private fun startPromo(promo: AdInfo) {
            logger.trace { promo.toString() }

            setAdPlaybackPolicyAdTrackingEvent(AdTrackingEvent.AD_STARTED_EVENT)

            coroutineScope.launch(Dispatchers.Main.immediate) {
                adEventListener?.onAdStart(promo)
                forEachAdListener { it.onAdStart(promo) }
            }
        }

        // Cancels pending countdown ticks but keeps the thread alive for the next promo in the
        // same break. Clearing activePromoInfo after the listeners run is what lets
        // setNextActivePromo pick the following promo.
        private fun endPromo(promo: AdInfo) {
            logger.trace { promo.toString() }

            setAdPlaybackPolicyAdTrackingEvent(AdTrackingEvent.AD_ENDED_EVENT)
            cancelPromoPlaybackProgress()

            coroutineScope.launch(Dispatchers.Main.immediate) {
                adEventListener?.onAdEnd(promo)
                forEachAdListener { it.onAdEnd(promo) }
                activePromoInfo = null
            }
        }

        // Writes only when the event differs from the handler's current one, so the same event is
        // never assigned twice in a row.
        private fun setAdPlaybackPolicyAdTrackingEvent(adTrackingEvent: AdTrackingEvent) {
            logger.trace { adTrackingEvent.name }
            if (promoPlaybackPolicyHandler?.adTrackingEvent != adTrackingEvent) {
                promoPlaybackPolicyHandler?.adTrackingEvent = adTrackingEvent
            }
        }

        // Searches only during a break and only after the previous promo has been cleared. It
        // takes the first promo whose span holds the playhead.
        private fun setNextActivePromo(currentProgressMs: Long) {
            if (internalPlayerContext == PlayerContext.PROMO && activePromoInfo == null) {
                promoInfoList.forEach {
                    if (isInPromo(currentProgressMs, it)) {
                        activePromoInfo = it
                        return
                    }
                }
            }
        }

        // Searches only outside a break, only after a first break has started, and only once the
        // playhead is past that break's end. It then takes the first break whose span holds the
        // playhead: after a break ending at 25000, a tick at 60500 selects a break covering 60000
        // to 70000.
        private fun setNextActivePromoBreak(currentProgressMs: Long) {

            if (internalPlayerContext == PlayerContext.MAIN && previousActivePromoBreakTimeOffset != -1.0 &&
                currentProgressMs > previousActivePromoBreakTimeOffset
            ) {
                promoBreakInfoList.forEach {
                    if (isInPromoBreak(currentProgressMs, it)) {
                        activePromoBreakInfo = it
                        return
                    }
                }
            }
        }
    }

    /**
     * The order matters here: promo infos look up the finished break list, and the total duration
     * is summed from it.
     */
    init {
        createPromoBreakInfoList(promos)
        creatingPromoInfo(promos)
        vodSessionPromosDuration = findAllAdBreaksDuration(promoBreakInfoList)
        contentPlayer.addListener(internalPlayerListener)

        // checkNotNull throws IllegalStateException when neither a handler nor an ad playback
        // policy was given.
        promoPlaybackPolicyHandler = when {
            playbackPolicyHandler != null -> {
                playbackPolicyHandler
            }

            else -> {
                DefaultAdCuePointPlaybackPolicyHandler(
                    contentPlayer, checkNotNull(adPlaybackPolicy)
                )
            }
        }.apply {
            // The listener is attached only when one was passed in.
            playbackPolicyHandlerListener?.let { this?.listener = it }
            // The handler resolves seeks over the promo breaks; it takes their starts in content
            // time (without the breaks before them), the promos give them in stream time.
            this?.setAdHandlingContext(promoBreakInfoList.map {
                // Example: breaks at 0 and 60000 ms, each lasting 10000 ms, are handed over as
                // starting at 0 and 50000.
                it.copy(adBreakStartTimeOffsetMs = it.adBreakStartTimeOffsetMs - findAdBreakDurationsPriorTo(it.adBreakStartTimeOffsetMs.toLong(), promoBreakInfoList))
            })
        }
        // Registered only here; releaseSession removes it and nothing in this class registers it
        // again.
        AppProcessLifecycleObserver.registerAppLifecycleEventCallback(appLifecycleEventCallback)
    }

    override var audioVolume: Float
        get() = contentPlayer.audioVolume
        set(value) {
            contentPlayer.audioVolume = value
        }

    override val streamInformation: StreamInformation?
        get() = contentPlayer.streamInformation

    override var audioVolumeMuted: Boolean
        get() = contentPlayer.audioVolumeMuted
        set(value) {
            contentPlayer.audioVolumeMuted = value
        }

    override var deviceAudioVolume: Int
        get() = contentPlayer.deviceAudioVolume
        set(value) {
            contentPlayer.deviceAudioVolume = value
        }

    override val deviceAudioMaxVolume: Int
        get() = contentPlayer.deviceAudioMaxVolume

    override val contentURL: String?
        get() = contentPlayer.contentURL

    override var subtitleBottomMarginPosition: Int
        get() = contentPlayer.subtitleBottomMarginPosition
        set(value) {
            contentPlayer.subtitleBottomMarginPosition = value
        }

    override val playbackState: PlaybackState
        get() = contentPlayer.playbackState

    override val bufferingState: BufferingState
        get() = contentPlayer.bufferingState

    override val seekingState: SeekingState
        get() = contentPlayer.seekingState

    override val currentEpochTimeMs: Long
        get() = contentPlayer.currentEpochTimeMs

    override val currentOffsetFromLiveEdgeMs: Long
        get() = contentPlayer.currentOffsetFromLiveEdgeMs

    override var playbackRateFactor: Float
        get() = contentPlayer.playbackRateFactor
        set(value) {
            contentPlayer.playbackRateFactor = value
        }

    override val playerView: FrameLayout?
        get() = contentPlayer.playerView

    override var resizeMode: ResizeMode
        get() = contentPlayer.resizeMode
        set(value) {
            contentPlayer.resizeMode = value
        }

    override val subtitleView: FrameLayout?
        get() = contentPlayer.subtitleView

    override val rawPlayer: Any?
        get() = contentPlayer.rawPlayer

    override suspend fun getThumbnail(positionMs: Long, thumbnailHandler: (bitmap: Bitmap?) -> Unit) {
        contentPlayer.getThumbnail(positionMs, thumbnailHandler)
    }

    /**
     * Requires the content player to also be an AdComposedPlayer; otherwise the cast throws
     * ClassCastException.
     */
    override val adPlayerViews: List<FrameLayout>?
        get() = (contentPlayer as AdComposedPlayer).adPlayerViews

    /**
     * The content player's timeline includes promos. This subtracts the breaks before the playhead
     * so callers see content-only time, and negative results clamp to 0. Example: with 15000 ms of
     * earlier breaks and a raw time of 20000, the result is 5000. An unknown time stays unknown.
     */
    override val currentTimeInWindowMs: Long
        get() {
            if (contentPlayer.currentTimeInWindowMs == C.TIME_UNSET) return C.TIME_UNSET
            val priorAdBreakDuration =
                findAdBreakDurationsPriorTo(contentPlayer.currentTimeInWindowMs, promoBreakInfoList)
            val trueTime: Long = contentPlayer.currentTimeInWindowMs - priorAdBreakDuration

            return when {
                trueTime < 0 -> 0
                else -> trueTime
            }
        }

    /**
     * Example: a 600000 ms window with 30000 ms of promos reports 570000. An unknown duration stays unknown.
     */
    override val currentWindowDurationMs: Long
        get() {
            if (contentPlayer.currentWindowDurationMs == C.TIME_UNSET) return C.TIME_UNSET
            return contentPlayer.currentWindowDurationMs - vodSessionPromosDuration
        }

    override fun abort(error: Error) {
        contentPlayer.abort(error)
    }

    override fun activeTrackVariant(type: TrackVariantInfo.Type): TrackVariantInfo {
        return contentPlayer.activeTrackVariant(type)
    }

    override fun addAuxiliaryListener(listener: AuxiliaryListener) {
        contentPlayer.addAuxiliaryListener(listener)
    }

    /**
     * Caller listeners are never added to the content player directly; each one is wrapped so its
     * progress times come out content-only.
     */
    override fun addListener(listener: Listener) {
        registerProxyListener(listener)
    }

    override fun availableTrackVariants(type: TrackVariantInfo.Type): Array<TrackVariantInfo> {
        return contentPlayer.availableTrackVariants(type)
    }

    override val isLive: Boolean
        get() = contentPlayer.isLive

    /**
     * True from break start to break end, whether or not a promo inside the break is running.
     */
    override val isPlayingAd: Boolean
        get() = playerContext == PlayerContext.PROMO

    /**
     * The first of load or play resolves the player's configured initial start time through the
     * policy handler before the content player acts. Later calls skip this step.
     */
    override fun load() {
        //Check if this is first time call of play() or load()
        if (isInitialPlayback) {
            val initialStartTime = contentPlayer.playbackProperties.initialStartTimeMs
            promoPlaybackPolicyHandler?.resolveSeekIntent(initialStartTime)

            isInitialPlayback = !isInitialPlayback
        }
        contentPlayer.load()
    }

    override fun pause() {
        contentPlayer.pause()
    }

    /**
     * Shares the one-shot flag with load, so only whichever of the two runs first resolves the
     * start time.
     */
    override fun play() {
        //Check if this is first time call of play() or load()
        if (isInitialPlayback) {
            val initialStartTime = contentPlayer.playbackProperties.initialStartTimeMs
            promoPlaybackPolicyHandler?.resolveSeekIntent(initialStartTime)

            isInitialPlayback = !isInitialPlayback
        }
        contentPlayer.play()
    }

    override fun removeAuxiliaryListener(listener: AuxiliaryListener) {
        contentPlayer.removeAuxiliaryListener(listener)
    }

    /**
     * Removes at most one proxy per call.
     */
    override fun removeListener(listener: Listener) {
        unregisterProxyListener(listener)
    }

    /**
     * Seeks never reach the content player directly; the policy handler decides the final position
     * over the promo breaks.
     */
    override fun seek(seekPoint: Long, seekPreference: SeekPreference?) {
        promoPlaybackPolicyHandler?.resolveSeekIntent(seekPoint, seekPreference)
    }

    /**
     * The target is the content player's raw stream time plus the preferred increment, and it is
     * dropped when it passes the raw window duration. With no increment configured nothing
     * happens. Example: a raw time of 30000 and an increment of 10000 ask the handler for 40000
     * with EXACT.
     */
    override fun seekForward() {
        playbackProperties.preferredSeekForwardIncrementMs?.toLong()?.let {
            val timeToSeekTo = contentPlayer.currentTimeInWindowMs.plus(it)
            if (timeToSeekTo <= contentPlayer.currentWindowDurationMs) {
                promoPlaybackPolicyHandler?.resolveSeekIntent(
                    timeToSeekTo,
                    SeekPreference.EXACT
                )
            }
        }
    }

    /**
     * Works like seekForward in reverse; a target below 0 is dropped rather than clamped.
     */
    override fun seekBack() {
        playbackProperties.preferredSeekBackIncrementMs?.toLong()?.let {
            val timeToSeekTo = contentPlayer.currentTimeInWindowMs.minus(it)
            if (timeToSeekTo >= 0) {
                promoPlaybackPolicyHandler?.resolveSeekIntent(timeToSeekTo, SeekPreference.EXACT)
            }
        }
    }

    override fun seekToLiveEdge() {
        contentPlayer.seekToLiveEdge()
    }

    override fun send(
        streamTimelineEvent: StreamTimelineEvent,
        suggestedAction: Action,
        streamTimelineMetadata: StreamTimelineMetadata?
    ) {
        contentPlayer.send(streamTimelineEvent, suggestedAction, streamTimelineMetadata)
    }

    override fun setPreferredBitrateThresholds(maxBitrate: Int, minBitrate: Int) {
        contentPlayer.setPreferredBitrateThresholds(maxBitrate, minBitrate)
    }

    @Deprecated(
        "Replaced with setPreferredBitrateThresholds",
        ReplaceWith("player.setPreferredPeakBitrateThreshold(type, peakBitrate)")
    )
    override fun setPreferredPeakBitrateThreshold(type: TrackVariantInfo.Type, peakBitrate: Int) {
        contentPlayer.setPreferredPeakBitrateThreshold(type, peakBitrate)
    }

    override fun availableMimeType(type: TrackVariantInfo.Type): Array<String> {
        return contentPlayer.availableMimeType(type)
    }

    override fun setPreferredTrackVariant(type: TrackVariantInfo.Type, variantInfo: TrackVariantInfo) {
        contentPlayer.setPreferredTrackVariant(type, variantInfo)
    }

    override fun stop() {
        contentPlayer.stop()
    }

    /**
     * Seeks the content player straight to the active promo's end, bypassing the policy handler; a
     * promo at 10000 ms lasting 5000 seeks to 15000. With no active promo the target is 0 and no
     * seek happens.
     */
    override fun skipAd() {
        val skipAdTime = activePromoInfo?.adStartTimeOffsetMs?.plus(activePromoInfo!!.durationMs)?.toLong() ?: 0L

        if (skipAdTime > 0) {
            contentPlayer.seek(skipAdTime)
        }
    }

    /**
     * Also bypasses the policy handler, and does nothing when no break is active.
     */
    override fun discardAdBreak() {
        activePromoBreakInfo?.let {
            val adBreakDuration = it.adBreakStartTimeOffsetMs + it.durationMs + SEEK_ADJUST_VALUE
            contentPlayer.seek(adBreakDuration.toLong())
        }
    }

    /**
     * Cue points, as the start offsets in milliseconds of the promo breaks, for this player.
     */
    override var cuePoints: List<Long>
        set(_) {}
        get() {
            // The empty setter discards assignments. Each read rebuilds the list of break starts
            // in stream time from promoBreakInfoList.
            val cuePointsList = mutableListOf<Long>()
            promoBreakInfoList.forEach {
                cuePointsList.add(it.adBreakStartTimeOffsetMs.toLong())
            }
            return cuePointsList
        }

    /**
     * Labels each promo by index. Before the first gap, a promo is PREROLL when it starts at 0 or
     * runs on directly from the previous promo; the first promo after a gap is MIDROLL, and so is
     * every later one. Promos at 0–5000, 5000–10000 and 60000–70000 give PREROLL, PREROLL,
     * MIDROLL, and a first promo that does not start at 0 is MIDROLL.
     */
    private fun promoTimeToPromoContentTimePosition(promos: List<Promo>): List<AdContentTimePosition> {
        val contentTimePositions = mutableListOf<AdContentTimePosition>()
        var hasMidRoll = false
        promos.forEachIndexed { index, promoToProcess ->
            when {
                //If start offset is 0, it is preroll
                promoToProcess.startTimeOffsetMs == 0.0 -> {
                    contentTimePositions.add(index, AdContentTimePosition.PREROLL)
                }
                // Handle the case when there are consecutive ad blocks at the start of the content,
                // which should all be labeled PREROLL but will instead be labeled MIDROLL without this branch
                !hasMidRoll -> {
                    val previousPromo = promos.getOrNull(index - 1)
                    if (previousPromo != null &&
                        previousPromo.startTimeOffsetMs + previousPromo.durationMs == promoToProcess.startTimeOffsetMs
                    ) {
                        contentTimePositions.add(index, AdContentTimePosition.PREROLL)
                    } else {
                        contentTimePositions.add(index, AdContentTimePosition.MIDROLL)
                        hasMidRoll = true
                    }
                }
                else -> {
                    contentTimePositions.add(index, AdContentTimePosition.MIDROLL)
                }
            }
        }
        return contentTimePositions
    }

    /**
     * Remaining time of a span, clamped to the range 0 to duration. For a start of 10000 and a
     * duration of 15000, it gives 15000 at playhead 0, 3000 at 22000 and 0 at 30000.
     */
    private fun getRemainingTime(playhead: Long, startTimeOffset: Double, duration: Double): Double {
        val endTime = startTimeOffset + duration
        return (endTime - playhead).coerceAtMost(duration).coerceAtLeast(0.0)
    }

    /**
     * At its one call site the promo passed in is the break's first promo, so the break takes that
     * promo's id.
     */
    private fun toAdBreakInfo(
        promo: Promo,
        position: AdContentTimePosition,
        startTimeOffset: Double,
        duration: Double,
        totalAdsInBreak: Int,
        currentAdSequencePosition: Int
    ): AdBreakInfo {
        // The remaining time and index are fixed values. The break's extent is start +
        // durationMs.
        return AdBreakInfo(
            adBreakID = promo.id,
            contentTimePosition = position,
            adSequencePosition = currentAdSequencePosition,
            adBreakStartTimeOffsetMs = startTimeOffset,
            remainingTimeMs = -1.0,
            durationMs = duration,
            totalAds = totalAdsInBreak,
            adBreakIndex = Int.MIN_VALUE
        )
    }

    /**
     * Remaining time uses the content player's raw time at the moment the info is built, and this
     * class does not recompute it later. isSkippable must be non-null, or the !! throws during
     * construction.
     */
    private fun toAdInfo(promo: Promo, sequence: Int, adBreakInfo: AdBreakInfo?): AdInfo {
        return AdInfo(
            adID = promo.id,
            sequence = sequence,
            adStartTimeOffsetMs = promo.startTimeOffsetMs,
            durationMs = promo.durationMs,
            remainingTimeMs = getRemainingTime(
                contentPlayer.currentTimeInWindowMs,
                promo.startTimeOffsetMs,
                promo.durationMs
            ),
            isSkippable = promo.isSkippable!!,
            skipOffsetMs = promo.skipOffsetMs,
            adBreakInfo = adBreakInfo
        )
    }

    /**
     * Clears every piece of break and promo state, returns to MAIN, stops the countdown thread and
     * unregisters the foreground callback. It runs on STOPPING and on error.
     */
    private fun releaseSession() {
        activePromoInfo = null
        activePromoBreakInfo = null
        previousActivePromoBreakTimeOffset = -1.0
        isPromoBreakStarted = false
        isPromoStarted = false
        internalPlayerContext = PlayerContext.MAIN
        stopPromoPlaybackProgressReporting()
        AppProcessLifecycleObserver.unregisterAppLifecycleEventCallback(appLifecycleEventCallback)
    }

    /**
     * Each proxy captures the total promo duration and the break list at registration; both are
     * fixed once init has run.
     */
    private fun registerProxyListener(listener: Listener) {
        val proxy = PlayerListenerProxy(WeakReference(listener), vodSessionPromosDuration, promoBreakInfoList)
        playerListenerProxies.add(proxy)
        contentPlayer.addListener(proxy)
    }

    /**
     * Searches from the newest proxy and takes the first one whose listener equals the argument or
     * has been garbage collected. One proxy is removed per call.
     */
    private fun unregisterProxyListener(listener: Listener) {
        val proxy = playerListenerProxies.lastOrNull {
            it.playerListener.get() == null || it.playerListener.get() == listener
        }
        proxy?.let {
            contentPlayer.removeListener(it)
            playerListenerProxies.remove(it)
        }
    }

    /**
     * Get the start offsets of the promo breaks in milliseconds.
     */
    private fun getVODSessionCuePoints(): List<Long> {
        val cuePoints = mutableListOf<Long>()
        promoBreakInfoList.forEach {
            cuePoints.add(it.adBreakStartTimeOffsetMs.toLong())
        }
        return cuePoints
    }

    /**
     * Quits the looper only while the thread is alive. Dropping the handler makes later
     * updateProgress calls no-ops.
     */
    private fun stopPromoPlaybackProgressReporting() {
        promoPlaybackProgressHandlerThread?.takeIf { it.isAlive }?.quit()
        promoPlaybackProgressHandlerThread = null
        promoPlaybackProgressHandler = null
    }

    /**
     * With no ad listener of either kind no thread is made, so the countdown stays off for the
     * whole break even if a listener registers later.
     */
    private fun startPromoPlaybackProgressReporting() {
        if (adEventListener == null && adListeners.isEmpty()) return
        promoPlaybackProgressHandlerThread =
            HandlerThread(PromoPlaybackProgressHandler::class.java.simpleName, THREAD_PRIORITY_BACKGROUND)
        promoPlaybackProgressHandlerThread!!.start()
        promoPlaybackProgressHandler =
            promoPlaybackProgressHandlerThread?.looper?.let { PromoPlaybackProgressHandler(it) }
    }

    /**
     * Groups promos into breaks. A promo starting exactly where the running break ends extends
     * that break, and a gap closes it. On a gap the inner scan stores the break, resets its
     * counters and points startIndex at the promo after the gap, where the outer loop reopens; the
     * last open break is stored after the loop. Promos at 0–5000, 5000–10000 and 60000–70000 give
     * a 10000 ms break at 0 with 2 ads and a 10000 ms break at 60000 with 1 ad.
     */
    private fun createPromoBreakInfoList(promos: List<Promo>) {
        var currentAdIdentifier: String? = null
        var currentAdPosition: AdContentTimePosition?
        var currentPromoBreakStartTimeOffset: Double = 0.0
        var currentPromoBreakDuration: Double = 0.0
        var currentAdSequencePosition = 0
        var totalAdsInBreak = 0
        var startIndex = 0
        val promoTimePositionList = promoTimeToPromoContentTimePosition(promos)
        for (index in promos.indices) {
            val promo = promos[index]
            if (startIndex == index) {
                for (j in startIndex until promos.size) {
                    val startOffset = promos[j].startTimeOffsetMs
                    val duration = promos[j].durationMs
                    if (currentAdIdentifier == null) {
                        currentAdIdentifier = promos[j].id
                        currentPromoBreakStartTimeOffset = startOffset
                        currentPromoBreakDuration = duration
                        totalAdsInBreak += 1
                        currentAdSequencePosition = 1
                    } else {
                        // Contiguity is an exact comparison of doubles: the promo must start at
                        // exactly the break's start plus its summed duration.
                        val previousAdEndTimeOffset = startOffset
                        if (previousAdEndTimeOffset == currentPromoBreakStartTimeOffset + currentPromoBreakDuration
                        ) {
                            currentPromoBreakDuration += duration
                            totalAdsInBreak += 1
                            currentAdSequencePosition++
                        } else {
                            // Because index equals startIndex here, the position and promo both
                            // belong to the break's first promo.
                            currentAdPosition = promoTimePositionList[index]
                            val promoBreak = toAdBreakInfo(
                                promo,
                                currentAdPosition,
                                currentPromoBreakStartTimeOffset,
                                currentPromoBreakDuration,
                                totalAdsInBreak,
                                currentAdSequencePosition
                            )
                            promoBreakInfoList.add(promoBreak)
                            currentAdIdentifier = null
                            // j is the first promo of the next break; the outer loop reopens
                            // scanning when index reaches it.
                            startIndex = j
                            totalAdsInBreak = 0
                            currentAdSequencePosition = 0
                            currentPromoBreakStartTimeOffset = 0.0
                            currentPromoBreakDuration = 0.0
                            break
                        }
                    }
                }
            }
        }

        // An empty promo list leaves currentAdIdentifier null, so no break is added.
        if (currentAdIdentifier != null) {
            currentAdPosition = promoTimePositionList[startIndex]

            val promoBreak = currentPromoBreakStartTimeOffset.let {
                AdBreakInfo(
                    adBreakID = currentAdIdentifier,
                    contentTimePosition = currentAdPosition,
                    adSequencePosition = currentAdSequencePosition,
                    adBreakStartTimeOffsetMs = it,
                    remainingTimeMs = -1.0,
                    durationMs = currentPromoBreakDuration,
                    totalAds = totalAdsInBreak,
                    adBreakIndex = Int.MIN_VALUE
                )
            }
            promoBreakInfoList.add(promoBreak)
        }
    }

    /**
     * Links each promo to a break. A promo starting at a break's start resets the counter, and a
     * promo starting strictly inside a break increments it; the stored sequence is the counter
     * plus 1, so a break of three promos yields 1, 2, 3. A promo that matches no break keeps a
     * null break and takes the previous counter plus 1.
     */
    private fun creatingPromoInfo(promos: List<Promo>) {
        var adSequence = 0
        promos.forEach { promo ->
            var adBreak: AdBreakInfo? = null
            for (promoBreak in promoBreakInfoList) {
                when {
                    //The promo opens this break
                    promo.startTimeOffsetMs == promoBreak.adBreakStartTimeOffsetMs -> {
                        adBreak = promoBreak
                        adSequence = 0
                        break
                    }
                    promo.startTimeOffsetMs > promoBreak.adBreakStartTimeOffsetMs &&
                            promo.startTimeOffsetMs < promoBreak.adBreakStartTimeOffsetMs + promoBreak.durationMs -> {
                        adBreak = promoBreak
                        adSequence += 1
                        break
                    }
                }
            }
            promoInfoList.add(
                toAdInfo(
                    promo,
                    adSequence + 1,
                    adBreak
                )
            )
        }
    }

    /**
     * The span is half-open: a break at 60000 lasting 10000 holds 60000 but not 70000.
     */
    private fun isInPromoBreak(playhead: Long, promoBreakInfo: AdBreakInfo): Boolean {
        return promoBreakInfo.adBreakStartTimeOffsetMs <= playhead && playhead < promoBreakInfo.adBreakStartTimeOffsetMs + promoBreakInfo.durationMs
    }

    /**
     * Uses the same half-open rule as isInPromoBreak, applied to a single promo.
     */
    private fun isInPromo(playhead: Long, promoInfo: AdInfo): Boolean {
        return promoInfo.adStartTimeOffsetMs <= playhead && playhead < promoInfo.adStartTimeOffsetMs + promoInfo.durationMs
    }

    /**
     * Forwards every callback through a weak reference and does nothing once the listener has been
     * collected. Only the progress callback changes the values it passes on.
     */
    private class PlayerListenerProxy(
        val playerListener: WeakReference<Listener>,
        val promoDuration: Long,
        val promoBreakInfoList: List<AdBreakInfo>
    ) : Listener {

        override fun onActiveTrackVariantChanged(variantInfo: TrackVariantInfo) {
            playerListener.get()?.onActiveTrackVariantChanged(variantInfo)
        }

        override fun onError(error: Error) {
            playerListener.get()?.onError(error)
        }

        override fun onEventReceived(
            streamTimelineEvent: StreamTimelineEvent,
            suggestedAction: Action,
            streamTimelineMetadata: StreamTimelineMetadata?
        ) {
            playerListener.get()?.onEventReceived(streamTimelineEvent, suggestedAction, streamTimelineMetadata)
        }

        override fun onPlayerViewAvailable(playerView: FrameLayout) {
            playerListener.get()?.onPlayerViewAvailable(playerView)
        }

        /**
         * With breaks at 0 and 60000 lasting 10000 each, a raw time of 40000 in a 620000 ms window
         * reports 30000 and 600000. A negative result is clamped to 0.
         */
        override fun onProgressUpdate(currentTimeInWindowMs: Long, currentWindowDurationMs: Long) {
            var trueTime: Long = currentTimeInWindowMs - findAdBreakDurationsPriorTo(currentTimeInWindowMs, promoBreakInfoList)

            if (trueTime < 0) {
                trueTime = 0
            }
            val trueWindowDuration = currentWindowDurationMs - promoDuration

            playerListener.get()?.onProgressUpdate(trueTime, trueWindowDuration)
        }

        override fun onStateChange(
            playbackState: PlaybackState,
            bufferingState: BufferingState,
            seekingState: SeekingState
        ) {
            playerListener.get()?.onStateChange(playbackState, bufferingState, seekingState)
        }

        override fun onStreamEnded() {
            playerListener.get()?.onStreamEnded()
        }
    }

    /**
     * Runs on the background thread's looper and uses message what 0 as a one-second tick. The
     * notifications themselves are launched on the main-thread scope.
     */
    inner class PromoPlaybackProgressHandler(looper: Looper) : Handler(looper) {
        /**
         * Remaining promo time in whole seconds, set by updateProgress. A negative value ends the
         * tick loop, because no further tick is scheduled.
         */
        var progress = 0L
        /**
         * Assigned before any tick is sent, since only updateProgress starts the loop.
         */
        lateinit var progressInfo: AdProgressInfo

        /**
         * While the content player is paused, the tick repeats every second without reporting.
         * Otherwise a non-negative remaining time is reported with currentPositionMs set to it in
         * milliseconds, so 13 s reports 13000; the next tick is scheduled inside the coroutine,
         * after the report.
         */
        override fun handleMessage(msg: Message) {
            super.handleMessage(msg)

            when {
                contentPlayer.playbackState == PlaybackState.PAUSED -> {
                    sendEmptyMessageDelayed(0, TimeUnit.SECONDS.toMillis(1))
                }

                progress >= 0L -> {
                    coroutineScope.launch {
                        val currentProgressInfo = progressInfo.copy(
                            currentPositionMs = TimeUnit.SECONDS.toMillis(progress)
                        )
                        logger.trace { currentProgressInfo.toString() }
                        adEventListener?.onAdPlaybackProgress(currentProgressInfo)
                        forEachAdListener { it.onAdPlaybackProgress(currentProgressInfo) }
                        removeMessages(0)
                        sendEmptyMessageDelayed(0, TimeUnit.SECONDS.toMillis(1))
                    }
                }
            }
        }

        /**
         * Called on every content tick during a promo. It truncates remaining milliseconds to
         * seconds, so 13999 becomes 13, and builds the info from the promo's break, or with -1 and
         * Int.MIN_VALUE totals when the promo has none. The first report carries the full promo
         * duration as the position; pending ticks are then dropped and one is posted at once.
         */
        fun updateProgress(adInfo: AdInfo, progressMade: Long) {
            progress = TimeUnit.MILLISECONDS.toSeconds(progressMade)

            progressInfo = if (adInfo.adBreakInfo != null) {
                with(adInfo.adBreakInfo!!) {
                    AdProgressInfo(
                        totalDurationMs = durationMs.toLong(),
                        totalAds = totalAds,
                        currentAdIndexInAdBreak = adInfo.sequence,
                        adDurationMs = adInfo.durationMs.toLong(),
                        currentPositionMs = adInfo.durationMs.toLong()
                    )
                }
            } else {
                AdProgressInfo(
                    totalDurationMs = -1L,
                    totalAds = Int.MIN_VALUE,
                    currentAdIndexInAdBreak = adInfo.sequence,
                    adDurationMs = adInfo.durationMs.toLong(),
                    currentPositionMs = adInfo.durationMs.toLong()
                )
            }
            coroutineScope.launch {
                logger.trace { progressInfo.toString() }
                adEventListener?.onAdPlaybackProgress(progressInfo)
                forEachAdListener { it.onAdPlaybackProgress(progressInfo) }
                removeMessages(0)
                sendEmptyMessage(0)
            }
        }

        /**
         * Stops the tick loop; the thread keeps running until the break ends.
         */
        fun cancelProgress() {
            removeMessages(0)
        }
    }
}
