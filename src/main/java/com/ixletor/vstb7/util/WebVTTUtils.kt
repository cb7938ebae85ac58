/*
 * Helpers behind WebVTT thumbnail parsing: regexes that match a cue timing line followed by an
 * http(s) URL line, conversion of those timestamps to milliseconds, a header check, timeline
 * compaction and lookups from a playback position to a thumbnail entry. Parsing checks the header
 * first, then builds one range per regex match and compacts the list, so the lookups receive
 * ranges that follow on from each other.
 */
package com.ixletor.vstb7.util

import com.ixletor.vstb7.FoundationFactory
import com.ixletor.vstb7.logging.Logger
import java.util.concurrent.TimeUnit

internal const val WEBVTT_DOCUMENT_RETRIEVAL_FAILURE = 0x00000E01

/**
 * Groups 1 and 2 capture the start and end times and group 3 captures the URL line, which may come
 * after any whitespace, including newlines.
 */
internal const val WEBVTT_TIME_FORMAT = "(?m)^(\\d{2}:\\d{2}\\.\\d+) +--> +(\\d{2}:\\d{2}\\.\\d+)\\s*(^https?:\\/\\/.*)"
internal const val WEBVTT_EXTENDED_TIME_FORMAT = "(?m)^(\\d{2}:\\d{2}:\\d{2}\\.\\d+) +--> +(\\d{2}:\\d{2}:\\d{2}\\.\\d+)\\s*(^https?:\\/\\/.*)"
internal const val WEBVTT_EXTENDED_TIME_FORMAT_PATTERN = "^(\\d{2}:\\d{2}:\\d{2}\\.\\d+)"
internal const val WEBVTT_HEADER = "WEBVTT"
private val defaultWebVTTLogger = FoundationFactory.defaultPlatformFactory().loggerWith {
    tag("QP_WEBVTT_UTILS")
    prefixCallSiteInfo(true)
    maxVerboseLevel(Logger.DEFAULT_LOGGER_LEVEL)
}

internal fun getDefaultWebVTTLogger() = defaultWebVTTLogger

/**
 * Searches the thumbnail metadata for the entry whose time range contains the video playback position
 */
internal fun getThumbnailURL(positionMs: Long, thumbnails: List<WebVTTThumbnailMetadata>): String? {
    // Linear scan where the first match wins, so at a boundary shared by two compacted ranges the
    // earlier entry is returned.
    return thumbnails.find { metadata -> (positionMs in metadata.thumbnailTimeRange) }?.thumbnailURL
}

/**
 * The list must be non-empty, because last() throws on an empty list, and ordered by range end.
 * Example: for 0..10 and 10..20 at 15, mid 0 ends before 15 so low becomes 1, then mid 1 sets high
 * to 0, and index 1 is returned.
 */
internal fun customBinarySearch(positionMs: Long, thumbnails: List<WebVTTThumbnailMetadata>): Int {
    val lastTimelineEntry = thumbnails.last()
    if(lastTimelineEntry.thumbnailTimeRange.last < positionMs) {
        return -1
    }
    var low = 0
    var high = thumbnails.size - 1

    while (low <= high) {
        val mid = (low + high).ushr(1) // safe from overflows
        val midThumbnailTimelineEntry = thumbnails[mid]

        if(midThumbnailTimelineEntry.thumbnailTimeRange.last < positionMs) {
            low = mid + 1
        } else {
            // value is less than or inside range
            high = mid - 1
        }
    }
    //Returns the index whose timeline entry range contains the value,
    //otherwise the preceding index, or 0 when the value lies before the first timeline entry
    val result = high + 1
    return if(result < thumbnails.size && thumbnails[result].thumbnailTimeRange.contains(positionMs)) result else if(high != -1) high else 0
}

/**
 * Compacts the timeline metadata so that each time range starts where the previous one ended, removing gaps such as those left by ads
 */
internal fun maybeCompactTimelineWithAds(timeline: List<WebVTTThumbnailMetadata>): List<WebVTTThumbnailMetadata> {
    // Each entry keeps its duration but starts where the previous one ended; 0..10 then 30..45
    // becomes 0..10 then 10..25.
    var lastTimeRangeEndOffset = 0L
    return timeline.map { thumbnailsMetadata ->
        val totalProgramTime = thumbnailsMetadata.thumbnailTimeRange.last - thumbnailsMetadata.thumbnailTimeRange.first
        val thumbnailTimeRange = lastTimeRangeEndOffset..(totalProgramTime + lastTimeRangeEndOffset)
        lastTimeRangeEndOffset += totalProgramTime
        WebVTTThumbnailMetadata(thumbnailTimeRange, thumbnailsMetadata.thumbnailURL)
    }
}

internal fun isWebVTTHeaderLine(webVTTThumbnailContent: String): Boolean {
    // Only the first line is read; empty content gives a null line and therefore false.
    val firstLine = webVTTThumbnailContent.byteInputStream().bufferedReader().readLine()
    return firstLine?.startsWith(WEBVTT_HEADER) == true
}

internal fun parseExtendedTimeStringFormatToMilliseconds(time: String): Long {
    // The fraction is added as raw milliseconds: "01:02:03.500" gives 3600000 + 120000 + 3000 +
    // 500 = 3723500.
    val splitText = time.split(":", ".")
    return TimeUnit.HOURS.toMillis(splitText[0].toLong()) + TimeUnit.MINUTES.toMillis(splitText[1].toLong()) + TimeUnit.SECONDS.toMillis(splitText[2].toLong()) + splitText[3].toLong()
}

internal fun parseTimeStringFormatToMilliseconds(time: String): Long {
    // "02:03.250" gives 120000 + 3000 + 250 = 123250.
    val splitText = time.split(":", ".")
    return TimeUnit.MINUTES.toMillis(splitText[0].toLong()) + TimeUnit.SECONDS.toMillis(splitText[1].toLong()) + splitText[2].toLong()
}

internal fun isISOExtendedLocalTimeFormat(webVTTThumbnailContent: String): Boolean {
    val pattern = Regex(WEBVTT_EXTENDED_TIME_FORMAT_PATTERN)
    var isExtendedTimeFormat = false
    // Every line is read with no early exit; any line that starts with an hours timestamp makes
    // the result true.
    webVTTThumbnailContent.byteInputStream().bufferedReader().forEachLine { line ->
        if(line.contains(pattern)) {
            isExtendedTimeFormat = true
        }
    }
    return isExtendedTimeFormat
}
