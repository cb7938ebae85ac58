/*
 * Holds a video's width, height and pixel aspect ratio, each defaulting to -1.
 */
package com.ixletor.vstb7.player.model

data class VideoSize(val width: Int = -1, val height: Int = -1, val pixelWidthHeightRatio: Float = -1f)
