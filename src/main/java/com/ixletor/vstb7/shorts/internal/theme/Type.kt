/*
 * Defines four Compose text styles on the platform default font family, exposed as companion
 * values such as Type.bodyLarge. Sizes are in sp, so they scale with the user's font-size setting.
 */
package com.ixletor.vstb7.shorts.internal.theme

import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.sp

class Type {

    companion object {
        /**
         * Sets no textAlign, unlike the other three, which fix TextAlign.Start.
         */
        val bodyLarge =
            androidx.compose.ui.text.TextStyle(
                fontSize = 16.sp,
                lineHeight = 24.sp,
                fontFamily = FontFamily.Default,
                fontWeight = FontWeight.Normal,
                letterSpacing = 0.5.sp
            )

        val titleMedium = androidx.compose.ui.text.TextStyle(
            fontSize = 18.sp,
            lineHeight = 21.sp,
            fontFamily = FontFamily.Default,
            fontWeight = FontWeight.Medium,
            textAlign = TextAlign.Start,
            letterSpacing = 0.5.sp
        )

        val bodyMedium = androidx.compose.ui.text.TextStyle(
            fontSize = 12.5.sp,
            lineHeight = 16.sp,
            fontFamily = FontFamily.Default,
            fontWeight = FontWeight.Medium,
            textAlign = TextAlign.Start,
            letterSpacing = 0.5.sp
        )

        /**
         * Has the same 16sp line height as bodyMedium but smaller 11sp text and zero letter
         * spacing, so its lines sit further apart relative to the text.
         */
        val bodySmall = androidx.compose.ui.text.TextStyle(
            fontSize = 11.sp,
            lineHeight = 16.sp,
            fontFamily = FontFamily.Default,
            fontWeight = FontWeight.Medium,
            textAlign = TextAlign.Start,
            letterSpacing = 0.sp
        )
    }
}
