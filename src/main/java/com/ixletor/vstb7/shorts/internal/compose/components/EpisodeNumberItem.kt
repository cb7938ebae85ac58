/*
 * Draws one episode tile: a clickable 53x50 surface with 8dp rounded corners, Color.secondary when
 * selected or Color.background_3 otherwise. Inside, a box shows the episode number, a lock_keyhole
 * icon when not unlocked, and a nested box with WaveformVisualizer when selected.
 * EpisodeNumberItemPreview shows episode 1, unselected and locked, with a remembered no-op handler.
 */
package com.ixletor.vstb7.shorts.internal.compose.components

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Icon
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import com.ixletor.vstb7.shorts.R
import com.ixletor.vstb7.shorts.internal.compose.atoms.WaveformVisualizer
import com.ixletor.vstb7.shorts.internal.theme.Color
import com.ixletor.vstb7.shorts.internal.theme.Type

/**
 * A defaulted isUnlocked is false, so the lock shows.
 */
@Composable
internal fun EpisodeNumberItem(
    number: Int,
    isSelected: Boolean,
    isUnlocked: Boolean = false, // Determines if the lock icon should be shown
    onClick: () -> Unit,
) {
    val cornerRadius = 8.dp
    val backgroundColor = if (isSelected) Color.secondary else Color.background_3
    Surface(
        onClick = onClick,
        modifier = Modifier.size(53.dp, 50.dp).clip(RoundedCornerShape(cornerRadius)),
        shape = RoundedCornerShape(cornerRadius),
        color = backgroundColor,
    ) {
        // Outer box holding the number, the lock icon and the waveform
        Box(modifier = Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
            // The label is number in plain decimal, for example 12 becomes "12".
            Text(
                text = number.toString(),
                color = Color.primary,
                textAlign = TextAlign.Center,
                style = Type.bodyMedium.copy(fontWeight = FontWeight.Bold),
            )
            // The icon appears only when isUnlocked is false, and that includes a defaulted
            // isUnlocked.
            if (!isUnlocked) {
                Icon(
                    painter = painterResource(R.drawable.lock_keyhole),
                    contentDescription = "Locked",
                    modifier = Modifier.align(Alignment.TopEnd).size(20.dp).padding(6.dp),
                    tint = Color.background_7,
                )
            }
            if (isSelected) {
                val waveformSize = 30.dp
                Box(
                    modifier = Modifier.align(Alignment.BottomStart).size(waveformSize).padding(8.dp),
                    contentAlignment = Alignment.BottomStart,
                ) {
                    WaveformVisualizer(modifier = Modifier.size(waveformSize))
                }
            }
        }
    }
}

@Preview
@Composable
private fun EpisodeNumberItemPreview() {
    // Remembered no-op click handler
    val onClick = remember { {} }
    EpisodeNumberItem(1, false, false, onClick)
}
