package com.ixletor.vstb7.player.ad

/**
 * IconClickFallbackImages
 */
data class IconClickFallbackImage(
    /**
     * Image width
     */
    val width: String,
    /**
     * Image height
     */
    val height: String,
    /**
     * Alt text
     */
    val altText: String? = null,
    /**
     * Image URL
     */
    val imageURL: String? = null,
    /**
     * Program name
     */
    val program: String? = null
)
