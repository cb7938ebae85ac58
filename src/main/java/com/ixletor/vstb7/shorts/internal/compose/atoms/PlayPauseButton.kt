/*
 * Draws a centered 82 dp circular button that shows one of two drawables depending on isPlaying,
 * and calls onPlayPauseToggle when tapped. The caller owns the playing state: the button only
 * reads isPlaying and reports taps, so the icon changes only after the caller recomposes it with a
 * new value.
 */
package com.ixletor.vstb7.shorts.internal.compose.atoms

import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material3.IconButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.unit.dp

import com.ixletor.vstb7.shorts.R

@Composable
fun PlayPauseButton(
    isPlaying: Boolean,
    onPlayPauseToggle: () -> Unit,
    isFocused: Boolean = true
) {
    Box(
        modifier = Modifier.fillMaxSize(),
        contentAlignment = Alignment.Center
    ) {
        IconButton(
            onClick = { if(isFocused) onPlayPauseToggle() },
            modifier = Modifier.size(82.dp).clip(CircleShape),
            enabled = isFocused
        ) {
            Box(
                modifier = Modifier.size(82.dp).padding(1.dp)
            ) {
                // The image fills the 80 dp area left inside the 1 dp padding, and both the
                // drawable and the content description are picked from isPlaying.
                Image(
                    painter = painterResource(id = if (isPlaying) R.drawable.play else R.drawable.pause),
                    contentDescription = if (isPlaying) "Pause" else "Play",
                    modifier = Modifier.matchParentSize())
            }
        }
    }
}
