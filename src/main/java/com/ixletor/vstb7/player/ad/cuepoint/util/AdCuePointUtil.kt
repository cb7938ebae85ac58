package com.ixletor.vstb7.player.ad.cuepoint.util

import com.ixletor.vstb7.player.ad.AdBreakInfo
import com.ixletor.vstb7.player.ad.AdContentTimePosition
import com.ixletor.vstb7.player.ad.AdInfo
import com.ixletor.vstb7.player.ad.cuepoint.AdCuePoint
import com.ixletor.vstb7.player.ad.cuepoint.toAdBreakInfo
import com.ixletor.vstb7.player.ad.cuepoint.toAdInfo

fun computeAdBreakContentTimePositions(adCuePoints: List<AdCuePoint>): List<AdContentTimePosition> {
    val adBreakTypes = mutableListOf<AdContentTimePosition>()
    adCuePoints.forEachIndexed { index, adCuePoint ->
        when {
            adCuePoint.startTimeOffsetMs == 0.0 -> {
                // An ad break with a startTimeOffsetMs of 0 is considered as a preroll
                adBreakTypes.add(AdContentTimePosition.PREROLL)
            }
            // An offset of exactly -1 marks a postroll. Any other negative offset falls through to
            // the else branch.
            adCuePoint.startTimeOffsetMs == -1.0 -> {
                adBreakTypes.add(AdContentTimePosition.POSTROLL)
            }
            adCuePoint.startTimeOffsetMs > 0 -> {
                adBreakTypes.add(AdContentTimePosition.MIDROLL)
            }
            else -> {
                // A preroll if it directly follows the previous ad cue point, a midroll otherwise
                val previousAdCuePoint = adCuePoints[index - 1]
                // Reached only for negative offsets other than -1 (or NaN), so the result depends
                // on the previous cue point in list order. The sum must equal this offset exactly
                // as a Double.
                if (previousAdCuePoint.startTimeOffsetMs + previousAdCuePoint.durationMs == adCuePoint.startTimeOffsetMs) {
                    adBreakTypes.add(AdContentTimePosition.PREROLL)
                } else {
                    adBreakTypes.add(AdContentTimePosition.MIDROLL)
                }
            }
        }
    }
    return adBreakTypes
}

/**
 * Converts a list of [AdCuePoint]s to a map of offset to [AdBreakInfo] where the duration of the
 * ad break is the sum of the durations of all the ads found at that offset.
 */
fun List<AdCuePoint>.toAdBreakInfoGroups(): Map<Double, AdBreakInfo> {
    // groupBy keeps the order in which each offset first appears. Each group's metadata therefore
    // comes from the first cue point at that offset.
    return groupBy({
        // Group by each startTimeOffsetMs
        it.startTimeOffsetMs
    }, {
        // E.g. two cue points at offset 0.0 lasting 15000 and 30000 give one break at 0.0 of
        // 45000.
        it.toAdBreakInfo()
    }).mapValues { (_, adBreakInfos) ->
        // At this point, we have a group for each startTimeOffsetMs (e.g. offsetMs -> List<AdBreakInfo>)
        // Use the first ad break info of the group
        val firstAdBreakInfo = adBreakInfos.first()

        // Sum up the durations of all ad break infos at the same time offset
        val totalDurationMs = adBreakInfos.fold(0.0) { total, adBreakInfo -> total + adBreakInfo.durationMs }

        // Generate the ad break info
        firstAdBreakInfo
            .copy(durationMs = totalDurationMs)
    }
}

/**
 * Converts a list of [AdCuePoint]s to a map of offset to a list of [AdInfo] where each info
 * represents an ad at that offset.
 */
fun List<AdCuePoint>.toAdInfoGroups(adBreaksGroup: Map<Double, AdBreakInfo>): Map<Double, List<AdInfo>> {
    return groupBy {
        // Group by each startTimeOffsetMs
        it.startTimeOffsetMs
    }.mapValues { (offsetMs, adCuePoints) ->

        val adInfos: MutableList<AdInfo> = mutableListOf()
        // This is null when adBreaksGroup has no entry for the offset, and each AdInfo then
        // carries a null adBreakInfo.
        val adBreakInfo = adBreaksGroup[offsetMs]

        // Build a list of accumulated start positions for the ad cue points in the group.
        // e.g. offsetMs        = 1901
        //      durationMs      = [5000, 15000, 15000, 5000]
        val accumalatedAdCuePointDurations = mutableListOf<Double>().apply {
            if (adCuePoints.isEmpty()) {
                add(offsetMs)
            } else {
                // Add the original offset as the first start position out of all the other ad cue points
                // in the group, e.g. [1901, ...]
                add(adCuePoints.first().startTimeOffsetMs)

                // Add the durations of each ad cue point and update the start position with the sum of the
                // durations of the ad cue points before it, e.g. [1901, 6901, 21901, 36901, 41901]
                var accumalatedDurationMs = adCuePoints.first().startTimeOffsetMs
                adCuePoints.forEach { adCuePoint ->
                    accumalatedDurationMs += adCuePoint.durationMs
                    add(accumalatedDurationMs)
                }
            }
        }

        // The start list holds one more entry than the group has cue points. Only the first
        // entries are read; the last one is the end of the break.
        adCuePoints.forEachIndexed { index, adCuePoint ->
            val adInfo = AdInfo(
                adID = adCuePoint.id ?: "UNDEFINED",
                sequence = index + 1,
                adStartTimeOffsetMs = accumalatedAdCuePointDurations[index],
                durationMs = adCuePoint.durationMs,
                remainingTimeMs = -1.0,

                isSkippable = adCuePoint.isSkippable ?: false,
                skipOffsetMs = adCuePoint.skipOffsetMs,

                adBreakInfo = adBreakInfo
            )

            adInfos.add(adInfo)
        }

        adInfos
    }
}

fun List<AdCuePoint>.toAdBreakInfos(): List<AdBreakInfo> {
    val adBreakInfos = mutableListOf<AdBreakInfo>()
    // Positions are computed over the whole list and line up with it by index, so reordering the
    // list can change each cue point's position.
    val adPositions = computeAdBreakContentTimePositions(this)
    forEachIndexed { index, adCuePoint ->
        val adBreakInfo = adCuePoint.toAdBreakInfo(adPositions[index], index)
        adBreakInfos.add(adBreakInfo)
    }
    return adBreakInfos
}

fun List<AdCuePoint>.toAdInfos(): List<AdInfo> {
    val ads = mutableListOf<AdInfo>()
    val adBreakInfos = toAdBreakInfos()
    forEachIndexed { index, adCuePoint ->
        val adInfo = adCuePoint.toAdInfo(adBreakInfos[index])
        ads.add(adInfo)
    }
    return ads
}

fun List<AdCuePoint>.toPrerollAdBreakInfos(): List<AdBreakInfo> {
    return toAdBreakInfos().filter {
        it.contentTimePosition == AdContentTimePosition.PREROLL
    }
}

fun List<AdCuePoint>.toPrerollAdInfos(): List<AdInfo> {
    return toAdInfos().filter {
        // Ads whose adBreakInfo is null are dropped here.
        it.adBreakInfo?.contentTimePosition == AdContentTimePosition.PREROLL
    }
}
