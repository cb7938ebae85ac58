/*
 * Tracks ad breaks stitched into a VOD stream's content timeline and turns the content player's
 * playhead updates into ad break, ad, progress and tracking events. setAdCuePoints fills the ad
 * break and ad maps, keyed by break start offset. On the first STARTED state, the content duration
 * triggers handleTimelineAdjustment, which moves the post-roll, rebuilds ids and counts, and works
 * out how far each mid-roll has shifted. Each progress update either advances the running
 * AdBreaksProcessor or looks up a break at the playhead and starts one. Every start or end is
 * mirrored into the listener proxy and, when it is the default cue point policy handler, the
 * playback policy.
 */
package com.ixletor.vstb7.player.ad.cuepoint

import com.ixletor.vstb7.error.Error
import com.ixletor.vstb7.player.ComposablePlayer
import com.ixletor.vstb7.player.PlaybackPolicyHandler
import com.ixletor.vstb7.player.Player
import com.ixletor.vstb7.player.defaultLogger
import com.ixletor.vstb7.player.ad.AdBreakInfo
import com.ixletor.vstb7.player.ad.AdContentTimePosition
import com.ixletor.vstb7.player.ad.AdEventListener
import com.ixletor.vstb7.player.ad.AdInfo
import com.ixletor.vstb7.player.ad.AdProgressInfo
import com.ixletor.vstb7.player.ad.AdTrackingEvent
import com.ixletor.vstb7.player.ad.cuepoint.policy.DefaultAdCuePointPlaybackPolicyHandler
import com.ixletor.vstb7.player.ad.cuepoint.util.toAdBreakInfoGroups
import com.ixletor.vstb7.player.ad.cuepoint.util.toAdInfoGroups
import com.ixletor.vstb7.player.model.BufferingState
import com.ixletor.vstb7.player.model.PlaybackState
import com.ixletor.vstb7.player.model.PlayerContext
import com.ixletor.vstb7.player.model.SeekingState
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch
import java.util.concurrent.TimeUnit
import kotlin.math.abs
import kotlin.properties.Delegates

/**
 * Watches contentPlayer through a listener and a preload step registered in init. Events for ads
 * inside the content go to adEventListenerProxy and adPlaybackPolicyHandler.
 */
