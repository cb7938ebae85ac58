/*
 * Maps between the player's window timeline, which includes promo breaks, and the content position
 * that consumers see, and steers seeks and interruptions around those breaks. Assigning
 * sessionTimeline rebuilds a ContentTimeline of summed preroll, midroll and postroll durations and
 * hands it to the listener. Tracking events set on adTrackingEvent mark the break under the
 * playhead as watched, replay a deferred seek once a break ends, and offer a skip for the promo
 * now playing. Seeks flow from resolveSeekIntent into handleSeek, which may park a
 * SeekContinuationState for the next break-ended event. The watched-break map, the first-seek flag
 * and the pending continuation carry state between calls.
 */
package com.ixletor.vstb7.player.promo

import com.ixletor.vstb7.player.PlaybackPolicyHandler
import com.ixletor.vstb7.player.Player
import com.ixletor.vstb7.player.ad.AdBreakInfo
import com.ixletor.vstb7.player.ad.AdContentTimePosition
import com.ixletor.vstb7.player.ad.AdInfo
import com.ixletor.vstb7.player.ad.AdPlaybackPolicy
import com.ixletor.vstb7.player.ad.AdTrackingEvent
import com.ixletor.vstb7.player.ad.ContentTimeline
import com.ixletor.vstb7.player.ad.util.findPrerollAdBreak
import com.ixletor.vstb7.player.model.SeekPreference
import java.lang.ref.WeakReference
import java.util.concurrent.TimeUnit

/**
 * [PromoPlaybackPolicyHandler] is responsible for tracking the current position within the overall timeline of clips before passing the events or playhead to the client.
 * The client will always calculate the playhead and duration with the ads present in the media. However the consumer of the SDK should only be considering the content position and duration.
 *
 * @property player The Player object used for the [PlaybackPolicyHandler]
 * @property adPlaybackPolicy The policy containing the defined configuration of how the ads are being displayed
 */
class PromoPlaybackPolicyHandler(override var player: Player, override var adPlaybackPolicy: AdPlaybackPolicy) : PlaybackPolicyHandler {
    /**
     * Every assignment, even of an equal list, rebuilds contentTimeline and notifies the listener.
     * The position mappings below read this list directly and walk it in list order.
     */
    var sessionTimeline: List<AdBreakInfo> = listOf()
        set(value) {
            field = value
            handleTimelineAdjustment()
        }
    /**
     * Searched by window time to find the promo under the playhead for skip offers. It has no
     * setter logic, so replacing it does not touch contentTimeline.
     */
    var promoInfo = listOf<AdInfo>()
    /**
     * Assigned by the init block's handleTimelineAdjustment, so it is set before any member can
     * read it.
     */
    private lateinit var contentTimeline: ContentTimeline
    /**
     * Keyed by adBreakID. Entries are only ever set to true and never removed, so once a break's
     * start event fires, it counts as watched for the handler's lifetime.
     */
    private val watchedPromos: HashMap<String, Boolean> = HashMap()
    /**
     * Cleared by the first handleSeek that does not land in a watched break, so autoSeekRule only
     * shapes that one seek.
     */
    private var isInitialPlayback: Boolean = true
    override var adTrackingEvent: AdTrackingEvent = AdTrackingEvent.AD_UNKNOWN_EVENT
        set(value) {
            field = value
            when (value) {
                AdTrackingEvent.AD_BREAK_STARTED_EVENT -> {
                    // A negative window time is clamped to 0, so a break starting at 0 is still
                    // found.
                    val adBreak = getActivePromoBreakInfo(if (player.currentTimeInWindowMs >= 0) player.currentTimeInWindowMs else 0, sessionTimeline)
                    if (adBreak != null) {
                        watchedPromos[adBreak.adBreakID] = true
                    }
                }
                AdTrackingEvent.AD_BREAK_ENDED_EVENT -> {
                    // Only the 401/403 auto-seek path stores a continuation. When it replays,
                    // isInitialPlayback is already false, so the replay takes the later-seek
                    // branch of handleSeek. The state is cleared only after that call returns,
                    // which also keeps the watched-break shortcut from firing during the replay.
                    seekContinuationState?.let {
                        handleSeek(sessionTimeline, it.nextSeekRule, it.userRequestedSeekPositionMs)
                        seekContinuationState = null
                    }
                }
                AdTrackingEvent.AD_STARTED_EVENT -> {
                    // Reset on each ad start, so the skip offer can fire once per ad rather than
                    // once per handler.
                    isCurrentPromoSkippable = false
                    handleAdSkipping()
                }
                else -> {}
            }
        }

