/*
 * Keeps the session's ad breaks as a timeline ordered by stream position, with postrolls last. It
 * uses that timeline to convert between content and stream positions, to report ad totals to the
 * listener and to publish the stream starts of unwatched midrolls. The owner supplies the state:
 * breaks through the two context setters, the active ad and break through their setters, and
 * tracking events through adTrackingEvent. Each event is handled against the active ad and break
 * already set. A seek builds a rule handler and keeps the positions it queues, and each later
 * break end seeks one of them.
 */
package com.ixletor.vstb7.player.ad.cuepoint.policy

import com.ixletor.vstb7.player.PlaybackPolicyHandler
import com.ixletor.vstb7.player.Player
import com.ixletor.vstb7.player.ad.AdBreakInfo
import com.ixletor.vstb7.player.ad.AdContentTimePosition
import com.ixletor.vstb7.player.ad.AdInfo
import com.ixletor.vstb7.player.ad.AdPlaybackPolicy
import com.ixletor.vstb7.player.ad.AdTrackingEvent
import com.ixletor.vstb7.player.ad.ContentTimeline
import com.ixletor.vstb7.player.ad.cuepoint.policy.autoseek.AutoseekPolicyRuleHandler
import com.ixletor.vstb7.player.ad.cuepoint.policy.ffwseek.FastForwardPolicyRuleHandler
import com.ixletor.vstb7.player.ad.cuepoint.policy.interrupt.InterruptPolicyRuleHandler
import com.ixletor.vstb7.player.ad.util.findAdBreakDurationsPriorToPlayheadPosition
import com.ixletor.vstb7.player.ad.util.findAllAdBreaksDuration
import com.ixletor.vstb7.player.ad.util.getAdBreaksContentToStreamStartPositionMapping
import com.ixletor.vstb7.player.ad.util.policyLogger
import com.ixletor.vstb7.player.model.SeekPreference
import java.lang.ref.WeakReference
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow

/**
 * Applies an [AdPlaybackPolicy] to a player whose stream holds the ad breaks of a cue-point ad
 * session. Seeks are resolved through the rule handlers: the first seek of a session with a start
 * position by the auto-seek rule, later forward seeks by the fast-forward rule, and an
 * interruption inside an ad break by the interrupt rule. When a rule plays an ad break before the
 * requested position, the remaining positions are sought as that break ends.
 */
