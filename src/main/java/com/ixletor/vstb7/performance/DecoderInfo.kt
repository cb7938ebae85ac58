package com.ixletor.vstb7.performance

/**
 * A secure video decoder: its codec name, how many instances it can run at once and its largest
 * frame size.
 */
data class DecoderInfo(
    val name: String,
    val count: Int,
    val displayDimensions: DisplayPixelSize
)
