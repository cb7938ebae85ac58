/*
 * Adds buffering and codec helpers to ExoPlayerAdapter that turn raw adapter readings into the
 * player's BufferedRange and CodecType models.
 */
package com.ixletor.vstb7.player.internal.exo.util

import android.os.Build
import androidx.annotation.RequiresApi
import com.ixletor.vstb7.player.info.playback.BufferedRange
import com.ixletor.vstb7.player.info.playback.CodecType
import com.ixletor.vstb7.player.internal.exo.ExoPlayerAdapter

/**
 * The range starts at the playhead and extends ahead by buffered minus current position. For
 * example, current 10000 and buffered 14000 give 4000 ms. A buffered position of 9000 is clamped
 * to 0.
 */
internal fun ExoPlayerAdapter.getBufferedRange(): BufferedRange {

    val currentPosition = getCurrentPlayerPosition()
    val bufferedPlayerPosition = getBufferedPosition()

    // The percentage is only written to the trace log; it is not part of the returned range.
    val bufferedPercentage = getBufferedPercentage()
    var bufferedDurationMs = bufferedPlayerPosition - currentPosition
    if (bufferedDurationMs < 0) {
        bufferedDurationMs = 0L
    }

    adapterLogger.trace { "Buffered $bufferedDurationMs ms, $bufferedPercentage%" }
    return BufferedRange(currentPosition, bufferedDurationMs)
}

internal fun ExoPlayerAdapter.getCodecType(decoderName: String): CodecType {
    return if (isSoftwareCodec(decoderName)) CodecType.SOFTWARE else CodecType.HARDWARE
}

/**
 * Same mapping as getCodecType, but it uses the API 29 check and so must only be called on Android
 * Q or later.
 */
@RequiresApi(Build.VERSION_CODES.Q)
internal fun ExoPlayerAdapter.getCodecTypeV29(decoderName: String): CodecType {
    return if (isSoftwareCodecV29(decoderName)) CodecType.SOFTWARE else CodecType.HARDWARE
}
