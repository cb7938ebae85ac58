package com.ixletor.vstb7.player.offline.model

/**
 * Denotes the various states a [DownloadRequest] can have.
 */
enum class DownloadState {
    /**
     * Reordering these constants changes their ordinal values.
     */
    QUEUED,
    DOWNLOADING,
    PAUSED,
    FAILED,
    COMPLETED,
    REMOVING,
    STALE
}