    /**
     * The listener is held weakly. Once it is collected, the getter returns null and every
     * callback is silently dropped.
     */
    override var listener: PlaybackPolicyHandler.Listener?
        get() = internalListener?.get()
        set(value) {
            internalListener = WeakReference(value)
        }
    private var internalListener: WeakReference<PlaybackPolicyHandler.Listener?>? = null
    /**
     * Of these fields, only userRequestedSeekPositionMs and nextSeekRule are read, when a break
     * ends.
     */
    private data class SeekContinuationState(val userRequestedSeekPositionMs: Long, val advertBreak: AdBreakInfo?, val isMultiSeek: Boolean, val isFinalSeek: Boolean = false, val nextSeekRule: Int = 0)
    private var seekContinuationState: SeekContinuationState? = null
    private var isCurrentPromoSkippable = false

    /**
     * Breaks whose position is none of the three kinds are left out. For example, midrolls of
     * 15000 and 20000 give a midroll total of 35000.
     */
    private fun buildSessionTimeline(): ContentTimeline {
        var prerollDuration = 0L
        var midrollDuration = 0L
        var postrollDuration = 0L
        sessionTimeline.forEach {
            when (it.contentTimePosition) {
                AdContentTimePosition.PREROLL -> {
                    prerollDuration += it.durationMs.toLong()
                }
                AdContentTimePosition.MIDROLL -> {
                    midrollDuration += it.durationMs.toLong()
                }
                AdContentTimePosition.POSTROLL -> {
                    postrollDuration += it.durationMs.toLong()
                }
                else -> {}
            }
        }
        return ContentTimeline(prerollDuration, midrollDuration, postrollDuration)
    }

    private fun handleTimelineAdjustment() {
        contentTimeline = buildSessionTimeline()
        listener?.onContentTimelineAdjustmentRequired(contentTimeline)
    }

    /**
     * Runs after internalListener is initialised to null, so this first timeline reaches no
     * listener. A listener gets one only when sessionTimeline is assigned later.
     */
    init {
        handleTimelineAdjustment()
    }

    private fun handleAdSkipping() {
        val adInfo = getActivePromoInfo()
        // The promo must be skippable and have a positive offset. The isCurrentPromoSkippable gate
        // makes the offer fire at most once between AD_STARTED events.
        if (adInfo != null && adInfo.isSkippable && adInfo.skipOffsetMs != null && adInfo.skipOffsetMs!! > 0) {
            val offset = adInfo.skipOffsetMs
            if (offset != null) {
                if (offset > 0.0) {
                    if (!isCurrentPromoSkippable) {
                        // canSkip truncates the offset to whole seconds, so 5500 ms is offered as
                        // 5.
                        canSkip().let {
                            if (it != Int.MIN_VALUE) {
                                listener?.onAdSkipAllowed(it)
                            }
                        }
                        isCurrentPromoSkippable = true
                    }
                }
            }
        }
    }

    /**
     * Returns the first promo, in list order, whose half-open range [start, start + duration)
     * contains the current window time.
     */
    private fun getActivePromoInfo(): AdInfo? {
        promoInfo.forEach { ad ->
            if (player.currentTimeInWindowMs >= ad.adStartTimeOffsetMs && player.currentTimeInWindowMs < ad.adStartTimeOffsetMs + ad.durationMs) {
                return ad
            }
        }
        return null
    }

    private fun canSkip(): Int {
        val activePromo = getActivePromoInfo()
        return if (activePromo != null && activePromo.skipOffsetMs != null) {
            TimeUnit.MILLISECONDS.toSeconds(activePromo.skipOffsetMs?.toLong() ?: 0).toInt()
        } else {
            -1
        }
    }

