/*
 * Converts ad break positions between content time and stream time, and answers playhead queries
 * against an ad timeline. Stream time also counts the ad breaks already inserted before a point.
 * Most midroll queries first build a content-to-stream start map with
 * getAdBreaksContentToStreamStartPositionMapping. They then walk the MIDROLL entries in list order
 * and test the playhead against each break's in-stream span from start to start plus duration.
 * Results assume the timeline is ordered by offset, because the map accumulates durations as it
 * walks and several queries return the first or last match. The functions keep no state, and each
 * call rebuilds the map from the list it is given.
 */
package com.ixletor.vstb7.player.ad.util

import com.ixletor.vstb7.FoundationFactory
import com.ixletor.vstb7.http.defaultLogger
import com.ixletor.vstb7.logging.Logger
import com.ixletor.vstb7.player.ad.AdBreakInfo
import com.ixletor.vstb7.player.ad.AdContentTimePosition

/**
 * Logger for ad playback policy, filtered at the default verbose level, with call-site info
 * prefixed to each message.
 */
internal val policyLogger = FoundationFactory.defaultPlatformFactory().loggerWith {
    tag("ADS_PLAYBACK_POLICY")
    maxVerboseLevel(Logger.DEFAULT_LOGGER_LEVEL)
    prefixCallSiteInfo(true)
}

/**
 * Sums the durations of every break, including preroll and postroll, truncating each one to Long
 * before adding, so 15000.7 and 10000.5 give 25000.
 */
internal fun findAllAdBreaksDuration(timeline: List<AdBreakInfo>): Long {
    var totalDuration = 0L
    timeline.forEach { adBreak ->
        totalDuration += adBreak.durationMs.toLong()
    }
    return totalDuration
}

/**
 * Returns the truncated in-stream end of the first midroll whose span holds the playhead, or 0 if
 * there is none. Example: with a 30000 preroll and a midroll at content 60000 lasting 20000, the
 * span is 90000 to 110000, so playhead 100000 gives 110000 and playhead 110000 gives 0.
 */
internal fun findMidrollAdBreakEndPriorToIfInAdBreak(absolutePlayheadPositionMs: Long, timeline: List<AdBreakInfo>): Long {
    val insertedAdBreakStartPositionMsMap = getAdBreaksContentToStreamStartPositionMapping(timeline)
    timeline.filter { it.contentTimePosition == AdContentTimePosition.MIDROLL }.forEach {
        val startInStreamMs = insertedAdBreakStartPositionMsMap[it.adBreakStartTimeOffsetMs] ?: it.adBreakStartTimeOffsetMs
        // Equality arises on the map fallback and also whenever no ad time precedes the break,
        // such as a first midroll without a preroll; in either case only an error is logged and
        // the content offset is used unchanged.
        if (startInStreamMs == it.adBreakStartTimeOffsetMs) {
            defaultLogger.error { "adBreak.adBreakStartTimeOffsetMs is null at ${it.adBreakStartTimeOffsetMs} " }
        }
        val endInStreamMs = startInStreamMs + it.durationMs

        if (startInStreamMs <= absolutePlayheadPositionMs && absolutePlayheadPositionMs < endInStreamMs) {
            return endInStreamMs.toLong()
        }
    }
    return 0L
}

/**
 * Returns the in-stream start of the midroll holding the playhead; otherwise the start of the last
 * midroll, in list order, that ended before it; otherwise 0.
 */
internal fun findMidrollAdBreakStartPriorTo(absolutePlayheadPositionMs: Long, timeline: List<AdBreakInfo>): Long {
    val insertedAdBreakStartPositionMsMap = getAdBreaksContentToStreamStartPositionMapping(timeline)
    var result = 0L
    timeline.filter { it.contentTimePosition == AdContentTimePosition.MIDROLL }.forEach {
        val startInStreamMs = insertedAdBreakStartPositionMsMap[it.adBreakStartTimeOffsetMs] ?: it.adBreakStartTimeOffsetMs
        if (startInStreamMs == it.adBreakStartTimeOffsetMs) {
            defaultLogger.error { "adBreak.adBreakStartTimeOffsetMs is null at ${it.adBreakStartTimeOffsetMs} " }
        }
        val endInStreamMs = startInStreamMs + it.durationMs

        if (startInStreamMs <= absolutePlayheadPositionMs && absolutePlayheadPositionMs < endInStreamMs) {
            return startInStreamMs.toLong()
        }

        // The comparison is strict, so a playhead exactly at a break's end counts neither as
        // inside nor as after. With a single break from 90000 to 110000, playhead 110000 yields 0,
        // while 150000 yields 90000.
        if (endInStreamMs < absolutePlayheadPositionMs) {
            result = startInStreamMs.toLong()
        }
    }
    return result
}

