package com.ixletor.vstb7.player.preview

/**
 * This is used to provide information of the timeline and preview thumbnails configuration.
 */
data class ThumbnailPreviewConfig(
    /**
     * Number of columns in the preview thumbnail grid
     */
    val noOfColumns: Int,
    /**
     * Number of rows in the preview thumbnail grid
     */
    val noOfRows: Int,
    /**
     * Height of the preview thumbnail
     */
    val thumbnailHeight: Int,
    /**
     * Width of the preview thumbnail
     */
    val thumbnailWidth: Int,
    /**
     * Key frame duration of the video content. The duration between each preview thumbnail in ms
     */
    val keyframeDurationMs: Long,
    /**
     * Key to indicate weather thumbnails needed to be pre-fetched
     */
    val isPrefetchRequired: Boolean? = true,
    /**
     * Key to indicate weather thumbnails need to be deleted from disk on exiting the content.
     */
    val shouldDeleteFromDiskOnExit: Boolean? = true
)