    /**
     * Same half-open lookup as getActivePromoInfo, over breaks at the given position. The first
     * match wins if breaks overlap.
     */
    private fun getActivePromoBreakInfo(playheadPositionOnInterruptMs: Long, timeline: List<AdBreakInfo>): AdBreakInfo? {
        timeline.forEach { adBreak ->
            if (playheadPositionOnInterruptMs >= adBreak.adBreakStartTimeOffsetMs && playheadPositionOnInterruptMs < adBreak.adBreakStartTimeOffsetMs + adBreak.durationMs) {
                return adBreak
            }
        }
        return null
    }

    /**
     * This function receives the seek intent from the user and resolves it against the promo timeline
     * using the autoSeekRule of the [adPlaybackPolicy].
     */
    override fun resolveSeekIntent(positionMs: Long, seekPreference: SeekPreference?) {
        // A positive initial start time marks this seek as an auto seek. Zeroing the start time
        // means only this seek is treated that way.
        val startTimeZeroSkipSeek = player.playbackProperties.initialStartTimeMs > 0L

        // This is for start time scenario. Be sure to set start time to zero by the end of this
        if (startTimeZeroSkipSeek) {
            player.playbackProperties.initialStartTimeMs = 0L
        }

        handleSeek(sessionTimeline, adPlaybackPolicy.autoSeekRule, positionMs, startTimeZeroSkipSeek, seekPreference)
    }

    private fun handleSeek(timeline: List<AdBreakInfo>, autoSeekRule: Int, positionMs: Long, isAutoSeek: Boolean = false, seekPreference: SeekPreference? = null) {
        val seekFurtherContinuationInfo: AdBreakInfo?
        val autoSeekPosition: Long
        // Looked up at the requested position, not at the current playhead.
        val activePromoBreakInfo = getActivePromoBreakInfo(positionMs, timeline)

        // A promo break that was already watched is skipped
        if (activePromoBreakInfo != null && watchedPromos.containsKey(activePromoBreakInfo.adBreakID) && watchedPromos[activePromoBreakInfo.adBreakID] == true && seekContinuationState == null) {
            // Taken only when no continuation is pending.
            autoSeekPosition = positionMs + (activePromoBreakInfo.adBreakStartTimeOffsetMs + activePromoBreakInfo.durationMs + 1000).toLong()
        } else {
            // From here on, the preroll break, if any, decides the target, wherever positionMs
            // lies.
            seekFurtherContinuationInfo = findPrerollAdBreak(timeline)
            if (isInitialPlayback) {
                isInitialPlayback = false
                when (autoSeekRule) {
                    // With a preroll at 0 lasting 30000, an auto seek to 90000 lands at 120000,
                    // while a user seek lands at 30000, just past the preroll.
                    400 -> {
                        autoSeekPosition = if (isAutoSeek) {
                            if (seekFurtherContinuationInfo != null) {
                                positionMs + (seekFurtherContinuationInfo.adBreakStartTimeOffsetMs + seekFurtherContinuationInfo.durationMs).toLong()
                            } else {
                                positionMs
                            }
                        } else {
                            if (seekFurtherContinuationInfo == null) {
                                positionMs
                            } else {
                                (seekFurtherContinuationInfo.adBreakStartTimeOffsetMs + seekFurtherContinuationInfo.durationMs).toLong()
                            }
                        }
                    }
                    401, 403 -> {
                        // Seek to the start of the preroll break; on an auto seek the requested position is resumed once the break ends
                        if (isAutoSeek) {
                            if (seekFurtherContinuationInfo != null) {
                                // Is multiSegmentSeek
                                autoSeekPosition = seekFurtherContinuationInfo.adBreakStartTimeOffsetMs.toLong()
                                // For example, with a preroll at 0 lasting 30000 and a request for
                                // 90000, playback first seeks to 0. When that break ends, the
                                // replay seeks to 120000.
                                seekContinuationState = SeekContinuationState(positionMs, seekFurtherContinuationInfo, false, false, autoSeekRule)
                            } else {
                                autoSeekPosition = positionMs
                            }
                        } else {
                            if (seekFurtherContinuationInfo == null) {
                                autoSeekPosition = positionMs
                            } else {
                                autoSeekPosition = seekFurtherContinuationInfo.adBreakStartTimeOffsetMs.toLong()
                            }
                        }
                    }
                    else -> {
                        // Any other rule seeks straight to the requested position.
                        autoSeekPosition = positionMs
                    }
                }
            } else {
                // Every seek after the first is shifted by the preroll's end when one exists, so
                // 90000 with a 30000 preroll at 0 becomes 120000.
                autoSeekPosition = if (seekFurtherContinuationInfo != null) {
                    positionMs + (seekFurtherContinuationInfo.adBreakStartTimeOffsetMs + seekFurtherContinuationInfo.durationMs).toLong()
                } else {
                    positionMs
                }
            }
        }
        // The seek preference is passed through from resolveSeekIntent. A replayed continuation
        // passes null.
        player.seek(autoSeekPosition, seekPreference)
    }

