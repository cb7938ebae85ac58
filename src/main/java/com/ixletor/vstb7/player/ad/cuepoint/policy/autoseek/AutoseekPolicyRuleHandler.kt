package com.ixletor.vstb7.player.ad.cuepoint.policy.autoseek

import com.ixletor.vstb7.player.Player
import com.ixletor.vstb7.player.ad.AdBreakInfo
import com.ixletor.vstb7.player.ad.cuepoint.policy.PolicyRuleHandler
import com.ixletor.vstb7.player.ad.util.findMidrollAdBreakEndPriorToIfInAdBreak
import com.ixletor.vstb7.player.ad.util.findMidrollAdBreakStartPriorTo
import com.ixletor.vstb7.player.ad.util.hasPrerollAdBreak
import com.ixletor.vstb7.player.model.SeekPreference

import kotlin.collections.ArrayDeque

/**
 * The [PolicyRuleHandler] implementation for policy rule values
 * 400, 401, 402, and 403.
 *
 * Performs autoseek during ad break events.
 * After ad break finishes,
 * player will seek back to requested content playhead position.
 *
 * @param timeline The list of normalized [AdBreakInfo]
 * in this content session timeline.
 */
internal class AutoseekPolicyRuleHandler(
        override val player: Player,
        override val timeline: List<AdBreakInfo>,
        override val seekPreference: SeekPreference?
) : PolicyRuleHandler {
    /**
     * Pending seek targets. Entries are pushed with addFirst and taken with removeLast, so they
     * are seeked in the order pushed. Entries not taken here stay queued for later seeks.
     */
    override val seekPositionProcessor: ArrayDeque<Long> = ArrayDeque()

    /**
     * The implementation of [PolicyRuleHandler].
     *
     * Perform autoseek action during ad break event.
     */
    override fun handlePolicyRule(policyRule: Int, absoluteContentPositionMs: Long) {
        val zeroMs = 0L
        when (policyRule) {
            400 -> {
                // Seek to ad break END position prior to seek position
                var resolvedSeekPositionMs = findMidrollAdBreakEndPriorToIfInAdBreak(absoluteContentPositionMs, timeline)
                // A non-positive result is not used as a target, so the requested position is
                // queued instead.
                if (resolvedSeekPositionMs > 0L)
                    seekPositionProcessor.addFirst(resolvedSeekPositionMs)
                else
                // Seek to absoluteContentPositionMs
                    seekPositionProcessor.addFirst(absoluteContentPositionMs)

                // This call pushed exactly one entry and removes one, so the queue size is
                // unchanged.
                val seekPositionMs = seekPositionProcessor.removeLast()
                player.seek(seekPositionMs, seekPreference)
            }
            401 -> {
                // If there is at least one preroll ad event, seek to preroll at position 0
                if (hasPrerollAdBreak(timeline))
                    // Position 0 is pushed before the other targets, so it is taken ahead of them.
                    // The entries pushed after it stay queued.
                    seekPositionProcessor.addFirst(zeroMs)

                // Seek to ad break END position prior to seek position
                var resolvedSeekPositionMs = findMidrollAdBreakEndPriorToIfInAdBreak(absoluteContentPositionMs, timeline)
                if (resolvedSeekPositionMs > 0L)
                    seekPositionProcessor.addFirst(resolvedSeekPositionMs)
                else
                // Seek to absoluteContentPositionMs
                    seekPositionProcessor.addFirst(absoluteContentPositionMs)

                val seekPositionMs = seekPositionProcessor.removeLast()
                player.seek(seekPositionMs, seekPreference)
            }
            402 -> {
                // Seek to ad break START position prior to seek position
                var resolvedSeekPositionMs = findMidrollAdBreakStartPriorTo(absoluteContentPositionMs, timeline)
                // A non-positive start is dropped. The requested position is still queued below,
                // so the seek then goes straight to it.
                if (resolvedSeekPositionMs > 0L)
                    seekPositionProcessor.addFirst(resolvedSeekPositionMs)

                // Seek to absoluteContentPositionMs
                seekPositionProcessor.addFirst(absoluteContentPositionMs)
                // Takes the oldest entry. When a break start was found, the seek goes there and
                // the requested position stays queued.
                val seekPositionMs = seekPositionProcessor.removeLast()
                player.seek(seekPositionMs, seekPreference)
            }
            403 -> {
                // If there is at least one preroll ad event, seek to preroll at position 0
                if (hasPrerollAdBreak(timeline))
                    seekPositionProcessor.addFirst(zeroMs)

                // Seek to ad break START position prior to seek position
                var resolvedSeekPositionMs = findMidrollAdBreakStartPriorTo(absoluteContentPositionMs, timeline)
                if (resolvedSeekPositionMs > 0L)
                    seekPositionProcessor.addFirst(resolvedSeekPositionMs)

                // Seek to absoluteContentPositionMs
                seekPositionProcessor.addFirst(absoluteContentPositionMs)
                // Example with a preroll, a break start of 40000 and a request of 95000: the queue
                // is 0, 40000, 95000 oldest first. The seek goes to 0 and the other two stay
                // queued.
                val seekPositionMs = seekPositionProcessor.removeLast()
                player.seek(seekPositionMs, seekPreference)

            }
        }
    }
}