/**
 * @return null if found no AdBreak plays from [absolutePlayheadPositionMs] to
 * [absolutePlayheadPositionMs + lookAheadAdBreakStartPositionMs];
 * otherwise returns the AdBreak
 */
internal fun findClosestMidrollAdBreakForPlayhead(
        absolutePlayheadPositionMs: Long,
        timeline: List<AdBreakInfo>,
        lookAheadAdBreakStartPositionMs: Long): AdBreakInfo? {
    val insertedAdBreakStartPositionMsMap = getAdBreaksContentToStreamStartPositionMapping(timeline)
    timeline.filter { it.contentTimePosition == AdContentTimePosition.MIDROLL }.forEach {
        // The in-stream start is truncated to Long before comparing, so fractional milliseconds
        // are dropped.
        val startInStreamMs = (insertedAdBreakStartPositionMsMap[it.adBreakStartTimeOffsetMs] ?: it.adBreakStartTimeOffsetMs).toLong()
        if (startInStreamMs == it.adBreakStartTimeOffsetMs.toLong()) {
            defaultLogger.error { "adBreak.adBreakStartTimeOffsetMs is null at ${it.adBreakStartTimeOffsetMs} " }
        }
        // Both ends of the window are inclusive, and only breaks that start at or after the
        // playhead qualify. Playhead 85000 with a lookahead of 5000 matches a start of 90000, but
        // a break the playhead is already inside is skipped.
        if (absolutePlayheadPositionMs <= startInStreamMs && startInStreamMs <= absolutePlayheadPositionMs + lookAheadAdBreakStartPositionMs ) {
            return it
        }
    }
    return null
}

/**
 * Measures ad time elapsed before a stream-time playhead: the full preroll, plus every midroll
 * that has ended, plus the watched part of a midroll the playhead is inside.
 */
internal fun findAdBreakDurationsPriorToPlayheadPosition(playheadPositionMs: Long, timeline: List<AdBreakInfo>): Long {
    // A zero playhead short-circuits, so no ad time is counted at the very start.
    if (playheadPositionMs == 0L) {
        return 0L
    }

    var adBreakDurationsPriorTo = 0L

    val prerollAdBreak = findPrerollAdBreak(timeline)
    // The preroll is counted in full for any non-zero playhead, so playhead 10000 with a 30000
    // preroll still yields 30000.
    adBreakDurationsPriorTo = prerollAdBreak?.durationMs?.toLong() ?: 0L

    val midrollAdBreaks = timeline.filter { it.contentTimePosition == AdContentTimePosition.MIDROLL }
    val insertedAdBreakStartPositionMsMap = getAdBreaksContentToStreamStartPositionMapping(timeline)

    midrollAdBreaks.forEach {
        val startInStreamMs = insertedAdBreakStartPositionMsMap[it.adBreakStartTimeOffsetMs] ?: it.adBreakStartTimeOffsetMs

        if (startInStreamMs == it.adBreakStartTimeOffsetMs) {
            defaultLogger.error { "adBreak.adBreakStartTimeOffsetMs is null at ${it.adBreakStartTimeOffsetMs} " }
        }
        val endInStreamMs = startInStreamMs + it.durationMs

        // With a 30000 preroll and a midroll from 90000 to 110000: playhead 100000 gives 30000 +
        // 10000 = 40000, and playhead 150000 gives 30000 + 20000 = 50000. At the exact end, the
        // first branch takes the whole duration.
        if( endInStreamMs <= playheadPositionMs ) {
            adBreakDurationsPriorTo += it.durationMs.toLong()
        } else if( startInStreamMs <= playheadPositionMs && playheadPositionMs <= endInStreamMs ) {
            adBreakDurationsPriorTo += playheadPositionMs - startInStreamMs.toLong()
        }
    }
    return adBreakDurationsPriorTo
}

/**
 *  Returns the sum of AdBreak Durations of the preroll and of the midroll Ad Breaks that
 *  end prior to `contentPositionMs`
 *
 *  @param contentPositionMs	Playhead position normalised to the content; that is, for the purpose
 *  of determining what Midroll to play, we ought to pretend there were no Ad Breaks
 *  prior to this position
 */