    // returns content position based on playhead
    override fun getContentPositionForPlayhead(playheadMs: Long): Long {
        var playheadContentPositionMs: Long = playheadMs
        var i = 0
        // Assumes sessionTimeline is sorted by start offset. For example, with a 30000 break at 0
        // and another at 60000, playhead 40000 becomes 10000 and the walk stops before 60000.
        while (i < sessionTimeline.size && sessionTimeline[i].adBreakStartTimeOffsetMs <= playheadMs) {
            playheadContentPositionMs -= sessionTimeline[i].durationMs.toLong()
            i++
        }
        return playheadContentPositionMs
    }

    // returns playhead based on content position
    override fun getPlayheadForContentPosition(positionMs: Long): Long {
        var contentPositionPlayhead: Long = positionMs
        var i = 0
        // The bound grows as breaks are added, so a break counts when its offset is at or before
        // the position shifted by earlier breaks. With 30000 breaks at 0 and 60000, content 40000
        // becomes 70000, passes 60000 and ends at 100000, the inverse of the mapping above.
        while (i < sessionTimeline.size && sessionTimeline[i].adBreakStartTimeOffsetMs <= contentPositionPlayhead) {
            contentPositionPlayhead += sessionTimeline[i].durationMs.toLong()
            i++
        }
        return contentPositionPlayhead
    }

    /**
     * [getContentDuration] returns the windowDuration minus the timeOffset used in building the entire timeline
     */
    override val contentDuration: Long
        get() {
            // Takes the first of the three offsets that is not -1 and uses one less than it. With
            // an offset of 30000 and a window of 130000, the result is 130000 - 29999 = 100001.
            val timeOffsetBeforeContentStartMs: Long = if (contentTimeline.timeOffsetBeforeContentStartMs != -1L) {
                -1L + contentTimeline.timeOffsetBeforeContentStartMs
            } else if (contentTimeline.timeOffsetInContentMs != -1L) {
                -1L + contentTimeline.timeOffsetInContentMs
            } else if (contentTimeline.timeOffsetAfterContentEndMs != -1L) {
                -1L + contentTimeline.timeOffsetAfterContentEndMs
            } else {
                -1L
            }

            return player.currentWindowDurationMs - timeOffsetBeforeContentStartMs
        }

    override fun playbackInterrupted() {
        // The policy and timeline are read once, so a single call uses one consistent pair.
        val adPlaybackPolicy = adPlaybackPolicy
        val advertTimeline = sessionTimeline
        // If the playhead is inside a break, interrupt rule 300 seeks to the break's end and 301
        // to its start. Any other rule, or a playhead outside every break, leaves the position
        // alone.
        val activePromoBreakInfo = getActivePromoBreakInfo(player.currentTimeInWindowMs, advertTimeline)
        if (activePromoBreakInfo != null) {
            if (adPlaybackPolicy.interruptRule == 300) {
                player.seek((activePromoBreakInfo.adBreakStartTimeOffsetMs + activePromoBreakInfo.durationMs).toLong())
            } else if (adPlaybackPolicy.interruptRule == 301) {
                player.seek(activePromoBreakInfo.adBreakStartTimeOffsetMs.toLong())
            }
        }
    }
}
