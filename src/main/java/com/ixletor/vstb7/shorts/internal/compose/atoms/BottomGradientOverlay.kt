/*
 * Draws a full-width strip, 100 dp tall by default, filled with a vertical gradient that runs from
 * transparent at the top to black at the bottom, with all three values overridable.
 */
package com.ixletor.vstb7.shorts.internal.compose.atoms

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp

/**
 * Gradient overlay positioned at the bottom of the content
 *
 * @param modifier Modifier applied to the overlay
 * @param height   Height of the overlay
 * @param startColor Start color of the gradient
 * @param endColor End color of the gradient
 */
@Composable
fun BottomGradientOverlay(
    modifier: Modifier = Modifier,
    height: Dp = 100.dp,
    startColor: Color = Color.Transparent,
    endColor: Color = Color.Black
) {
    // The gradient spans the box's own bounds from startColor at the top edge to endColor at the
    // bottom, so a different height stretches it, and padding in the caller's modifier shrinks the
    // painted area.
    Box(
        modifier = modifier
            .fillMaxWidth()
            .height(height)
            .background(
                androidx.compose.ui.graphics.Brush.verticalGradient(
                    colors = listOf(startColor, endColor)
                )
            )
    )
}
