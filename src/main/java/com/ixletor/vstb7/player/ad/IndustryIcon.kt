package com.ixletor.vstb7.player.ad

/**
 * Industry Icon
 */
data class IndustryIcon(
    /**
     * Name of the program
     */
    val program: String? = null,
    /**
     * Icon width
     */
    val width: String? = null,
    /**
     * Icon height
     */
    val height: String? = null,
    /**
     * X position
     */
    val xPosition: String? = null,
    /**
     * Y position
     */
    val yPosition: String? = null,
    /**
     * Offset time
     */
    val offset: String? = null,
    /**
     * Duration
     */
    val duration: String? = null,
    /**
     * Refers to the API to be used to execute the creative
     */
    val apiFramework: String? = null,
    /**
     * Alt text
     */
    val altText: String? = null,
    /**
     * Icon image URL
     */
    val imageURL: String? = null,
    /**
     * URL to redirect upon a click event
     */
    val clickThroughURL: String,
    /**
     * Fallback data list
     */
    val fallbackImages: List<IconClickFallbackImage> = emptyList()
)