internal fun findAdBreakDurationsPriorTo(
        contentPositionMs: Long,
        timeline: List<AdBreakInfo>,
): Long {
    if(contentPositionMs == 0L) {
        return 0
    }

    var adBreakDurationsPriorTo = 0L
    val prerollAdBreak = findPrerollAdBreak(timeline)
    // Only the first preroll in the list is counted.
    adBreakDurationsPriorTo = prerollAdBreak?.durationMs?.toLong() ?: 0L

    val midrollAdBreaks = timeline.filter {
        it.contentTimePosition == AdContentTimePosition.MIDROLL
    }
    midrollAdBreaks.forEach {
        // Uses raw content offsets with no stream mapping, and the test is strict. A midroll at
        // 60000 lasting 20000 is added only once contentPositionMs exceeds 80000.
        if( (it.adBreakStartTimeOffsetMs + it.durationMs) < contentPositionMs) {
            adBreakDurationsPriorTo += it.durationMs.toLong()
        }
    }

    return adBreakDurationsPriorTo
}

/**
 * Picks the first PREROLL entry in list order, or null if there is none.
 */
internal fun findPrerollAdBreak(timeline: List<AdBreakInfo>): AdBreakInfo? {
    return timeline.firstOrNull { it.contentTimePosition == AdContentTimePosition.PREROLL }
}
internal fun hasPrerollAdBreak(timeline: List<AdBreakInfo>): Boolean = findPrerollAdBreak(timeline) != null

/**
 * Collects, in list order, the in-stream starts of midrolls that begin at or before the playhead,
 * including one the playhead is currently inside.
 */
internal fun findMidrollAdBreakStartPositionsPriorTo(absolutePlayheadPositionMs: Long, timeline: List<AdBreakInfo>): List<Double> {
    val midrollAdBreaks = timeline.filter { it.contentTimePosition == AdContentTimePosition.MIDROLL }
    val insertedAdBreakStartPositionMsMap = getAdBreaksContentToStreamStartPositionMapping(timeline)
    val adBreakStartPositionMs = mutableListOf<Double>()
    midrollAdBreaks.forEach {
        val startInStreamMs = insertedAdBreakStartPositionMsMap[it.adBreakStartTimeOffsetMs] ?: it.adBreakStartTimeOffsetMs

        if (startInStreamMs == it.adBreakStartTimeOffsetMs) {
            defaultLogger.error { "adBreak.adBreakStartTimeOffsetMs is null at ${it.adBreakStartTimeOffsetMs} " }
        }
        if (startInStreamMs <= absolutePlayheadPositionMs) {
            adBreakStartPositionMs += startInStreamMs
        }
    }
    return adBreakStartPositionMs
}

/**
 * Finds midrolls crossed when seeking back from the initial to the target position: each one must
 * start before the initial position and either hold the target or start after it. From 200000 to
 * 50000, breaks starting at 90000 and 170000 both qualify.
 */
internal fun findMidrollAdBreaksAfter(
        absolutePlayheadInitialPositionMs: Long,
        absolutePlayheadTargetPositionMs: Long,
        timeline: List<AdBreakInfo>): List<AdBreakInfo> {
    val midrollAdBreaks = timeline.filter { it.contentTimePosition == AdContentTimePosition.MIDROLL }
    val insertedAdBreakStartPositionMsMap = getAdBreaksContentToStreamStartPositionMapping(timeline)
    val targetAdBreaks = mutableListOf<AdBreakInfo>()
    midrollAdBreaks.forEach {
        val startInStreamMs = insertedAdBreakStartPositionMsMap[it.adBreakStartTimeOffsetMs] ?: it.adBreakStartTimeOffsetMs

        if (startInStreamMs == it.adBreakStartTimeOffsetMs) {
            defaultLogger.error { "adBreak.adBreakStartTimeOffsetMs is null at ${it.adBreakStartTimeOffsetMs} " }
        }
        val endInStreamMs = startInStreamMs + it.durationMs

        // On a forward seek, only a break that holds the target and started before the initial
        // position can pass.
        if ((startInStreamMs <= absolutePlayheadTargetPositionMs && absolutePlayheadTargetPositionMs < endInStreamMs)
                || startInStreamMs > absolutePlayheadTargetPositionMs) {
            if (startInStreamMs < absolutePlayheadInitialPositionMs) {
                targetAdBreaks += it
            }
        }
    }
    return targetAdBreaks
}

