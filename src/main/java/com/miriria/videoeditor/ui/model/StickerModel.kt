/*
 * Immutable sticker placement record: rotation, image reference, position, scale, slot index, text
 * flag, and the source, layout and canvas dimensions.
 */
package com.miriria.videoeditor.ui.model

import androidx.annotation.Keep

@Keep
data class StickerModel(
    val rotation: Float,
    val image: String,
    val x: Float,
    val y: Float,
    val scaleX: Float,
    val scaleY: Float,
    val stickerPosition: Int,
    val isText: Boolean,
    val originalWidth: Int,
    val originalHeight: Int,
    val frameLayoutWidth: Int,
    val frameLayoutHeight: Int,
    val canvasWidth: Float,
    val canvasHeight: Float,
)
