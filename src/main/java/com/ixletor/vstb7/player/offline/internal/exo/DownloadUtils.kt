/*
 * Provides small helpers over the media3 offline Download: copying one with chosen fields
 * replaced, mapping a request type constant to the app's MediaType, and turning a state constant
 * into a log-friendly name.
 */
package com.ixletor.vstb7.player.offline.internal.exo

import androidx.media3.common.C
import androidx.media3.exoplayer.offline.Download
import androidx.media3.exoplayer.offline.DownloadProgress
import androidx.media3.exoplayer.offline.DownloadRequest
import com.ixletor.vstb7.player.model.MediaType

/**
 * Every parameter defaults to the receiver's value, so callers name only the fields that change.
 */
internal fun Download.copyWith(
    request: DownloadRequest = this.request,
    state: Int = this.state,
    startTimeMs: Long = this.startTimeMs,
    updateTimeMs: Long = this.updateTimeMs,
    contentLength: Long = this.contentLength,
    stopReason: Int = this.stopReason,
    failureReason: Int = this.failureReason,
    downloadProgress: DownloadProgress = DownloadProgress().apply {
        // this@copyWith is needed because inside apply, this refers to the new DownloadProgress,
        // not the receiver; the copy gets its own progress object.
        bytesDownloaded = this@copyWith.bytesDownloaded
        percentDownloaded = this@copyWith.percentDownloaded
    }
) = Download(
    request,
    state,
    startTimeMs,
    updateTimeMs,
    contentLength,
    stopReason,
    failureReason,
    downloadProgress
)

/**
 * Any type not listed falls back to OTHER, the same result as C.TYPE_OTHER.
 */
internal fun downloadRequestTypeToMediaType(requestType: Int): MediaType = when (requestType) {
    C.TYPE_DASH -> MediaType.DASH
    C.TYPE_SS -> MediaType.SMOOTH_STREAMING
    C.TYPE_HLS -> MediaType.HLS
    C.TYPE_OTHER -> MediaType.OTHER
    else -> MediaType.OTHER
}

/**
 * For example, Download.STATE_STOPPED gives "Stopped", and any value outside the seven listed
 * states gives "Unknown".
 */
internal fun Int.toLoggableDownloadState() = when (this) {
    Download.STATE_COMPLETED -> "Completed"
    Download.STATE_DOWNLOADING -> "Downloading"
    Download.STATE_FAILED -> "Failed"
    Download.STATE_QUEUED -> "Queued"
    Download.STATE_REMOVING -> "Removing"
    Download.STATE_RESTARTING -> "Restarting"
    Download.STATE_STOPPED -> "Stopped"
    else -> "Unknown"
}
