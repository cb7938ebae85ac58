package com.ixletor.vstb7.player.ad

/**
 * One ad within an ad break, as handed to [AdEventListener.onAdStart]/[AdEventListener.onAdEnd].
 * Times are in milliseconds; -1.0 means unknown.
 */
data class AdInfo(
    val adID: String,
    val sequence: Int,
    val adStartTimeOffsetMs: Double = -1.0,
    val durationMs: Double,
    val remainingTimeMs: Double = -1.0,
    val isSkippable: Boolean = false,
    val skipOffsetMs: Double? = null,
    val isClickable: Boolean = false,
    val adBreakInfo: AdBreakInfo? = null,
    val adVastProperties: AdVASTProperties? = null,
    val isLive: Boolean = false,
)
