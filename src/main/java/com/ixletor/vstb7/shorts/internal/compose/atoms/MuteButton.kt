/*
 * Renders a labelled mute toggle, with a volume icon button above a text caption in a centred
 * Column, both tinted Color.text_1. It is stateless. A click passes the negated isMuted to
 * onMuteToggle, and the icon and label change only when the caller recomposes with the new value.
 */
package com.ixletor.vstb7.shorts.internal.compose.atoms

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.size
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp

import com.ixletor.vstb7.shorts.R
import com.ixletor.vstb7.shorts.internal.theme.Color
import com.ixletor.vstb7.shorts.internal.theme.Size
import com.ixletor.vstb7.shorts.internal.theme.TextUtils
import com.ixletor.vstb7.shorts.internal.theme.Type

/**
 * Mute/unmute button atom
 * Toggles between mute and unmute states with text label below
 */
@Composable
fun MuteButton(
    isMuted: Boolean,
    onMuteToggle: (Boolean) -> Unit
) {
    Column(
        horizontalAlignment = Alignment.CenterHorizontally,
        verticalArrangement = Arrangement.Center
    ) {
        IconButton(
            onClick = { onMuteToggle(!isMuted) },
            modifier = Modifier.size(Size.icon28)
        ) {
            // While muted, the icon is volume_min with description TextUtils.UNMUTE. Otherwise it
            // is volume_max with TextUtils.MUTE.
            Icon(
                painter = if (isMuted) painterResource(id = R.drawable.volume_min) else painterResource(id = R.drawable.volume_max),
                contentDescription = if (isMuted) TextUtils.UNMUTE else TextUtils.MUTE,
                modifier = Modifier.size(Size.icon24),
                tint = Color.text_1
            )
        }
        Spacer(modifier = Modifier.height(4.dp))
        // The caption shows the same string as the icon's contentDescription for the same isMuted
        // value, so screen readers and the visible label agree.
        Text(
            text = if (isMuted) TextUtils.UNMUTE else TextUtils.MUTE,
            style = Type.bodySmall,
            color = Color.text_1
        )
    }
}

@Preview(showBackground = true, backgroundColor = 0xFF000000)
@Composable
fun MuteButtonPreview() {
    MuteButton(
        isMuted = false,
        onMuteToggle = { }
    )
}
