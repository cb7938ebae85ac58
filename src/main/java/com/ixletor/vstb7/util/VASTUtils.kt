/*
 * Defines the VAST element and attribute names, error codes and MIME type words for code that
 * reads VAST XML, along with a shared logger and an asynchronous downloader for the XML text.
 * downloadVASTDocument starts the HTTP request on a background coroutine and returns at once. The
 * result reaches the caller only through the Callback, with either the body text or an Error.
 */
package com.ixletor.vstb7.util

import com.ixletor.vstb7.FoundationFactory
import com.ixletor.vstb7.async.Callback
import com.ixletor.vstb7.async.Result
import com.ixletor.vstb7.error.Error
import com.ixletor.vstb7.http.HttpClientException
import com.ixletor.vstb7.http.awaitResult
import com.ixletor.vstb7.logging.Logger
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch

// VAST document tag names
const val VAST_ELEMENT_TAG = "VAST"
const val AD_ELEMENT_TAG = "Ad"
const val AD_TITLE_ELEMENT_TAG = "AdTitle"
const val IMPRESSION_ELEMENT_TAG = "Impression"
const val ALT_TEXT_ELEMENT_TAG = "AltText"
const val INLINE_ELEMENT_TAG = "InLine"
const val WRAPPER_ELEMENT_TAG = "Wrapper"
const val VAST_AD_TAG_URI_ELEMENT_TAG = "VASTAdTagURI"
const val CREATIVES_ELEMENT_TAG = "Creatives"
const val CREATIVE_ELEMENT_TAG = "Creative"
const val COMPANION_ADS_ELEMENT_TAG = "CompanionAds"
const val COMPANION_ELEMENT_TAG = "Companion"
const val STATIC_RESOURCE_ELEMENT_TAG = "StaticResource"
const val COMPANION_CLICK_THROUGH_ELEMENT_TAG = "CompanionClickThrough"
const val COMPANION_CLICK_TRACKING_ELEMENT_TAG = "CompanionClickTracking"
const val COMPANION_ELEMENT_WIDTH_ATTRIBUTE = "width"
const val COMPANION_ELEMENT_HEIGHT_ATTRIBUTE = "height"
const val COMPANION_ELEMENT_API_FRAMEWORK_ATTRIBUTE = "apiFramework"
const val LINEAR_ELEMENT_TAG = "Linear"
const val DURATION_ELEMENT_TAG = "Duration"
const val VIDEO_CLICKS_ELEMENT_TAG = "VideoClicks"
const val VIDEO_CLICK_THROUGH_ELEMENT_TAG = "ClickThrough"
const val VIDEO_CLICK_TRACKING_ELEMENT_TAG = "ClickTracking"
const val MEDIA_FILES_ELEMENT_TAG = "MediaFiles"
const val MEDIA_FILE_ELEMENT_TAG = "MediaFile"
const val MEDIA_FILE_ELEMENT_WIDTH_ATTRIBUTE = "width"
const val MEDIA_FILE_ELEMENT_HEIGHT_ATTRIBUTE = "height"
const val MEDIA_FILE_ELEMENT_DELIVERY_ATTRIBUTE = "delivery"
const val MEDIA_FILE_ELEMENT_MIME_TYPE_ATTRIBUTE = "type"
const val VAST_VERSION_ATTRIBUTE = "version"
const val HTML_RESOURCE_ELEMENT_TAG = "HTMLResource"
const val IFRAME_RESOURCE_ELEMENT_TAG = "IFrameResource"
/**
 * This token and the one below form a pair of query text, the first found in a URL and the second
 * to put in its place.
 */
const val IFRAME_RESOURCE_URL_PARAM_REPLACE_ORIGINAL_TOKEN = "fmt=iframe"
const val IFRAME_RESOURCE_URL_PARAM_REPLACE_TARGET_TOKEN = "fmt=htmlpage"

// VAST document miscellaneous
const val VAST_DOCUMENT_RETRIEVAL_FAILURE = 3841
const val VAST_DOCUMENT_PARSING_FAILURE = 3842
const val EMPTY_TEXT = ""
const val ERROR_ELEMENT_TAG = "Error"

// Media file MIME type values
const val MEDIA_FILE_ELEMENT_MIME_TYPE_ATTRIBUTE_WITH_AUDIO = "audio"
const val MEDIA_FILE_ELEMENT_MIME_TYPE_ATTRIBUTE_WITH_VIDEO = "video"

/**
 * Created once when the file's top-level values are first used, and shared by every caller.
 * Entries carry this tag and call-site details.
 */
val defaultVASTLogger: Logger = FoundationFactory.defaultPlatformFactory().loggerWith {
    tag("QP_VAST_UTILS")
    prefixCallSiteInfo(true)
    maxVerboseLevel(Logger.DEFAULT_LOGGER_LEVEL)
}

/**
 * The callback is invoked once, on an IO-dispatcher thread rather than the caller's thread, with a
 * non-null value or a non-null Error but not both.
 */
fun downloadVASTDocument(vastURL: String, callback: Callback<String, Error>) {
    val httpClient = FoundationFactory.defaultPlatformHttpClient()
    // Each call makes its own scope and does not keep it, so the caller holds no handle with which
    // to cancel a download already started.
    CoroutineScope(Dispatchers.IO + SupervisorJob()).launch {
        when (val result: Result<String, HttpClientException> =
            httpClient
                .callWith(Unit::class, String::class) {
                    url(vastURL)
                }
                .awaitResult()) {
            is Result.Success -> {
                // On success the whole response body goes back as text, and the error is null.
                callback.complete(result.value, null)
            }
            is Result.Failure -> {
                // The failure's message is logged here and also passed on inside the Error below.
                defaultVASTLogger.trace { "VAST document fetch failure result: ${result.value.message}" }
                callback.complete(
                    null,
                    // error code for a failed VAST document retrieval
                    Error.create(265985, result.value.message)
                )
            }
        }
    }
}
