/*
 * Top-level helpers for the shorts UI: image download, image URL resizing, entitled-video
 * filtering and remaining-time text. downloadImage runs on the IO dispatcher. getImage wraps it in
 * a main-thread coroutine, so callers get a callback with the result. The other functions are pure
 * transforms of their inputs.
 */
@file:JvmName("CommonUtilsKt")

package com.ixletor.vstb7.shorts.internal.util

import android.graphics.Bitmap
import android.net.Uri
import com.ixletor.vstb7.shorts.internal.model.ImageProvider
import com.ixletor.vstb7.shorts.model.MicrodramaVideo
import android.graphics.BitmapFactory
import java.net.URL
import java.util.Locale
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

private fun buildDownloadErrorMessage(url: String, e: Exception):String =
    "Failed to download image from $url: ${e.message}"

/**
 * Any exception while opening or decoding the image is logged and turned into a null result, so
 * callers never see a throw.
 */
suspend fun downloadImage(url: String): Bitmap? = withContext(Dispatchers.IO) {
    try {
        URL(url).openStream().use { input ->
            BitmapFactory.decodeStream(input)
        }
    } catch (e: Exception) {
        CommonUtils.logger.error { buildDownloadErrorMessage(url, e) }
        null
    }
}

fun getImage(url: String, imageReady: (Bitmap?) -> Unit) {
    // Each call starts its own scope that no lifecycle cancels. imageReady runs on the main thread
    // and receives null on failure.
    CoroutineScope(Dispatchers.Main).launch {
        val bitmap = downloadImage(url)
        imageReady(bitmap)
    }
}

/**
 * Keeps only entitled videos and adds a non-entitled copy of the first one at the end. For
 * example, [A✓, B✗, C✓] becomes [A, C, A with isEntitledToPlay false]. An empty result stays
 * empty.
 */
fun List<MicrodramaVideo>.getOnlyEntitledVideosWithExtraPage(): List<MicrodramaVideo> {
    val entitledVideos = this.filter { it.isEntitledToPlay }
    return if (entitledVideos.isNotEmpty()) {
        entitledVideos + entitledVideos.first().copy(isEntitledToPlay = false)
    } else {
        entitledVideos
    }
}

private const val SECONDS_IN_MINUTE = 60
private const val MINUTES_IN_HOUR = 60

/**
 * Null inputs, or a position at or past the end, give "0:00". A remaining 125,000 ms gives "2:05".
 * A remaining 3,725,000 ms is 62 minutes, so it gives "1:02:05".
 */
fun formatRemainingTime(durationMs: Long?, positionMs: Long?): String {
    if (durationMs == null || positionMs == null) {
        return "0:00"
    }
    val remainingTimeMs = durationMs - positionMs
    if (remainingTimeMs <= 0) {
        return "0:00"
    }
    val totalSeconds = TimeUnit.MILLISECONDS.toSeconds(remainingTimeMs)
    val hours = TimeUnit.MILLISECONDS.toHours(remainingTimeMs)
    val minutes = TimeUnit.MILLISECONDS.toMinutes(remainingTimeMs)
    val seconds = totalSeconds % SECONDS_IN_MINUTE
    return if (minutes >= MINUTES_IN_HOUR) {
        String.format(Locale.US, "%d:%02d:%02d", hours, minutes % MINUTES_IN_HOUR, seconds)
    } else {
        String.format(Locale.US, "%d:%02d", minutes, seconds)
    }
}

/**
 * For QUICKPLAY, every query parameter is kept in its original order, and width is replaced or
 * appended. For example, "?width=100&h=5" with width 300 becomes "?width=300&h=5". Repeated names
 * keep only their first value. OTHER URLs pass through unchanged.
 */
fun updatedImageURL(input: String, width: Int, provider: ImageProvider): String {
    return when (provider) {
        ImageProvider.QUICKPLAY -> {
            val uri = Uri.parse(input)
            val builder = uri.buildUpon().clearQuery()
            val params = uri.queryParameterNames.associateWith {
                if (it == "width") width.toString() else uri.getQueryParameter(it).orEmpty()
            }.toMutableMap()
            if (!params.containsKey("width")) params["width"] = width.toString()
            params.forEach { (key, value) -> builder.appendQueryParameter(key, value) }
            builder.build().toString()
        }
        ImageProvider.OTHER -> {
            input
        }
    }
}
