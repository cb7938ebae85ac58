/*
 * Defines shared dp spacing, corner-radius and layout-offset values as companion values, built
 * from Float literals with the Compose dp extension.
 */
package com.ixletor.vstb7.shorts.internal.theme

import androidx.compose.ui.unit.dp

class Padding {
    companion object {
        /**
         * Equal in value to spacing24.
         */
        val paddingSmall = 24f.dp
        val spacing0 = 0f.dp
        val spacing2 = 2f.dp
        val spacing3 = 3f.dp
        val spacing4 = 4f.dp
        val spacing6 = 6f.dp
        val spacing8 = 8f.dp
        val spacing10 = 10f.dp
        val spacing12 = 12f.dp
        val spacingXL = 16f.dp
        val spacingXXL = 20f.dp
        val spacing24 = 24f.dp
        val spacing32 = 32f.dp
        val cornerRadius2 = 2f.dp
        val cornerRadius4 = 4f.dp
        val cornerRadius8 = 8f.dp
        val cornerRadius16 = 16f.dp
        val cornerRadiusCircle = 50f.dp

        val paddingBottomBar = 100f.dp

        val paddingBottomGradient = 80f.dp  // Bottom gradient padding

        val paddingErrorHorizontal = 16f.dp

        val paddingErrorBottom = 30f.dp

        // Mutable at runtime
        var topBarPadding = 0f.dp
        /**
         * Plain var rather than Compose state, so assigning it does not by itself trigger
         * recomposition; only reads made after the assignment see the new value.
         */
        var topBarOffset = 8f.dp
    }
}
