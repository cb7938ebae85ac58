/*
 * Logs when an image output bitmap arrives and hands it to the adapter's thumbnail handler if one
 * is set.
 */
package com.ixletor.vstb7.player.internal.exo

import android.graphics.Bitmap
import java.util.concurrent.TimeUnit

internal suspend fun exoPlayerImageOutputAvailable(
    presentationTimeUs: Long,
    adapter: ExoPlayerAdapter,
    bitmap: Bitmap,
) {
    // Used only for the log, so 1,500,000 µs logs as 1500.
    val presentationTimeMs = TimeUnit.MICROSECONDS.toMillis(presentationTimeUs)
    adapter.adapterLogger.trace { "Image output bitmap received at $presentationTimeMs" }
    adapter.thumbnailHandler?.invoke(bitmap)
}
