/*
 * Draws a horizontal progress track with a time label to its right. The Slider's value and range
 * are fixed, so the track is always full and does not respond to drags. A remembered
 * MutableInteractionSource supplies a pressed flag. That flag animates the track height and
 * decides whether a thumb is drawn. The label shows the caller's timeToDisplay text as given.
 */
package com.ixletor.vstb7.shorts.internal.compose.components

import androidx.compose.animation.core.animateDpAsState
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.interaction.collectIsPressedAsState
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Slider
import androidx.compose.material3.SliderDefaults
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.ixletor.vstb7.shorts.internal.theme.Color

@OptIn(ExperimentalMaterial3Api::class)
@Composable
internal fun TimelineBar(timeToDisplay: String) {
    // The interaction source is remembered so the pressed state survives recomposition. The same
    // instance is read for isPressed and handed to the thumb.
    val interactionSource = remember { MutableInteractionSource() }
    val isPressed by interactionSource.collectIsPressedAsState()
    val thumbSize by animateDpAsState(if (isPressed) 32.dp else 6.dp)
    // The track grows from 2dp to 6dp while pressed and animates back when released.
    val height by animateDpAsState(if (isPressed) 6.dp else 2.dp)
    Row(
        modifier = Modifier
            .padding(horizontal = 16.dp),
        verticalAlignment = Alignment.CenterVertically
    ) {
        // The value equals the top of valueRange, so the active colour covers the whole track. The
        // onValueChange handler is empty, so the value never changes.
        Slider(
            value = 4000f,
            valueRange = 0f..4000f,
            modifier = Modifier
                .weight(1f)
                .padding(end = 16.dp)
                .height(height),
            colors = SliderDefaults.colors(
                thumbColor = Color.background_1_0d7,
                activeTrackColor = Color.background_1_0d7,
                inactiveTrackColor = Color.background_4_0d7,
                disabledThumbColor = Color.background_4_0d7

            ),
            // The thumb is only drawn while the slider is pressed
            thumb = if (isPressed) {
                {
                    SliderDefaults.Thumb(
                        interactionSource = interactionSource
                    )
                }
            } else {
                {}
            },
            onValueChange = { },
            interactionSource = interactionSource
        )
        // The label takes its natural width, and the slider's weight(1f) fills whatever width is
        // left in the row.
        Text(
            text = timeToDisplay,
            fontSize = 12.sp,
            fontWeight = FontWeight.Medium,
            fontFamily = FontFamily.Serif,
            letterSpacing = 0.sp,
            textAlign = TextAlign.Center,
            lineHeight = 22.sp,
            color = Color.text_1_0d7
        )
    }
}
