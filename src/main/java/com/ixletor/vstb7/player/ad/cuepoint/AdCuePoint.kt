package com.ixletor.vstb7.player.ad.cuepoint

/**
 * One ad placed on the content timeline. A start offset of 0 is a preroll and -1 a postroll.
 */
interface AdCuePoint {
    val id: String?
    val durationMs: Double
    val startTimeOffsetMs: Double
    val isSkippable: Boolean?
    val skipOffsetMs: Double?
}