class DefaultAdCuePointPlaybackPolicyHandler(
    override var player: Player,
    override var adPlaybackPolicy: AdPlaybackPolicy,
) : PlaybackPolicyHandler {

    /**
     * Non-postroll breaks sorted by start offset, followed by postrolls in the order given; every
     * position conversion and published value reads this list.
     */
    private var timeline: List<AdBreakInfo> = listOf()
    /**
     * Null until setAutoSeekHandlingContext is called; until then the auto-seek rule uses
     * timeline.
     */
    private var autoSeekTimeline: List<AdBreakInfo>? = null
    private var activeAd: AdInfo? = null
    private var activeAdBreak: AdBreakInfo? = null
    /**
     * Midroll breaks whose start has been seen, at most one per start offset; the fast-forward
     * rule and the unwatched list both read it.
     */
    private val watchedMidrollAdBreaks = mutableListOf<AdBreakInfo>()
    /**
     * Null whenever nothing is pending; an emptied queue is set back to null.
     */
    private var pendingSeekPositions: ArrayDeque<Long>? = null
    private var pendingSeekPreference: SeekPreference? = null
    /**
     * A StateFlow, so a collector gets the latest list at once, and an equal list set again is not
     * emitted a second time.
     */
    private val unwatchedAdsCuePoints = MutableStateFlow<List<Long>>(listOf())

    private var internalListener: WeakReference<PlaybackPolicyHandler.Listener?>? = null
    override var listener: PlaybackPolicyHandler.Listener?
        get() = internalListener?.get()
        set(value) {
            // Held weakly, so the getter returns null once the listener has been collected.
            internalListener = WeakReference(value)
        }

    override var adTrackingEvent: AdTrackingEvent = AdTrackingEvent.AD_UNKNOWN_EVENT
        set(value) {
            field = value
            when (value) {
                // A midroll counts as watched as soon as its start is reported. A later start at
                // the same offset is ignored.
                AdTrackingEvent.AD_BREAK_STARTED_EVENT -> activeAdBreak?.let { adBreak ->
                    if (adBreak.contentTimePosition == AdContentTimePosition.MIDROLL &&
                        watchedMidrollAdBreaks.none { it.adBreakStartTimeOffsetMs == adBreak.adBreakStartTimeOffsetMs }
                    ) {
                        watchedMidrollAdBreaks += adBreak
                        publishUnwatchedAdsCuePoints()
                    }
                }
                // The break the rule played first is over: go on to the next queued position.
                AdTrackingEvent.AD_BREAK_ENDED_EVENT -> pendingSeekPositions?.let { positions ->
                    positions.removeLastOrNull()?.let { player.seek(it, pendingSeekPreference) }
                    // A queue of [40000, 90000] seeks to 90000 at the first break end and to 40000
                    // at the next, then is cleared, so later break ends do not seek.
                    if (positions.isEmpty()) pendingSeekPositions = null
                }
                AdTrackingEvent.AD_STARTED_EVENT -> activeAd?.let { ad ->
                    val skipOffsetMs = ad.skipOffsetMs
                    // Only a positive offset is announced, in whole seconds, truncated: 5500 ms
                    // gives 5.
                    if (ad.isSkippable && skipOffsetMs != null && skipOffsetMs > 0) {
                        listener?.onAdSkipAllowed(TimeUnit.MILLISECONDS.toSeconds(skipOffsetMs.toLong()).toInt())
                    }
                }
                else -> {}
            }
        }

    /**
     * The window duration minus the total that findAllAdBreaksDuration gives for the timeline,
     * postrolls included.
     */
    override val contentDuration: Long
        get() = player.currentWindowDurationMs - findAllAdBreaksDuration(timeline)

    fun setActiveAd(adInfo: AdInfo?) {
        activeAd = adInfo
    }

    fun setActiveAdBreak(adBreakInfo: AdBreakInfo?) {
        activeAdBreak = adBreakInfo
    }

    /** The ad breaks as first loaded, which the auto-seek rule works on. */
    fun setAutoSeekHandlingContext(adBreaks: List<AdBreakInfo>) {
        // The sorted copy is kept apart from timeline. timeline is filled from it only while still
        // empty, so breaks set earlier are not replaced.
        autoSeekTimeline = adBreaks.sortedBy { it.adBreakStartTimeOffsetMs }
        if (timeline.isEmpty()) setAdHandlingContext(adBreaks)
    }

    override fun setAdHandlingContext(adBreaks: List<AdBreakInfo>) {
        // Watched breaks survive this call; each call republishes the unwatched list and asks the
        // listener to adjust its content timeline.
        timeline = adBreaks.filter { it.contentTimePosition != AdContentTimePosition.POSTROLL }
            .sortedBy { it.adBreakStartTimeOffsetMs } + adBreaks.filter { it.contentTimePosition == AdContentTimePosition.POSTROLL }
        publishUnwatchedAdsCuePoints()
        listener?.onContentTimelineAdjustmentRequired(buildContentTimeline())
    }

    fun addPlayerListener(listener: Player.Listener) = player.addListener(listener)

    /** Stream positions (ms) of the midroll breaks not watched yet. */
    fun unwatchedAdsCuePointsFlow(): Flow<List<Long>> = unwatchedAdsCuePoints

    override fun resolveSeekIntent(positionMs: Long, seekPreference: SeekPreference?) {
        // A positive initial start time marks the session's first seek. It is set to zero at once,
        // so only that seek goes through the auto-seek rule.
        val isAutoSeek = player.playbackProperties.initialStartTimeMs > 0L
        if (isAutoSeek) {
            player.playbackProperties.initialStartTimeMs = 0L
        }
        // The rules work on stream positions, so the content position is converted first.
        val playheadMs = getPlayheadForContentPosition(positionMs)
        policyLogger.trace { "Seek intent to $positionMs (stream $playheadMs), auto seek: $isAutoSeek" }
        val ruleHandler: PolicyRuleHandler = when {
            isAutoSeek -> AutoseekPolicyRuleHandler(player, autoSeekTimeline ?: timeline, seekPreference)
                .also { it.handlePolicyRule(adPlaybackPolicy.autoSeekRule, playheadMs) }
            // Only a forward seek goes through a rule; a backward or same-position seek goes
            // straight to the player and returns before the pending queue is touched.
            playheadMs > player.currentTimeInWindowMs ->
                FastForwardPolicyRuleHandler(player, timeline, seekPreference, watchedMidrollAdBreaks.toList())
                    .also { it.handlePolicyRule(adPlaybackPolicy.fastForwardRule, playheadMs) }
            else -> {
                player.seek(playheadMs, seekPreference)
                return
            }
        }
        // An empty queue is stored as null.
        pendingSeekPositions = ruleHandler.seekPositionProcessor?.takeIf { it.isNotEmpty() }
        pendingSeekPreference = seekPreference
    }

    /**
     * Adds the duration of each non-postroll break at or before the position that has a stream
     * start mapping. With a 30000 ms preroll and a 60000 ms midroll at 120000, content 150000 maps
     * to stream 240000 and content 100000 maps to 130000.
     */
    override fun getPlayheadForContentPosition(positionMs: Long): Long {
        val streamStarts = getAdBreaksContentToStreamStartPositionMapping(timeline)
        var playheadMs = positionMs
        timeline.filter { it.contentTimePosition != AdContentTimePosition.POSTROLL && it.adBreakStartTimeOffsetMs <= positionMs }
            .forEach { adBreak -> if (streamStarts.containsKey(adBreak.adBreakStartTimeOffsetMs)) playheadMs += adBreak.durationMs.toLong() }
        return playheadMs
    }

    /**
     * The reverse direction: subtracts the break time that the helper finds before the playhead.
     */
    override fun getContentPositionForPlayhead(playheadMs: Long): Long =
        playheadMs - findAdBreakDurationsPriorToPlayheadPosition(playheadMs, timeline)

    /**
     * A new interrupt handler is built for each interruption, given the active break and the
     * current stream position; any positions it queues are not kept.
     */
    override fun playbackInterrupted() {
        InterruptPolicyRuleHandler(player, timeline, null).apply {
            activeAdBreak = this@DefaultAdCuePointPlaybackPolicyHandler.activeAdBreak
            interruptPlayheadPositionMs = player.currentTimeInWindowMs
        }.handlePolicyRule(adPlaybackPolicy.interruptRule, player.currentTimeInWindowMs)
    }

    /**
     * Stream starts of unwatched midrolls, in timeline order; a break without a mapping is left
     * out.
     */
    private fun publishUnwatchedAdsCuePoints() {
        val streamStarts = getAdBreaksContentToStreamStartPositionMapping(timeline)
        unwatchedAdsCuePoints.value = timeline.filter { adBreak ->
            adBreak.contentTimePosition == AdContentTimePosition.MIDROLL &&
                watchedMidrollAdBreaks.none { it.adBreakStartTimeOffsetMs == adBreak.adBreakStartTimeOffsetMs }
        }.mapNotNull { streamStarts[it.adBreakStartTimeOffsetMs]?.toLong() }
    }

    /**
     * Durations are summed per position: two midrolls of 30000 and 15000 ms give 45000 in the
     * middle field, and a position with no breaks sums to 0.
     */
    private fun buildContentTimeline(): ContentTimeline {
        fun total(position: AdContentTimePosition) =
            timeline.filter { it.contentTimePosition == position }.sumOf { it.durationMs.toLong() }
        return ContentTimeline(
            total(AdContentTimePosition.PREROLL), total(AdContentTimePosition.MIDROLL), total(AdContentTimePosition.POSTROLL)
        )
    }
}
