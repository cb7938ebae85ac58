package com.ixletor.vstb7.util

import com.ixletor.vstb7.FoundationFactory
import com.ixletor.vstb7.async.Callback
import com.ixletor.vstb7.async.Result
import com.ixletor.vstb7.error.Error
import com.ixletor.vstb7.http.awaitResult
import com.ixletor.vstb7.http.callWith
import kotlin.coroutines.resume
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch
import kotlinx.coroutines.suspendCancellableCoroutine

object WebVTTThumbnailMetadataParser {
    /**
     * Downloads the contents of a WebVTT thumbnail document from the provided URL, and parses it in to a list of
     * [WebVTTThumbnailMetadata] defining the time ranges and pertaining thumbnail image download URLs.
     *
     * @param webvttURL the URL to download the WebVTT thumbnail document
     * @param callback a callback to handle the result of the download and parsing operation
     */
    public fun downloadAndParseWebVTTContent(
        webvttURL: String,
        callback: Callback<List<WebVTTThumbnailMetadata>, Error>
    ) {
        val httpClient = FoundationFactory.defaultPlatformHttpClient()

        // A fresh scope per call, not tied to the caller. Cancelling the suspend variant does not
        // stop the request, and the callback runs on an IO thread.
        val coroutineScope = CoroutineScope(Dispatchers.IO + SupervisorJob())
        coroutineScope.launch {
            httpClient.callWith<Unit, String> {
                url(webvttURL)
            }.awaitResult().apply {
                when (this) {
                    is Result.Success -> {
                        val webVTTContent = value
                        val thumbnailMetadata = parse(webVTTContent)
                        if (thumbnailMetadata == null) {
                            callback.complete(null, Error.create(265729, "WebVTT document header not found"))
                        } else {
                            callback.complete(thumbnailMetadata, null)
                        }
                    }

                    is Result.Failure -> {
                        val errorMessage = value.message

                        getDefaultWebVTTLogger().trace { "WebVTT document fetch failure result: $errorMessage" }

                        val error = Error.create(265729, errorMessage)
                        callback.complete(null, error)
                    }
                }
            }
        }
    }

    /**
     * Downloads the contents of a WebVTT thumbnail document from the provided URL, and parses it in to a list of
     * [WebVTTThumbnailMetadata] defining the time ranges and pertaining thumbnail image download URLs.
     *
     * @param webvttURL the URL to download the WebVTT thumbnail document
     *
     * @return a pair consisting of parsed [List] of [WebVTTThumbnailMetadata] as the first value if download & parsing is successful, or an [Error] as the
     * second pair value if download or parsing fails.
     */
    public suspend fun downloadAndParseWebVTTContent(webvttURL: String): Pair<List<WebVTTThumbnailMetadata>?, Error?> =
        suspendCancellableCoroutine { continuation ->
            downloadAndParseWebVTTContent(webvttURL, object : Callback<List<WebVTTThumbnailMetadata>, Error> {
                override fun complete(
                    value: List<WebVTTThumbnailMetadata>?,
                    error: Error?
                ) {
                    // Success resumes with the parsed list and a null error.
                    // Failure resumes with a null list and an error.
                    continuation.resume(Pair(value, error))
                }
            })
        }


    /**
     * Parses a WebVTT thumbnail document content into a list of [WebVTTThumbnailMetadata] defining the time ranges and pertaining thumbnail image URLs.
     *
     * @param webVTTThumbnailContent the WebVTT thumbnail document content as a [String]
     *
     * @return a [List] of [WebVTTThumbnailMetadata] if parsing is successful, or null if the first line of webVTTThumbnailContent is not the WebVTT header
     */
    public fun parse(webVTTThumbnailContent: String): List<WebVTTThumbnailMetadata>? {
        // A document whose first line lacks the header yields null, and the callback path then
        // completes with an error.
        if (isWebVTTHeaderLine(webVTTThumbnailContent).not())
            return null
        val thumbnailsMetadata = mutableListOf<WebVTTThumbnailMetadata>()
        // Only mm:ss.fff cues match here. With MULTILINE, ^ anchors each line, so an hh:mm:ss.fff
        // cue never matches and is left to the second pass. Group 1 is the start, 2 the end, 3 the
        // URL on a following line.
        val matcherForTimeFormat = Regex(WEBVTT_TIME_FORMAT, RegexOption.MULTILINE).findAll(webVTTThumbnailContent)
        matcherForTimeFormat.forEach { result ->
            val groupValues = result.groupValues
            thumbnailsMetadata.add(
                WebVTTThumbnailMetadata(
                    thumbnailTimeRange = parseTimeStringFormatToMilliseconds(
                        groupValues[1]
                    )..parseTimeStringFormatToMilliseconds(
                        groupValues[2]
                    ), thumbnailURL = groupValues[3]
                )
            )
        }
        val matcherForExtendedTimeFormat = Regex(
            WEBVTT_EXTENDED_TIME_FORMAT,
            RegexOption.MULTILINE
        ).findAll(webVTTThumbnailContent)
        matcherForExtendedTimeFormat.forEach { result ->
            val groupValues = result.groupValues
            thumbnailsMetadata.add(
                WebVTTThumbnailMetadata(
                    thumbnailTimeRange = parseExtendedTimeStringFormatToMilliseconds(
                        groupValues[1]
                    )..parseExtendedTimeStringFormatToMilliseconds(
                        groupValues[2]
                    ), thumbnailURL = groupValues[3]
                )
            )
        }
        // Ranges are rebased to start at 0 and chained end to end in list order. Short-format
        // entries are added first, so they come before extended-format ones whatever their times.
        return maybeCompactTimelineWithAds(thumbnailsMetadata)
    }
}
