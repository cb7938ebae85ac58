package com.ixletor.vstb7.player.ad.cuepoint

import com.ixletor.vstb7.player.ad.AdBreakInfo
import com.ixletor.vstb7.player.ad.AdContentTimePosition
import com.ixletor.vstb7.player.ad.AdInfo
import com.ixletor.vstb7.player.ad.contentTimeToAdContentTimePosition

/**
 * The break this cue point opens, keyed by its start offset. Without a position, it is taken from
 * the start offset.
 */
fun AdCuePoint.toAdBreakInfo(
    position: AdContentTimePosition = contentTimeToAdContentTimePosition(startTimeOffsetMs),
    index: Int = Int.MIN_VALUE
) = AdBreakInfo(
    adBreakID = startTimeOffsetMs.toString(),
    contentTimePosition = position,
    adSequencePosition = 1,
    adBreakStartTimeOffsetMs = startTimeOffsetMs,
    durationMs = durationMs,
    totalAds = 1,
    adBreakIndex = index
)

/**
 * The ad this cue point plays, in the given break.
 */
fun AdCuePoint.toAdInfo(adBreakInfo: AdBreakInfo) = AdInfo(
    adID = id ?: "UNDEFINED",
    sequence = adBreakInfo.adSequencePosition,
    adStartTimeOffsetMs = startTimeOffsetMs,
    durationMs = durationMs,
    isSkippable = isSkippable ?: false,
    skipOffsetMs = skipOffsetMs,
    adBreakInfo = adBreakInfo
)
