/*
 * Declares an asynchronous thumbnail lookup for a playback position, a mutable playback state, and
 * a builder that gathers sprite-sheet layout and caching options. Callers chain setters, each of
 * which returns the same builder, and then call build with an application context and the video
 * duration. build packs the layout and flags into a ThumbnailPreviewConfig and hands it to
 * ThumbnailPreviewImpl, together with the sprite URL, the download limit and the start position.
 */
package com.ixletor.vstb7.player.internal.preview

import android.content.Context
import android.graphics.Bitmap
import com.ixletor.vstb7.player.model.PlaybackState
import com.ixletor.vstb7.player.preview.ThumbnailPreviewConfig

interface ThumbnailPreview {

    /**
     * Retrieve the thumbnail bitmap (via data callback) for the given playback position.
     *
     * @param positionMs Playback position.
     * @param thumbnailHandler Receives the bitmap of the thumbnail for the position.
     *
     */
    suspend fun getThumbnail(
        positionMs: Long,
        thumbnailHandler: (Bitmap?) -> Unit
    )

    /**
     * Current playback state.
     */
    var playbackState: PlaybackState

    /**
     * The defaults describe a sprite of 10 columns by 10 rows, which is 100 cells, each cell 192
     * by 108 pixels and covering 6000 ms. The setters do no range checks, so zero or negative
     * values reach the config unchanged.
     */
    class Builder(private val spriteURL: String) {
        private var noOfColumns: Int = 10 // No of columns
        private var noOfRows: Int = 10 // No of rows
        private var thumbnailHeight: Int = 108 // Single thumbnail height in source sprite
        private var thumbnailWidth: Int = 192 // Single thumbnail width in source sprite
        private var keyframeDurationMs: Long = 6000 // Duration of each thumbnail in milliseconds
        /**
         * Defaults to the device's available processor count, read once when the builder is
         * created.
         */
        private var maxConcurrentThumbnailDownloads: Int = Runtime.getRuntime().availableProcessors()
        private var isPrefetchRequired: Boolean = true
        private var shouldDeleteFromDiskOnExit: Boolean = true
        private var playerInitialPositionMs: Long = 0

        fun noOfColumns(noOfColumns: Int) = apply { this.noOfColumns = noOfColumns }
        fun noOfRows(noOfRows: Int) = apply { this.noOfRows = noOfRows }
        fun thumbnailHeight(thumbnailHeight: Int) = apply { this.thumbnailHeight = thumbnailHeight }
        fun thumbnailWidth(thumbnailWidth: Int) = apply { this.thumbnailWidth = thumbnailWidth }

        fun keyframeDuration(keyframeDurationMs: Long) =
            apply { this.keyframeDurationMs = keyframeDurationMs }

        fun maxConcurrentThumbnailDownloads(maxConcurrentThumbnailDownloads: Int) =
            apply { this.maxConcurrentThumbnailDownloads = maxConcurrentThumbnailDownloads }

        fun prefetchRequired(isPrefetchRequired: Boolean) =
            apply { this.isPrefetchRequired = isPrefetchRequired }

        fun shouldDeleteFromDiskOnExit(shouldDeleteFromDiskOnExit: Boolean) =
            apply { this.shouldDeleteFromDiskOnExit = shouldDeleteFromDiskOnExit }

        fun playerInitialPositionMs(playerInitialPositionMs: Long) =
            apply { this.playerInitialPositionMs = playerInitialPositionMs }

        /**
         * Each call builds a new instance from the current field values, so one builder can
         * produce several previews. The context and video duration are not stored on the builder.
         */
        fun build(appContext: Context, videoDurationMs: Long): ThumbnailPreview = ThumbnailPreviewImpl(
            appContext,
            spriteURL,
            videoDurationMs,
            maxConcurrentThumbnailDownloads,
            ThumbnailPreviewConfig(
                noOfColumns,
                noOfRows,
                thumbnailHeight,
                thumbnailWidth,
                keyframeDurationMs,
                isPrefetchRequired,
                shouldDeleteFromDiskOnExit,
            ),
            playerInitialPositionMs
        )
    }
}
