package com.ixletor.vstb7.player.ad

/**
 * Progress of the playing ad within its break, handed to [AdEventListener.onAdPlaybackProgress].
 */
data class AdProgressInfo(
    val totalDurationMs: Long,
    val totalAds: Int,
    val currentAdIndexInAdBreak: Int,
    val adDurationMs: Long,
    val currentPositionMs: Long,
)
