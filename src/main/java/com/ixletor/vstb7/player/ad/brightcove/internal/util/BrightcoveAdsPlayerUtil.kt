/*
 * Downloads VMAP ad data and WebVTT thumbnail metadata and packs them into a pair holding either a
 * triple of ad content URI, cue points and thumbnails, or an error. The parallel variant fetches
 * both from given URLs at once. The sequential variant reads the WebVTT URL from the VMAP
 * extension's thumbnail. A VMAP error aborts with null data, while WebVTT problems never set the
 * error.
 */
package com.ixletor.vstb7.player.ad.brightcove.internal.util

import com.ixletor.vstb7.error.Error
import com.ixletor.vstb7.logging.Logger
import com.ixletor.vstb7.player.ad.brightcove.defaultPlayerLogger
import com.ixletor.vstb7.player.ad.brightcove.internal.vmap.util.downloadAndParseVMAPContent
import com.ixletor.vstb7.player.ad.brightcove.model.BrightcoveAdCuePoint
import com.ixletor.vstb7.util.WebVTTThumbnailMetadata
import com.ixletor.vstb7.util.WebVTTThumbnailMetadataParser
import kotlinx.coroutines.async
import kotlinx.coroutines.coroutineScope

/**
 * Both downloads run concurrently inside coroutineScope, so a failure thrown by either cancels the
 * other.
 */
internal suspend fun handleVMAPAndWebVTTParallelDownloads(
    vmapUrl: String,
    webVttUrl: String,
    logger: Logger = defaultPlayerLogger,
): Pair<Triple<String?, List<BrightcoveAdCuePoint>?, List<WebVTTThumbnailMetadata>?>?, Error?> =
    coroutineScope {
        // Start downloading both asynchronously
        val webVttDeferred =
            async { WebVTTThumbnailMetadataParser.downloadAndParseWebVTTContent(webVttUrl) }
        val vmapDeferred = async { downloadAndParseVMAPContent(vmapUrl) }

        // After downloading, assigning the results
        val webVttResult = webVttDeferred.await()
        // Both results are awaited before any error check, so the WebVTT download always completes
        // even when VMAP fails.
        val vmapResult = vmapDeferred.await()

        // Handle WebVTT download failure (log it, but continue)
        webVttResult.second?.let { error ->
            logger.error { error.toString() }
        }

        // Handle VMAP failure (no VMAP, stop here)
        vmapResult.second?.let { error ->
            logger.error { error.toString() }
            // Any parsed thumbnails are dropped here, because the result carries only the VMAP
            // error.
            return@coroutineScope Pair(null, error)
        }

        // Destructure VMAP result
        val (extension, cuePoints) = vmapResult.first ?: Pair(null, null)
        val vMapAdContentUrl = extension?.contentURI
        val webVTTParsedContent = webVttResult.first

        // Return all successfully obtained data
        Pair(Triple(vMapAdContentUrl, cuePoints, webVTTParsedContent), null)
    }


/**
 * The downloads must run in order because the WebVTT URL comes from the VMAP extension.
 */
internal suspend fun handleVMAPAndWebVTTSequentialDownloads(
    vmapUrl: String,
    logger: Logger = defaultPlayerLogger,
): Pair<Triple<String?, List<BrightcoveAdCuePoint>?, List<WebVTTThumbnailMetadata>?>?, Error?> =
    coroutineScope {
        // Download and parse VMAP first
        val vmapDeferred = async { downloadAndParseVMAPContent(vmapUrl) }
        val vmapResult = vmapDeferred.await()

        vmapResult.second?.let { error ->
            logger.error { error.toString() }
            return@coroutineScope Pair(null, error)
        }

        val (extension, cuePoints) = vmapResult.first ?: Pair(null, null)
        // Without an extension there is neither a content URI nor a thumbnail source.
        if (extension == null) {
            // No extension in the VMAP result: return the cue points only
            return@coroutineScope Pair(Triple(null, cuePoints, null), null)
        }

        val vMapAdContentUrl = extension.contentURI
        val webVttUrl = extension.thumbnail?.url
        if (webVttUrl == null) {
            // No WebVTT available: return what we have
            return@coroutineScope Pair(Triple(vMapAdContentUrl, cuePoints, null), null)
        }

        // Download and parse WebVTT
        val webVttDeferred =
            async { WebVTTThumbnailMetadataParser.downloadAndParseWebVTTContent(webVttUrl) }
        // The WebVTT error is neither logged nor returned, and only its possibly null list is
        // used.
        val webVttResult = webVttDeferred.await()
        Pair(Triple(vMapAdContentUrl, cuePoints, webVttResult.first), null)
    }
