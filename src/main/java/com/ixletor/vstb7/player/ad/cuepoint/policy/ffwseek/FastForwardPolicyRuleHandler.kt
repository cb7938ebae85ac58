package com.ixletor.vstb7.player.ad.cuepoint.policy.ffwseek

import com.ixletor.vstb7.player.Player
import com.ixletor.vstb7.player.ad.AdBreakInfo
import com.ixletor.vstb7.player.ad.cuepoint.policy.PolicyRuleHandler
import com.ixletor.vstb7.player.ad.util.findFirstMidrollAdBreakStartPositionPriorTo
import com.ixletor.vstb7.player.ad.util.findLastMidrollAdBreakStartPositionPriorTo
import com.ixletor.vstb7.player.ad.util.findMidrollAdBreakStartPositionsPriorTo
import com.ixletor.vstb7.player.ad.util.isInAdBreak
import com.ixletor.vstb7.player.model.PlaybackState
import com.ixletor.vstb7.player.model.SeekPreference

import kotlin.collections.ArrayDeque

/**
 * The [PolicyRuleHandler] implementation for policy rule values
 * 100, 101, 102, and 103.
 *
 * Performs fastforward and rewind during ad break events.
 * After ad break finishes,
 * player will fast forwards playback to requested content playhead position.
 *
 * @param timeline The list of normalized [AdBreakInfo]
 * in this content session timeline.
 * @param seekPreference The last-selected seek preference set by
 * [Player.seek] function.
 * @param watchedMidrollAdBreaks The list of watched midroll [AdBreakInfo]
 * for this session.
 */
internal class FastForwardPolicyRuleHandler(
        override val player: Player,
        override val timeline: List<AdBreakInfo>,
        override val seekPreference: SeekPreference? = null,
        private val watchedMidrollAdBreaks: List<AdBreakInfo>
) : PolicyRuleHandler {
    /**
     * Same order rule as the other handlers: addFirst pushes and removeLast takes, so the oldest
     * entry is seeked first.
     */
    override val seekPositionProcessor: ArrayDeque<Long> = ArrayDeque()

    /**
     * The implementation of [PolicyRuleHandler].
     */
    override fun handlePolicyRule(policyRule: Int, absoluteContentPositionMs: Long) {
        when (policyRule) {
            // Rewind back to ad breaks between the current position and the requested seek position
            100 -> {
                // Calculate the list of midroll ad break start position(s) prior to requested seek position
                var midrollAdBreakPositionsMs: List<Double>? = findMidrollAdBreakStartPositionsPriorTo(
                        absoluteContentPositionMs, timeline)
                if (midrollAdBreakPositionsMs?.isNotEmpty() == true) {
                    // Starts are pushed in list order and only if they are at or after the current
                    // playhead, so breaks already behind it are skipped. Example: starts 10000 and
                    // 20000, playhead 5000, request 30000 outside a break. The queue is 10000,
                    // 20000, 30000 oldest first, and the seek goes to 10000.
                    midrollAdBreakPositionsMs.forEach { inAdBreakPositionMs ->
                        if (inAdBreakPositionMs >= player.currentTimeInWindowMs)
                            seekPositionProcessor.addFirst(inAdBreakPositionMs.toLong())
                    }
                }

                // Handle requested seek position
                handleInitialSeek(absoluteContentPositionMs)
            }
            // Rewind back to first ad break in the list
            101 -> {
                // Calculate the first midroll ad break start position prior to requested seek position
                var firstMidrollAdBreakPositionMs: Double = findFirstMidrollAdBreakStartPositionPriorTo(
                        absoluteContentPositionMs, timeline)
                // A result of zero or less is not queued, nor is a start before the current
                // playhead.
                if (firstMidrollAdBreakPositionMs > 0 && firstMidrollAdBreakPositionMs >= player.currentTimeInWindowMs)
                    seekPositionProcessor.addFirst(firstMidrollAdBreakPositionMs.toLong())

                // Handle requested seek position
                handleInitialSeek(absoluteContentPositionMs)
            }
            // Rewind back to last unwatched ad break in the list prior to seek position
            102 -> {
                // Calculate the last midroll ad break start position prior to requested seek position
                var lastUnwatchedAdBreakPositionMs: Double = findLastMidrollAdBreakStartPositionPriorTo(
                        absoluteContentPositionMs, timeline, watchedMidrollAdBreaks)
                // Same checks as rule 101, but the start comes from breaks not in
                // watchedMidrollAdBreaks.
                if (lastUnwatchedAdBreakPositionMs > 0 && lastUnwatchedAdBreakPositionMs >= player.currentTimeInWindowMs)
                    seekPositionProcessor.addFirst(lastUnwatchedAdBreakPositionMs.toLong())

                // Handle requested seek position
                handleInitialSeek(absoluteContentPositionMs)
            }
            // Rule 103 revisits no ad break; only the requested position is handled.
            103 -> {
                // Handle requested seek position
                handleInitialSeek(absoluteContentPositionMs)
            }
        }

    }

    private fun handleInitialSeek(requestedSeekPositionMs: Long) {
        // A request inside an ad break is not queued, so the seek goes to the oldest entry already
        // in the queue, or to the request itself when the queue is empty.
        val isInAdBreak: Boolean = isInAdBreak(requestedSeekPositionMs, timeline)

        // Requested seek position is not in ad break
        if (!isInAdBreak) {
            // Push absoluteContentPositionMs to the front
            seekPositionProcessor.addFirst(requestedSeekPositionMs)
        }

        // Handle seeking
        val seekPositionMs = seekPositionProcessor.removeLastOrNull() ?: requestedSeekPositionMs
        player.seek(seekPositionMs, seekPreference)

        // Resume playback if paused
        if (player.playbackState == PlaybackState.PAUSED) {
            // The player only resumes when it is paused, so the seek target plays without a
            // separate play call.
            player.play()
        }
    }
}
