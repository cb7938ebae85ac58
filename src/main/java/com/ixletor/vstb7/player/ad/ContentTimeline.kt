package com.ixletor.vstb7.player.ad

/**
 * Ad time to add to content positions: before the content starts (pre-roll), inside it
 * (mid-roll) and after its end (post-roll), in milliseconds; -1 when there is none.
 */
data class ContentTimeline(
    val timeOffsetBeforeContentStartMs: Long,
    val timeOffsetInContentMs: Long,
    val timeOffsetAfterContentEndMs: Long,
)

/**
 * Maps an ad pod's content time offset in seconds to its position: 0 is a pre-roll, a negative
 * offset a post-roll, anything else a mid-roll.
 */
fun contentTimeToAdContentTimePosition(timeOffset: Double): AdContentTimePosition = when {
    timeOffset == 0.0 -> AdContentTimePosition.PREROLL
    timeOffset < 0.0 -> AdContentTimePosition.POSTROLL
    else -> AdContentTimePosition.MIDROLL
}
