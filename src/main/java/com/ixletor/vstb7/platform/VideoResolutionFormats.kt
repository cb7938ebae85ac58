package com.ixletor.vstb7.platform

/**
 * A video resolution class with its frame size.
 */
interface VideoResolutionFormats {
    val pixels: DisplayPixelSize
}
