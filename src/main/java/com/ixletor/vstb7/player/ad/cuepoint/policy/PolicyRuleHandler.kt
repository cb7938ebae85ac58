package com.ixletor.vstb7.player.ad.cuepoint.policy

import com.ixletor.vstb7.player.Player
import com.ixletor.vstb7.player.ad.AdBreakInfo
import com.ixletor.vstb7.player.model.SeekPreference

/**
 * Applies one kind of ad playback rule (auto seek, fast forward, interrupt) to a seek on the
 * player, over the session's ad breaks. Resolved seek positions are queued in
 * [seekPositionProcessor]; the last one queued first is sought first.
 */
internal interface PolicyRuleHandler {
    val player: Player
    val timeline: List<AdBreakInfo>
    val seekPreference: SeekPreference?
    val seekPositionProcessor: ArrayDeque<Long>?

    fun handlePolicyRule(policyRule: Int, absoluteContentPositionMs: Long)
}