/**
 * Returns the in-stream ends of the supplied midrolls that start at or after the playhead. Their
 * stream positions are still derived from the full timeline.
 */
internal fun findMidrollAdBreakEndPositionsAfter(
		absolutePlayheadPositionMs: Long,
		timeline: List<AdBreakInfo>,
		midrollAdBreaks: List<AdBreakInfo>,
		skipFirst: Boolean = false,
		skipLast: Boolean = false
): List<Double> {
	// skipFirst is checked first, so when both flags are set only the first entry is dropped.
	val watchedAdBreaksToFilter = when {
		skipFirst -> midrollAdBreaks.drop(1)
		skipLast -> midrollAdBreaks.dropLast(1)
		else -> midrollAdBreaks
	}

	// Returning early skips building the map when nothing is left to check.
	if (watchedAdBreaksToFilter.isEmpty()) {
		return emptyList()
	}

    val insertedAdBreakStartPositionMsMap = getAdBreaksContentToStreamStartPositionMapping(timeline)
    val midrollAdBreakEndPositionMs = mutableListOf<Double>()
	watchedAdBreaksToFilter.forEach {
        // Lookup is by content offset, so a supplied break whose offset is not in the timeline
        // falls back to its raw offset.
        val startInStreamMs = insertedAdBreakStartPositionMsMap[it.adBreakStartTimeOffsetMs] ?: it.adBreakStartTimeOffsetMs

        if (startInStreamMs == it.adBreakStartTimeOffsetMs) {
            defaultLogger.error { "adBreak.adBreakStartTimeOffsetMs is null at ${it.adBreakStartTimeOffsetMs} " }
        }
        val endInStreamMs = startInStreamMs + it.durationMs

        if (startInStreamMs >= absolutePlayheadPositionMs) {
            midrollAdBreakEndPositionMs += endInStreamMs
        }
    }
    return midrollAdBreakEndPositionMs
}

/**
 * Returns the in-stream start of the first midroll, in list order, that has ended before the
 * playhead or holds it, or 0.0 if none does. With breaks spanning 90000 to 110000 and 170000 to
 * 185000, playhead 180000 gives 90000.
 */
internal fun findFirstMidrollAdBreakStartPositionPriorTo(absolutePlayheadPositionMs: Long, timeline: List<AdBreakInfo>): Double {
    val midrollAdBreaks = timeline.filter { it.contentTimePosition == AdContentTimePosition.MIDROLL }
    val insertedAdBreakStartPositionMsMap = getAdBreaksContentToStreamStartPositionMapping(timeline)

    midrollAdBreaks.forEach {
        val startInStreamMs = insertedAdBreakStartPositionMsMap[it.adBreakStartTimeOffsetMs] ?: it.adBreakStartTimeOffsetMs

        if (startInStreamMs == it.adBreakStartTimeOffsetMs) {
            defaultLogger.error { "adBreak.adBreakStartTimeOffsetMs is null at ${it.adBreakStartTimeOffsetMs} " }
        }
        val endInStreamMs = startInStreamMs + it.durationMs

        // if the midroll ends before the playhead OR
        // if the midroll contains the playhead

        if (endInStreamMs < absolutePlayheadPositionMs ||
                (startInStreamMs <= absolutePlayheadPositionMs && absolutePlayheadPositionMs < endInStreamMs)) {
            return startInStreamMs
        }
    }
    return 0.0
}

/**
 * Like the first-match search above, but skips watched breaks and returns the last qualifying
 * start instead of the first.
 */
