/*
 * Holds the app's fixed color palette as companion values read as Color.primary and so on; this
 * class shadows Compose's Color, which is imported under an alias. Each literal is ARGB with an
 * 0xFF top byte, so every color is fully opaque.
 */
package com.ixletor.vstb7.shorts.internal.theme

import androidx.compose.ui.graphics.Color as ComposeColor

class Color {
    companion object {
        val primary = ComposeColor(0xFFFFFFFF)
        val secondary = ComposeColor(0xFFEC2027)
        val background_1 = ComposeColor(0xFF111111)
        val background_2 = ComposeColor(0xFF1A1D1E)
        val background_3 = ComposeColor(0xFF2D2D2D)
        val background_4 = ComposeColor(0xFF363636)
        val background_5 = ComposeColor(0xFF424242)
        /**
         * Same value as background_2; editing one leaves the other unchanged.
         */
        val background_6 = ComposeColor(0xFF1A1D1E)
        val background_7 = ComposeColor(0xFFD0D0D0)
        val background_8 = ComposeColor(0xFF494949)
        val background_9 = ComposeColor(0xFFD9D9D9)
        val text_1 = ComposeColor(0xFFFFFFFF)
        val text_2 = ComposeColor(0xFFC9C9C9)
        val text_3 = ComposeColor(0xFF9A9A9A)
        val background = background_2
        val background_1_0d7 = background_1.copy(alpha = 0.7f)
        val background_4_0d7 = background_4.copy(alpha = 0.7f)
        val text_1_0d7 = text_1.copy(alpha = 0.7f)
    }
}
