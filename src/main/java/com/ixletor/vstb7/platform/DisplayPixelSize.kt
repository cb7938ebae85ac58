package com.ixletor.vstb7.platform

/**
 * Display Pixel Width & Height pair.
 */
public data class DisplayPixelSize(
    /**
     * The maximum pixel-width supported by the device's display (-1 if unspecified).
     */
    val width: Int = -1,

    /**
     * The maximum pixel-height supported by the device's display (-1 if unspecified).
     */
    val height: Int = -1
)
