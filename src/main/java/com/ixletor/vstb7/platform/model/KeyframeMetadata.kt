package com.ixletor.vstb7.platform.model

import com.squareup.moshi.JsonClass

/**
 * The seek-bar thumbnail sprites of a content: image [genericName], grid size, one thumbnail's
 * size in pixels and the seconds between thumbnails.
 */
@JsonClass(generateAdapter = true)
data class KeyframeMetadata(
    val genericName: String,
    val numberOfColumns: Int,
    val numberOfRows: Int,
    val thumbnailFrequency: Int,
    val thumbnailWidth: Int,
    val thumbnailHeight: Int
)
