/*
 * Draws a skeleton placeholder: a box clipped to rounded corners and filled with a diagonal
 * gradient whose far end keeps moving, which gives a sweeping shimmer. One infinite transition
 * drives a single float, and the brush is rebuilt from it on every frame. The box has no content,
 * so the caller's modifier must give it a size.
 */
package com.ixletor.vstb7.shorts.internal.compose.atoms

import androidx.compose.animation.core.FastOutSlowInEasing
import androidx.compose.animation.core.RepeatMode
import androidx.compose.animation.core.animateFloat
import androidx.compose.animation.core.infiniteRepeatable
import androidx.compose.animation.core.rememberInfiniteTransition
import androidx.compose.animation.core.tween
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp

import com.ixletor.vstb7.shorts.internal.theme.Color.Companion.background_3

@Composable
fun ShimmerBox(
    modifier: Modifier = Modifier,
    cornerRadius: Dp = 2.dp
) {
    // The alpha stops go bright, dim, bright on the same color, which puts a darker band in the
    // middle of the gradient.
    val colors = listOf(
        background_3.copy(alpha = 0.6f),
        background_3.copy(alpha = 0.2f),
        background_3.copy(alpha = 0.6f),
    )

    val transition = rememberInfiniteTransition(label = "shimmer")
    // The value climbs from 0 to 1000 pixels over 1200 ms and then jumps back to 0; with
    // FastOutSlowInEasing, most of that distance is covered early in each cycle.
    val translateAnim by transition.animateFloat(
        initialValue = 0f,
        targetValue = 1000f,
        animationSpec = infiniteRepeatable(
            animation = tween(
                durationMillis = 1200,
                easing = FastOutSlowInEasing
            ),
            repeatMode = RepeatMode.Restart
        ),
        label = "shimmerAnim"
    )

    // The gradient always starts at the box's top-left, while its end slides along the diagonal,
    // for example to (500, 500) partway through a cycle, which stretches the band across the box.
    val brush = Brush.linearGradient(
        colors = colors,
        start = Offset.Zero,
        end = Offset(translateAnim, translateAnim)
    )

    Box(
        modifier = modifier
            .clip(RoundedCornerShape(cornerRadius))
            .background(brush = brush)
    )
}
