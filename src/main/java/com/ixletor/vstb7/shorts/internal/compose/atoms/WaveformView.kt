/*
 * Draws a row of small rounded bars whose heights pulse in a repeating wave, like an audio level
 * meter. Each bar owns one Animatable that is kept across recompositions. One effect coroutine
 * retargets all of them every round, and each bar reads its value at draw time to scale itself
 * vertically. The animationDurationMs parameter sets the tween length in milliseconds and the pause
 * between rounds.
 */
package com.ixletor.vstb7.shorts.internal.compose.atoms

import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.AnimationVector1D
import androidx.compose.animation.core.FastOutSlowInEasing
import androidx.compose.animation.core.tween
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

@Composable
fun WaveformVisualizer(
    modifier: Modifier = Modifier,
    barCount: Int = 5,
    barWidth: Dp = 0.9f.dp,
    barSpacing: Dp = 1.dp,
    animationDurationMs: Int = 200,
    color: Color = Color.White,
) {
    // One animatable per bar, starting at full scale
    val animData = remember {
        // The list is remembered without keys, so barCount sizes it only on first composition.
        // Every bar starts at 1f, so the first frames show full 12dp bars.
        ArrayList<Animatable<Float, AnimationVector1D>>(barCount).apply {
            repeat(barCount) { add(Animatable(1f)) }
        }
    }

    // Continuously animate while the composable is in composition.
    LaunchedEffect(Unit) {
        // The loop runs until the effect leaves composition, which cancels both the loop and every
        // animation it launched.
        while (true) {
            animData.forEachIndexed { i, anim ->
                // Small randomness + wave pattern for a lively look
                val jitter = (0..2).random() / 10f
                // The five-step pattern repeats when there are more bars. For bar 6, 6 % 5 = 1, so
                // the wave is 0.6 and the target is 0.6, 0.7 or 0.8.
                val wave = listOf(0.2f, 0.6f, 0.8f, 0.6f, 0.2f)[i % 5]
                val target = wave + jitter

                // Fire-and-forget animation; coroutine survives as long as this effect is active
                launch {
                    // A new animateTo on the same Animatable cancels any run still in progress, so
                    // animations never queue up.
                    anim.animateTo(
                        targetValue = target,
                        animationSpec = tween(
                            durationMillis = animationDurationMs,
                            easing = FastOutSlowInEasing
                        )
                    )
                }
            }
            // Wait for the current round of animations before starting the next one
            delay(animationDurationMs.toLong())
        }
    }

    Row(
        modifier = modifier,
        horizontalArrangement = Arrangement.spacedBy(barSpacing),
        verticalAlignment = Alignment.CenterVertically
    ) {
        for (anim in animData) {
            // The drawn scale is clamped to 0.3..1. Bar 0 with a target of 0.2 is therefore drawn
            // at 0.3 of 12dp, which keeps every bar visible.
            Box(
                modifier = Modifier
                    .width(barWidth)
                    .height(12.dp)
                    .graphicsLayer { scaleY = anim.value.coerceIn(0.3f, 1f) }
                    .clip(RoundedCornerShape(50))
                    .background(color)
            )
        }
    }
}

/**
 * Previews the default five bars inside a 10dp area on a black background.
 */
@Preview(showBackground = true)
@Composable
fun WaveformViewPreview() {
    Box(
        modifier = Modifier
            .size(30.dp)
            .background(Color.Black)
            .padding(10.dp)
    ) {
        WaveformVisualizer()
    }
}