internal class DefaultAdCuePointHandler(
    private val contentPlayer: ComposablePlayer,
    override val adCuePointCategoryPlayerContext: PlayerContext,
    override val adPlaybackPolicyHandler: PlaybackPolicyHandler?
) : AdCuePointHandler {

    companion object {
        /**
         * Key of the pre-roll break in adBreaks and ads; maybeLoadPrerollAds looks up this exact
         * offset.
         */
        const val INITIAL_PLAYHEAD_POSITION_MS = 0.0
        /**
         * Width in seconds of the playhead match window. A break matches when its shifted start
         * falls within one second before the playhead's whole second.
         */
        const val PLAYHEAD_POSITION_ADJUSTMENT_SEC = 1
        /**
         * Start offset carried by post-roll cue points until the content duration is known;
         * handleTimelineAdjustment then rekeys those entries.
         */
        const val POST_ROLL_AD_BREAK_START_POSITION_OFFSET = -1.0
    }

    /**
     * Set by startAd and cleared by endAd and release; the processor reads it to decide when the
     * current ad finishes.
     */
    private var activeAd: AdInfo? = null
    private var activeAdBreak: AdBreakInfo? = null
    /**
     * Present only while a break is being played. onProgressUpdate drops it once its break reports
     * inactive.
     */
    private var adBreaksProcessor: AdBreaksProcessor? = null

    /**
     * Called with the final adBreaks map at the end of every timeline adjustment.
     */
    private var adCuePointsToAdBreaksMapper: ((Map<Double, AdBreakInfo>) -> Unit)? = null
    internal var adEventListenerProxy: AdEventListener? = null

    private var adCuePoints: List<AdCuePoint> = listOf()
    private val ads = mutableMapOf<Double, List<AdInfo>>() // <AdBreak startTimeOffset, Ads> | Ads lookup
    private val adBreaks = mutableMapOf<Double, AdBreakInfo>() // <AdBreak startTimeOffset, Ad Break> | Ad Break lookup

    /**
     * Switches to adCuePointCategoryPlayerContext when a break starts and back to MAIN when it
     * ends.
     */
    private var internalPlayerContext = PlayerContext.MAIN
    private val playheadPositionAdjustmentLookup =
        mutableMapOf<Double, Double>() // <AdBreak startTimeOffset, PositionAdjustmentMS>

    /**
     * Makes sure the duration-driven timeline adjustment runs only once, on the first STARTED
     * state.
     */
    private var isContentDurationChangeHandled = false
    private var contentDurationMs = 0.0
    /**
     * Every assignment stores the duration, rebuilds the timeline, then hands the rebuilt breaks
     * to the policy handler, in that order, so the policy sees the moved post-roll and the new
     * ids.
     */
    private var contentDurationChangeObserver by Delegates.observable(0.0) { _, _, new ->
        contentDurationMs = new
        handleTimelineAdjustment()
        updateAdCuePointPlaybackPolicy()
    }

    /**
     * SupervisorJob keeps one failed listener callback from cancelling later launches. Most
     * launches use Main.immediate, so they run inline when already on the main thread.
     */
    private val coroutineScope = CoroutineScope(Dispatchers.Main + SupervisorJob())

    /**
     * Drives all ad detection from the content player's state changes and progress ticks.
     */
    private val internalPlayerListener = object : Player.Listener {
        override fun onStateChange(
            playbackState: PlaybackState,
            bufferingState: BufferingState,
            seekingState: SeekingState
        ) {

            // Stopping clears the active ad, break and processor, but the maps stay as they are.
            if (playbackState == PlaybackState.STOPPING) {
                release()
            }

            if (playbackState == PlaybackState.STARTED) {
                // The duration is read from the current window at this point. It is not known when
                // the cue points are set.
                if (!isContentDurationChangeHandled) {
                    isContentDurationChangeHandled = true
                    contentDurationChangeObserver = contentPlayer.currentWindowDurationMs.toDouble()
                }
                // Runs on every STARTED state, so listeners can get the markers more than once.
                val cuePoints = getVODSessionCuePointStartMarkers()
                if (cuePoints.isNotEmpty()) {
                    coroutineScope.launch(Dispatchers.Main.immediate) {
                        adEventListenerProxy?.onAdCuePointsAvailable(cuePoints.toLongArray())
                    }
                }
            }
        }

        // A player error clears the active ad state the same way a stop does.
        override fun onError(error: Error) {
            defaultLogger.trace { "Player error: $error" }
            release()
        }

        override fun onProgressUpdate(currentTimeInWindowMs: Long, currentWindowDurationMs: Long) {
            // Ticks with negative time, or ticks while the player reports its own ad playback, are
            // ignored. No detection or progress happens for them.
            if (currentTimeInWindowMs < 0 || contentPlayer.isPlayingAd) {
                return
            }

            // While a break runs, the tick only advances the processor. Break detection is skipped
            // until the processor reports inactive.
            with(adBreaksProcessor) {
                if (this?.isAdBreakActive() == true) {
                    this.updatePlayhead(currentTimeInWindowMs)
                    return
                }
            }
            // Reaching here means no break is running. The finished processor is dropped so the
            // next break gets a new one.
            adBreaksProcessor = null
            if (activeAdBreak == null) {
                val adBreak = findAdBreakForPlayerPlayheadPosition(currentTimeInWindowMs)
                adBreak?.let {
                    defaultLogger.trace { "Found Ad Break $it for playhead position: $currentTimeInWindowMs" }
                    val adBreakAdsList = ads[it.adBreakStartTimeOffsetMs]
                    // A break found without an ads entry is not started, and detection is retried
                    // on the next tick.
                    if (adBreakAdsList != null) {
                        adBreaksProcessor = AdBreaksProcessor(it, adBreakAdsList)
                        adBreaksProcessor?.beginAdBreak()
                    }
                }
            }
        }
    }

    /**
     * Wrapped in a lambda so the preload step calls the current maybeLoadPrerollAds logic.
     */
    private val preloadStep: () -> Unit = { maybeLoadPrerollAds() }

    /**
     * Registering in the constructor means pre-roll loading and playhead tracking are active as
     * soon as the handler exists.
     */
    init {
        contentPlayer.addPreLoadStep { preloadStep() }
        contentPlayer.addListener(internalPlayerListener)
    }

    /**
     * Plays one break's ads in order against the content playhead. currentAdIndex points into
     * pendingAds, and the shared activeAd and activeAdBreak fields record what is playing.
     */
    private inner class AdBreaksProcessor(
        private val pendingAdBreak: AdBreakInfo,
        private val pendingAds: List<AdInfo>
    ) {
        private var currentAdIndex = 0
        private var adBreakActive = false
        /**
         * Set when an ad ends and more ads remain. Cleared if the whole break ended on the same
         * tick, so no ad starts after its break.
         */
        private var advanceToNextAd = false

        fun isAdBreakActive(): Boolean {
            return adBreakActive
        }

        /**
         * The order matters: the ad end is checked first, then the break end, then the next ad
         * starts, and finally progress is reported for whatever ad is now active.
         */
        fun updatePlayhead(time: Long) {
            checkAdCompletion(time.toDouble())
            checkAdBreakCompletion(time.toDouble())
            if (advanceToNextAd) {
                advanceToNextAd = false
                startNextAd()
            }
            updateActiveAdPlaybackProgress(time.toDouble())
        }

        private fun checkAdCompletion(time: Double) {
            activeAd?.let { ad ->
                val adBreak = ad.adBreakInfo ?: return

                // Pre-roll and post-roll ads end at their own offsets. Mid-roll ads are shifted by
                // the total length of earlier breaks. Example: an ad at 100000 lasting 15000 with
                // an adjustment of 30000 ends at 145000 on the player timeline. Any other position
                // gives 0, so the ad ends on the first check.
                val adEnd = when (adBreak.contentTimePosition) {
                    AdContentTimePosition.PREROLL, AdContentTimePosition.POSTROLL -> ad.adStartTimeOffsetMs + ad.durationMs
                    AdContentTimePosition.MIDROLL -> {
                        val positionAdjustementMs =
                            playheadPositionAdjustmentLookup[adBreak.adBreakStartTimeOffsetMs] ?: 0.0
                        if (positionAdjustementMs == 0.0) {
                            defaultLogger.error {
                                "positionAdjustementMs from playheadPositionAdjustmentLookup for ${adBreak.adBreakStartTimeOffsetMs} is null"
                            }
                        }
                        ad.adStartTimeOffsetMs + ad.durationMs + positionAdjustementMs.toLong()
                    }

                    else -> 0.0
                }

                if (time >= adEnd) {
                    endAd(ad)
                    // The index only moves while ads remain. After the last ad nothing further
                    // starts, and the break waits for its own end check.
                    if (currentAdIndex < pendingAds.lastIndex) {
                        currentAdIndex++
                        advanceToNextAd = true
                    }
                }
            }
        }

        private fun checkAdBreakCompletion(time: Double) {
            activeAdBreak?.let { it ->
                val adBreakEnd: Double = when (it.contentTimePosition) {
                    AdContentTimePosition.PREROLL, AdContentTimePosition.POSTROLL ->
                        it.adBreakStartTimeOffsetMs + it.durationMs

                    AdContentTimePosition.MIDROLL -> {
                        val positionAdjustementMs =
                            playheadPositionAdjustmentLookup[it.adBreakStartTimeOffsetMs] ?: 0.0
                        if (positionAdjustementMs == 0.0) {
                            defaultLogger.error {
                                "positionAdjustementMs from playheadPositionAdjustmentLookup for ${it.adBreakStartTimeOffsetMs} is null"
                            }
                        }
                        it.adBreakStartTimeOffsetMs + it.durationMs + positionAdjustementMs.toLong()
                    }

                    else -> 0.0
                }

                if (time >= adBreakEnd) {
                    endAdBreak(it)
                    // Clearing advanceToNextAd here stops an ad that ended on the same tick from
                    // starting a new one past the break end.
                    advanceToNextAd = false
                    adBreakActive = false
                    defaultLogger.trace { "Ad Break Ended $it for playhead position: $time" }
                }
            }
        }

        private fun startNextAd() {
            startAd(pendingAds[currentAdIndex])
        }

        /**
         * Reports the time left in the active ad, worked out the same way as its end. Example: an
         * ad ending at 145000 on the player timeline gives a remaining value of 5000 at time
         * 140000.
         */
        private fun updateActiveAdPlaybackProgress(time: Double) {
            activeAd?.let { ad ->
                val adBreak = ad.adBreakInfo
                val progression = if (adBreak != null) {
                    val playhead = when (adBreak.contentTimePosition) {
                        AdContentTimePosition.PREROLL, AdContentTimePosition.POSTROLL ->
                            (ad.adStartTimeOffsetMs + ad.durationMs) - time

                        AdContentTimePosition.MIDROLL -> {
                            val adEndTime = ad.adStartTimeOffsetMs + ad.durationMs
                            val positionAdjustementMs =
                                playheadPositionAdjustmentLookup[adBreak.adBreakStartTimeOffsetMs]
                                    ?: 0.0
                            if (positionAdjustementMs == 0.0) {
                                defaultLogger.error {
                                    "positionAdjustementMs from playheadPositionAdjustmentLookup for ${adBreak.adBreakStartTimeOffsetMs} is null"
                                }
                            }
                            (adEndTime + positionAdjustementMs) - time
                        }

                        else -> 0.0
                    }
                    AdProgressInfo(
                        adBreak.durationMs.toLong(),
                        pendingAds.size,
                        ad.sequence,
                        ad.durationMs.toLong(),
                        playhead.toLong()
                    )
                } else {
                    // With no break info, the break duration -1, the ad count Int.MIN_VALUE and a
                    // remaining time of 0 are sent as fixed values.
                    AdProgressInfo(-1L, Int.MIN_VALUE, ad.sequence, ad.durationMs.toLong(), 0L)
                }

                // This launch uses plain Dispatchers.Main, so progress is always posted to a later
                // main-thread turn rather than delivered inline.
                coroutineScope.launch {
                    defaultLogger.trace { "$progression" }
                    adEventListenerProxy?.onAdPlaybackProgress(progression)
                }
            }
        }

        /**
         * Marks the processor active before any events go out, then starts the break and its first
         * ad.
         */
        fun beginAdBreak() {
            adBreakActive = true
            startAdBreak(pendingAdBreak)
            startAd(pendingAds[currentAdIndex])
        }
    }

    /**
     * Builds one marker per cue point from its start offset. A post-roll cue point at -1 adds a
     * second marker at the content end. Example: with a duration of 600000, a post-roll gives both
     * -1 and 600000.
     */
    private fun getVODSessionCuePointStartMarkers(): List<Long> {
        val markers = mutableListOf<Long>()

        adCuePoints.forEach {
            markers.add(it.startTimeOffsetMs.toLong())
            // Post roll cue points are marked with -1, so the content end is added as their marker too
            when (it.startTimeOffsetMs) {
                DefaultAdCuePointHandler.POST_ROLL_AD_BREAK_START_POSITION_OFFSET -> markers.add(
                    contentDurationMs.toLong()
                )
            }
        }

        return markers
    }

    /**
     * Plays the break stored at offset 0 as a pre-roll when both the break and its ads exist. Each
     * ad is given a copy of the break whose adCount matches the real list size.
     */
    private fun maybeLoadPrerollAds() {
        val adBreak = adBreaks[INITIAL_PLAYHEAD_POSITION_MS]
        val adBreakAdsList = ads[INITIAL_PLAYHEAD_POSITION_MS]
        if (adBreak != null && adBreakAdsList != null) {
            val adBreakAdjusted = adBreak.copy(totalAds = adBreakAdsList.size)
            val adBreakAdsListAdjusted = adBreakAdsList.map { ad ->
                ad.copy(adBreakInfo = adBreakAdjusted)
            }
            val initialStartTime = contentPlayer.playbackProperties.initialStartTimeMs
            // A positive initial start time is reset to 0 before deciding. With autoSeekRule 400
            // or 402 no pre-roll is started in that case.
            if (initialStartTime > 0L) {
                // Reset initial start time
                contentPlayer.playbackProperties.initialStartTimeMs = 0L

                when (adPlaybackPolicyHandler?.adPlaybackPolicy?.autoSeekRule) {
                    400, 402 -> {
                        // Do Nothing
                    }
                    else -> {
                        processPrerollAds(adBreakAdjusted, adBreakAdsListAdjusted)
                    }
                }
            } else {
                processPrerollAds(adBreakAdjusted, adBreakAdsListAdjusted)
            }
        }
    }

    /**
     * Replaces any current processor and begins the break at once, without waiting for a progress
     * tick.
     */
    private fun processPrerollAds(
        prerollAdBreak: AdBreakInfo, prerollAds: List<AdInfo>
    ) {
        adBreaksProcessor = AdBreaksProcessor(prerollAdBreak, prerollAds)
        adBreaksProcessor?.beginAdBreak()
    }

    /**
     * Returns the first break whose shifted start, in whole seconds, lies in [playheadSec - 1,
     * playheadSec]. Example: a mid-roll at 100000 with an adjustment of 30000 sits at 130 s, so it
     * matches for a playhead of 130000 to 130999 but not at 125400.
     */
    private fun findAdBreakForPlayerPlayheadPosition(
        absolutePlayheadPositionMs: Long
    ): AdBreakInfo? {
        val absolutePlayheadPositionSec =
            TimeUnit.MILLISECONDS.toSeconds(absolutePlayheadPositionMs)
        var midrollDetectionTime =
            absolutePlayheadPositionSec - DefaultAdCuePointHandler.PLAYHEAD_POSITION_ADJUSTMENT_SEC
        var midrollTimeCheck =
            midrollDetectionTime + DefaultAdCuePointHandler.PLAYHEAD_POSITION_ADJUSTMENT_SEC

        adBreaks.values.forEach {
            var isMidroll = false
            var midrollPositionOffsetSec = -1L
            var isPostroll = false
            val postRollPositionOffsetSec: Long
            // Mid-rolls with no adjustment entry keep an offset of -1 and so never match a
            // playhead.
            val adJust = playheadPositionAdjustmentLookup[it.adBreakStartTimeOffsetMs]

            if (it.contentTimePosition == AdContentTimePosition.MIDROLL) {
                if (adJust != null) {
                    midrollPositionOffsetSec =
                        TimeUnit.MILLISECONDS.toSeconds(it.adBreakStartTimeOffsetMs.toLong() + adJust.toLong())
                }
                isMidroll =
                    midrollDetectionTime <= midrollPositionOffsetSec && midrollPositionOffsetSec <= midrollTimeCheck
            }

            // Post-rolls are placed at the content duration minus their own length. Example:
            // 600000 - 60000 gives 540 s.
            if (it.contentTimePosition == AdContentTimePosition.POSTROLL) {
                postRollPositionOffsetSec =
                    TimeUnit.MILLISECONDS.toSeconds(contentDurationMs.toLong() - it.durationMs.toLong())
                isPostroll =
                    midrollDetectionTime <= postRollPositionOffsetSec && postRollPositionOffsetSec <= midrollTimeCheck
            }
            if (isMidroll || isPostroll) {
                return it
            }
        }
        return null
    }

    /**
     * Runs once the content duration is known and rebuilds all the lookup maps. It moves the
     * post-roll, recomputes ids and counts, relinks ads to their updated breaks, fills the
     * mid-roll adjustment lookup, and then informs the mapper.
     */
    private fun handleTimelineAdjustment() {
        // Post roll ad breaks start at -1 until the content duration is known; move them to their actual position
        val originalPostRollAdBreak = adBreaks[POST_ROLL_AD_BREAK_START_POSITION_OFFSET]
        originalPostRollAdBreak?.let { posToUpdate ->
            val postRollAdBreakUpdate = posToUpdate.copy(
                adBreakStartTimeOffsetMs = contentDurationMs - posToUpdate.durationMs
            )
            adBreaks.remove(POST_ROLL_AD_BREAK_START_POSITION_OFFSET)
            adBreaks[postRollAdBreakUpdate.adBreakStartTimeOffsetMs] = postRollAdBreakUpdate

            // regenerate ads for postRoll with updated startTimeOffsetMs
            val oriAds = ads[POST_ROLL_AD_BREAK_START_POSITION_OFFSET]

            // Post-roll ads are laid out back to back from the new start. Example: a start of
            // 540000 with ads of 20000 and 40000 puts them at 540000 and 560000.
            oriAds?.let { postRollAds ->
                var nextAdStartTimeMs = 0.0

                val schedule = postRollAds.mapIndexed { index, ad ->
                    val adInfo: AdInfo
                    if (index == 0) {
                        nextAdStartTimeMs =
                            postRollAdBreakUpdate.adBreakStartTimeOffsetMs + ad.durationMs
                        adInfo = ad.copy(
                            adStartTimeOffsetMs = postRollAdBreakUpdate.adBreakStartTimeOffsetMs,
                            adBreakInfo = postRollAdBreakUpdate
                        )
                    } else {
                        val nextStartTimeMs = nextAdStartTimeMs
                        nextAdStartTimeMs += ad.durationMs
                        adInfo = ad.copy(
                            adStartTimeOffsetMs = nextStartTimeMs,
                            adBreakInfo = postRollAdBreakUpdate
                        )
                    }
                    adInfo
                }

                ads.remove(POST_ROLL_AD_BREAK_START_POSITION_OFFSET)
                // The first ad starts at the new break start, so ads and adBreaks keep sharing the
                // same key.
                ads[schedule[0].adStartTimeOffsetMs] = schedule
            }
        }

        // Regenerate ad break ids and ad counts from their ads; ad breaks without ads are dropped
        val adBreakUpdates = mutableMapOf<Double, AdBreakInfo>()
        adBreaks.forEach { adBreak ->
            val adBreakAds = ads[adBreak.key] ?: return@forEach
            val adBreakAdCount = adBreakAds.size
            var adBreakId = 0
            // The id is the sum of the ads' adID hash codes with Int wrap-around, turned into text
            // after abs(). Duplicate ad lists therefore give the same id.
            adBreakAds.forEach { ad ->
                adBreakId += ad.adID.hashCode()
            }
            val updatedAdBreakInfo = adBreak.value.copy(
                adBreakID = abs(adBreakId).toString(), totalAds = adBreakAdCount
            )
            adBreakUpdates[adBreak.key] = updatedAdBreakInfo
        }
        adBreaks.clear()
        adBreaks.putAll(adBreakUpdates)

        // Ads whose key no longer has a break are dropped. The rest are copied so they point at
        // the updated break.
        val adsUpdateMap = mutableMapOf<Double, List<AdInfo>>()
        ads.forEach { adPod ->
            val updatedAdBreak = adBreaks[adPod.key]
            val oriAds = adPod.value
            updatedAdBreak?.let {
                val adsUpdates = oriAds.map { ad ->
                    ad.copy(
                        adBreakInfo = updatedAdBreak
                    )
                }
                adsUpdateMap[adPod.key] = adsUpdates
            }
        }
        ads.clear()
        ads.putAll(adsUpdateMap)

        // Walks the breaks in map insertion order. A pre-roll sets the running offset to its own
        // duration. Each mid-roll records the offset reached so far, then adds its own duration.
        // Example: a pre-roll of 30000, then mid-rolls of 45000 and 60000, gives adjustments of
        // 30000 and 75000.
        val adBreakList = adBreaks.values.toList()
        var adBreakOffsetMs = 0.0
        adBreakList.forEach { adBreak ->
            when (adBreak.contentTimePosition) {
                AdContentTimePosition.PREROLL -> {
                    adBreakOffsetMs = adBreak.durationMs
                }

                AdContentTimePosition.MIDROLL -> {
                    playheadPositionAdjustmentLookup[adBreak.adBreakStartTimeOffsetMs] =
                        adBreakOffsetMs
                    adBreakOffsetMs += adBreak.durationMs
                }

                else -> {}
            }
        }
        defaultLogger.trace { "playheadPositionAdjustmentLookup $playheadPositionAdjustmentLookup" }
        adCuePointsToAdBreaksMapper?.invoke(adBreaks)
    }

    /**
     * Gives the default policy handler the breaks as first loaded, before any duration-based
     * adjustment.
     */
    private fun setAdCuePointPlaybackPolicyInitialContext() {
        val adCuePointPlaybackPolicy = adPlaybackPolicyHandler
        if (adCuePointPlaybackPolicy is DefaultAdCuePointPlaybackPolicyHandler) {
            adCuePointPlaybackPolicy.setAutoSeekHandlingContext(adBreaks.values.toList())
        }
    }

    /**
     * Replaces the default policy handler's break list with the current adBreaks. It is called
     * after every timeline adjustment.
     */
    internal fun updateAdCuePointPlaybackPolicy() {
        val adCuePointPlaybackPolicy = adPlaybackPolicyHandler
        if (adCuePointPlaybackPolicy is DefaultAdCuePointPlaybackPolicyHandler) {
            adCuePointPlaybackPolicy.setAdHandlingContext(adBreaks.values.toList())
        }
    }

    /**
     * Records the break and updates the policy synchronously. The tracking event and the listener
     * callback follow in a coroutine.
     */
    private fun startAdBreak(adBreak: AdBreakInfo) {
        activeAdBreak = adBreak
        defaultLogger.trace { "Ad Break Started: $adBreak" }
        val adCuePointPlaybackPolicy = adPlaybackPolicyHandler
        if (adCuePointPlaybackPolicy is DefaultAdCuePointPlaybackPolicyHandler) {
            adCuePointPlaybackPolicy.setActiveAdBreak(activeAdBreak)
        }
        internalPlayerContext = adCuePointCategoryPlayerContext
        coroutineScope.launch(Dispatchers.Main.immediate) {
            processAdTrackingEvent(AdTrackingEvent.AD_BREAK_STARTED_EVENT)
            adEventListenerProxy?.onAdBreakStart(adBreak)
        }
    }

    /**
     * Sets activeAd before anything is emitted, so the processor's checks on the same tick already
     * see the new ad.
     */
    private fun startAd(adInfo: AdInfo) {
        activeAd = adInfo
        defaultLogger.trace { "Ad Started: $adInfo" }
        val adCuePointPlaybackPolicy = adPlaybackPolicyHandler
        if (adCuePointPlaybackPolicy is DefaultAdCuePointPlaybackPolicyHandler) {
            adCuePointPlaybackPolicy.setActiveAd(activeAd)
        }
        coroutineScope.launch(Dispatchers.Main.immediate) {
            processAdTrackingEvent(AdTrackingEvent.AD_STARTED_EVENT)
            adEventListenerProxy?.onAdStart(adInfo)
        }
    }

    /**
     * The policy's active break is cleared only inside the coroutine, after listeners have
     * received the end event.
     */
    private fun endAdBreak(adBreak: AdBreakInfo) {
        activeAdBreak = null
        defaultLogger.trace { "Ad Break Ended: $adBreak" }
        internalPlayerContext = PlayerContext.MAIN
        coroutineScope.launch(Dispatchers.Main.immediate) {
            processAdTrackingEvent(AdTrackingEvent.AD_BREAK_ENDED_EVENT)
            adEventListenerProxy?.onAdBreakEnd(adBreak)
            val adCuePointPlaybackPolicy = adPlaybackPolicyHandler
            if (adCuePointPlaybackPolicy is DefaultAdCuePointPlaybackPolicyHandler) {
                adCuePointPlaybackPolicy.setActiveAdBreak(null)
            }

        }
    }

    /**
     * As with a break end, the policy keeps the ad as active until the end notification has been
     * delivered.
     */
    private fun endAd(adInfo: AdInfo) {
        activeAd = null
        defaultLogger.trace { "Ad Ended" }
        coroutineScope.launch(Dispatchers.Main.immediate) {
            processAdTrackingEvent(AdTrackingEvent.AD_ENDED_EVENT)
            adEventListenerProxy?.onAdEnd(adInfo)
            val adCuePointPlaybackPolicy = adPlaybackPolicyHandler
            if (adCuePointPlaybackPolicy is DefaultAdCuePointPlaybackPolicyHandler) {
                adCuePointPlaybackPolicy.setActiveAd(null)
            }
        }
    }

    /**
     * Stores the event on the policy handler only when it changes, then posts it to the listener
     * in a coroutine of its own.
     */
    private fun processAdTrackingEvent(event: AdTrackingEvent) {
        defaultLogger.trace { event.name }
        if (adPlaybackPolicyHandler?.adTrackingEvent != event) {
            adPlaybackPolicyHandler?.adTrackingEvent = event
        }
        coroutineScope.launch(Dispatchers.Main.immediate) { adEventListenerProxy?.onAdTrackingEvent(event) }
    }

    /**
     * Clears only the current ad, break and processor. The cue point maps and the adjustment
     * lookup are left unchanged.
     */
    private fun release() {
        activeAdBreak = null
        activeAd = null
        adBreaksProcessor = null
        val adCuePointPlaybackPolicy = adPlaybackPolicyHandler
        if (adCuePointPlaybackPolicy is DefaultAdCuePointPlaybackPolicyHandler) {
            adCuePointPlaybackPolicy.setActiveAdBreak(null)
            adCuePointPlaybackPolicy.setActiveAd(null)
        }
    }

    /**
     * Keeps the cue points for marker building, then groups them into breaks keyed by start
     * offset. Ads are grouped with those breaks, so the breaks must be in place first.
     */
    override fun setAdCuePoints(
        adCuePoints: List<AdCuePoint>,
        adCuePointsToAdBreaksMapper: (Map<Double, AdBreakInfo>) -> Unit
    ) {
        this.adCuePoints = adCuePoints
        this.adCuePointsToAdBreaksMapper = adCuePointsToAdBreaksMapper
        // putAll adds to whatever the maps already hold; entries with the same offset are
        // replaced.
        adBreaks.putAll(adCuePoints.toAdBreakInfoGroups())
        ads.putAll(adCuePoints.toAdInfoGroups(adBreaks))
        setAdCuePointPlaybackPolicyInitialContext()
    }

    /**
     * Every event emitted after this call goes to this listener.
     */
    override fun setAdEventListenerProxy(adEventListener: AdEventListener) {
        this.adEventListenerProxy = adEventListener
    }

}
