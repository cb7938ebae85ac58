/*
 * Holds one text overlay's content, style, placement and scale, with the view and canvas sizes it
 * was measured against.
 */
package com.miriria.videoeditor.ui.model

import androidx.annotation.Keep

/**
 * Keeps the class from being removed when the build shrinks code.
 */
@Keep
data class TextModel(
    val text: String,
    val textSize: Float,
    val rotation: Float,
    val fontPosition: Int,
    val selectedFontColor: Int,
    val x: Float,
    val y: Float,
    val width: Int,
    val height: Int,
    val originalWidth: Int,
    val originalHeight: Int,
    val frameLayoutWidth: Int,
    val frameLayoutHeight: Int,
    val canvasWidth: Float,
    val canvasHeight: Float,
    val scaleX: Float,
    val scaleY: Float
)
