/*
 * Reads ExoPlayer's video DecoderCounters to derive playback statistics, returning -1 when the
 * data is not available.
 */
package com.ixletor.vstb7.player.internal.exo.util

import androidx.media3.exoplayer.ExoPlayer

/**
 * Returns -1 when there is no video format, no counters, or no samples. Otherwise it divides the
 * total offset by the count; for example, 5000 µs over 4 frames gives 1250.
 */
internal fun ExoPlayer.getVideoFrameProcessingOffsetAverage(): Long {
    var average: Long = -1
    if (this.videoFormat != null && this.videoDecoderCounters != null) {
        val videoFrameProcessingOffsetCount: Int =
            this.videoDecoderCounters?.videoFrameProcessingOffsetCount ?: 0
        if (videoFrameProcessingOffsetCount != 0) {
            val videoFrameProcessingOffsetTotal: Long =
                this.videoDecoderCounters?.totalVideoFrameProcessingOffsetUs ?: 0L
            average =
                (videoFrameProcessingOffsetTotal.toDouble() / videoFrameProcessingOffsetCount).toLong()
        }
    }
    return average
}

internal fun ExoPlayer.getDroppedToKeyframeCount(): Int {
    // Ensure the counters are the latest.
    videoDecoderCounters?.ensureUpdated()
    // Returns -1 when the player has no video decoder counters.
    return videoDecoderCounters?.droppedToKeyframeCount ?: -1
}
