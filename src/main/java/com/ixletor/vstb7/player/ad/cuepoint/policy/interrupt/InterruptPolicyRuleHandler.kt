package com.ixletor.vstb7.player.ad.cuepoint.policy.interrupt

import com.ixletor.vstb7.player.Player
import com.ixletor.vstb7.player.ad.AdBreakInfo
import com.ixletor.vstb7.player.ad.AdContentTimePosition
import com.ixletor.vstb7.player.ad.cuepoint.policy.PolicyRuleHandler
import com.ixletor.vstb7.player.ad.util.getAdBreaksContentToStreamStartPositionMapping
import com.ixletor.vstb7.player.model.SeekPreference

import kotlin.collections.ArrayDeque

/**
 * The [PolicyRuleHandler] implementation for policy rule values
 * 300, 301, and 302.
 *
 * Handles playback interruption by performing a seek action
 * that allows caller to cancel the interruption
 * and continue playback immediately,
 * skip the interruption during ad break event, or
 * cancel the interruption at the end of ad break.
 *
 * @param timeline The list of normalized [AdBreakInfo]
 * in this content session timeline.
 * @property activeAdBreak The active [AdBreakInfo]
 * that triggers interruption.
 * @property interruptPlayheadPositionMs The playhead position
 * when interruption occurred.
 */
internal class InterruptPolicyRuleHandler(
        override val player: Player,
        override val timeline: List<AdBreakInfo>,
        override val seekPreference: SeekPreference?

) : PolicyRuleHandler {
    /**
     * This handler seeks directly and keeps no queue.
     */
    override val seekPositionProcessor: ArrayDeque<Long>? = null
    var activeAdBreak: AdBreakInfo? = null
    /**
     * Stays 0 until set, so rule 302 then seeks to position 0.
     */
    var interruptPlayheadPositionMs: Long = 0L
    /**
     * The implementation of [PolicyRuleHandler]
     */
    override fun handlePolicyRule(policyRule: Int, absoluteContentPositionMs: Long) {
        val adBreak = this.activeAdBreak
        if (adBreak == null)
            // With no active ad break there is no target, so every rule is ignored.
            return

        val seekPositionMs = when (adBreak.contentTimePosition) {
            AdContentTimePosition.PREROLL, AdContentTimePosition.POSTROLL -> {
                adBreak.adBreakStartTimeOffsetMs
            }
            AdContentTimePosition.MIDROLL -> {
                // The midroll start is looked up by its content offset in the mapping. The `!!`
                // requires that offset to be a key, otherwise a NullPointerException is thrown.
                getAdBreaksContentToStreamStartPositionMapping(timeline)[adBreak.adBreakStartTimeOffsetMs]!!.toDouble()
            }
            else -> {
                // Any other content time position uses 0 as the break start.
                0.0
            }
        }

        when (policyRule) {
            // Seek to the end of the active ad break
            300 -> {
                // Example: a break starting at 60000 with a duration of 30000 gives a seek to
                // 90000.
                val endOfAdBreakMs = (seekPositionMs) + adBreak.durationMs
                player.seek(endOfAdBreakMs.toLong(), seekPreference)
            }
            // Seek to the start of the active ad break
            301 -> {
                player.seek(seekPositionMs.toLong(), seekPreference)
            }
            // Seek back to the playhead position at interruption
            302 -> {
                player.seek(interruptPlayheadPositionMs, seekPreference)
            }
        }
    }
}
