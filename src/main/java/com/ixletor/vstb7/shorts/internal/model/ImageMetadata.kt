/*
 * Pairs cover and background image references with the provider serving them.
 */
package com.ixletor.vstb7.shorts.internal.model

data class ImageMetadata(
    val cover: String,
    val background: String,
    val imageProvider: ImageProvider
)
