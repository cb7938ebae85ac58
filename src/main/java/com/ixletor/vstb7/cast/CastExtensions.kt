package com.ixletor.vstb7.cast

import com.ixletor.vstb7.player.ad.AdBreakInfo
import com.ixletor.vstb7.player.ad.AdInfo
import com.ixletor.vstb7.player.ad.AdProgressInfo
import com.squareup.moshi.Moshi

/**
 * The playback rate the receiver's media client takes for a player rate factor: the factor as a
 * double, within the 0.5–2.0 range a cast receiver plays.
 */
internal fun Float.computeRemoteMediaClientPlaybackRate(): Double = toDouble().coerceIn(0.5, 2.0)

/**
 * The ad breaks an AD_BREAKS message lists; entries that are not objects are skipped.
 */
internal fun toAdInfo(adBreaks: List<*>): List<AdInfo> = adBreaks.mapNotNull { (it as? Map<*, *>)?.let(::toAdInfo) }

/**
 * An ad from a receiver message, whose fields carry the [AdInfo] property names (numbers arrive
 * as doubles); null when the id or duration is missing.
 */
internal fun toAdInfo(ad: Map<*, *>): AdInfo? {
    val adID = ad["adID"] as? String ?: return null
    val durationMs = (ad["durationMs"] as? Number)?.toDouble() ?: return null
    return AdInfo(
        adID = adID,
        sequence = (ad["sequence"] as? Number)?.toInt() ?: 0,
        adStartTimeOffsetMs = (ad["adStartTimeOffsetMs"] as? Number)?.toDouble() ?: -1.0,
        durationMs = durationMs,
        remainingTimeMs = (ad["remainingTimeMs"] as? Number)?.toDouble() ?: -1.0,
        isSkippable = ad["isSkippable"] as? Boolean ?: false,
        skipOffsetMs = (ad["skipOffsetMs"] as? Number)?.toDouble(),
        isClickable = ad["isClickable"] as? Boolean ?: false,
        adBreakInfo = (ad["adBreakInfo"] as? Map<*, *>)?.let(::toAdBreakInfo),
        isLive = ad["isLive"] as? Boolean ?: false,
    )
}

/**
 * An ad break from a receiver message, read with the break's JSON adapter; null when it does not
 * parse.
 */
internal fun toAdBreakInfo(adBreak: Map<*, *>): AdBreakInfo? =
    try {
        Moshi.Builder().build().adapter(AdBreakInfo::class.java).fromJsonValue(adBreak)
    } catch (e: Exception) {
        null
    }

/**
 * Ad progress from a receiver message, whose fields carry the [AdProgressInfo] property names;
 * null when one is missing.
 */
internal fun toAdProgressInfo(progress: Map<*, *>): AdProgressInfo? {
    fun number(name: String) = progress[name] as? Number
    return AdProgressInfo(
        totalDurationMs = number("totalDurationMs")?.toLong() ?: return null,
        totalAds = number("totalAds")?.toInt() ?: return null,
        currentAdIndexInAdBreak = number("currentAdIndexInAdBreak")?.toInt() ?: return null,
        adDurationMs = number("adDurationMs")?.toLong() ?: return null,
        currentPositionMs = number("currentPositionMs")?.toLong() ?: return null,
    )
}