internal fun findLastMidrollAdBreakStartPositionPriorTo(
        absolutePlayheadPositionMs: Long,
        timeline: List<AdBreakInfo>,
        watchedMidrollAdBreaks: List<AdBreakInfo>
): Double {
    val midrollAdBreaks = timeline.filter { it.contentTimePosition == AdContentTimePosition.MIDROLL }
    val insertedAdBreakStartPositionMsMap = getAdBreaksContentToStreamStartPositionMapping(timeline)
    val midrollInStreamStartMs: MutableList<Double> = mutableListOf()

    midrollAdBreaks.forEach {
        // Watched breaks are matched only by equal content offset, not by identity or duration.
        val adBreakExistsInWatchedMidrolls = watchedMidrollAdBreaks.any { adBreak ->
            adBreak.adBreakStartTimeOffsetMs == it.adBreakStartTimeOffsetMs
        }

        if (!adBreakExistsInWatchedMidrolls) {
            val startInStreamMs = insertedAdBreakStartPositionMsMap[it.adBreakStartTimeOffsetMs] ?: it.adBreakStartTimeOffsetMs

            if (startInStreamMs == it.adBreakStartTimeOffsetMs) {
                defaultLogger.error { "adBreak.adBreakStartTimeOffsetMs is null at ${it.adBreakStartTimeOffsetMs} " }
            }
            val endInStreamMs = startInStreamMs + it.durationMs

            // if the midroll ends before the playhead
            // OR the playhead is in the middle of the midroll

            if (endInStreamMs < absolutePlayheadPositionMs ||
                    (startInStreamMs <= absolutePlayheadPositionMs && absolutePlayheadPositionMs < endInStreamMs)) {
                midrollInStreamStartMs += startInStreamMs
            }
        }
    }
    // In the example above, playhead 180000 gives 170000, or 0.0 if both breaks are in the watched
    // list.
    return if (midrollInStreamStartMs.isNotEmpty()) {
        midrollInStreamStartMs.last()
    } else {
        0.0
    }
}

/**
 * Only midrolls are tested, so a playhead inside a preroll or postroll reads as false.
 */
internal fun isInAdBreak(absolutePlayheadPositionMs: Long, timeline: List<AdBreakInfo>): Boolean {
    val midrollAdBreaks = timeline.filter { it.contentTimePosition == AdContentTimePosition.MIDROLL }
    val insertedAdBreakStartPositionMsMap = getAdBreaksContentToStreamStartPositionMapping(timeline)
    var isInAdBreak = false

    midrollAdBreaks.forEach {
        val startInStreamMs = insertedAdBreakStartPositionMsMap[it.adBreakStartTimeOffsetMs] ?: it.adBreakStartTimeOffsetMs


        if (startInStreamMs == it.adBreakStartTimeOffsetMs) {
            defaultLogger.error { "adBreak.adBreakStartTimeOffsetMs is null at ${it.adBreakStartTimeOffsetMs} " }
        }
        val endInStreamMs = startInStreamMs + it.durationMs

        isInAdBreak = startInStreamMs <= absolutePlayheadPositionMs && absolutePlayheadPositionMs < endInStreamMs
        if (isInAdBreak) {
            return true
        }
    }
    // Reached only when no span matched, because any match returns true early.
    return isInAdBreak
}

/**
 * In-stream start times in milliseconds for ad breaks
 * @return A map where:
 *  KEY = In-content start time in milliseconds for an ad break
 *  VALUE = In-stream start time in milliseconds for the same ad break
 *  An ad break's In-stream start time can differ from its In-content startTime if it's a mid-roll another ad break
 *  has been played previously
 */
internal fun getAdBreaksContentToStreamStartPositionMapping(timeline: List<AdBreakInfo>): Map<Double, Double> {
    // Keys are content offsets, so a later break with a duplicate offset overwrites the earlier
    // entry, although both durations still add to the running total.
    val adBreaksContentToStreamStartPositionMsMap = mutableMapOf<Double, Double>()
    var totalAdBreaksPriorTo = 0.0 // Ad breaks prior to the ad in terms of duration
    timeline.forEach {
        when (it.contentTimePosition) {
            AdContentTimePosition.PREROLL -> {
                adBreaksContentToStreamStartPositionMsMap[it.adBreakStartTimeOffsetMs] = it.adBreakStartTimeOffsetMs
                // Assigns rather than adds, so the preroll's duration becomes the base for every
                // later break. Example: preroll 30000, then midrolls at 60000 lasting 20000 and at
                // 120000 lasting 15000, map to 90000 and 170000.
                totalAdBreaksPriorTo = it.durationMs
            }
            AdContentTimePosition.MIDROLL, AdContentTimePosition.POSTROLL -> {
                // Postroll entries are shifted and accumulated the same way. Positions matched by
                // the else branch are neither mapped nor counted.
                adBreaksContentToStreamStartPositionMsMap[it.adBreakStartTimeOffsetMs] = it.adBreakStartTimeOffsetMs + totalAdBreaksPriorTo
                totalAdBreaksPriorTo += it.durationMs
            }
            else -> {}
        }
    }
    return adBreaksContentToStreamStartPositionMsMap
}
