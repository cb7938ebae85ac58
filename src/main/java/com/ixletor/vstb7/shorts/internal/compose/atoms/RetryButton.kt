/*
 * Shows a centered 82 dp circular button with the Refresh icon that calls onButtonPress when
 * pressed, filling whatever space its parent gives it.
 */
package com.ixletor.vstb7.shorts.internal.compose.atoms

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Refresh
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.unit.dp

@Composable
fun RetryButton(onButtonPress: () -> Unit, isFocused: Boolean = true) {
    Box(
        modifier = Modifier.fillMaxSize(),
        contentAlignment = Alignment.Center
    ){
        // A press is dropped when isFocused is false, and enabled turns the button off in that
        // case too, so the two agree.
        IconButton(onClick = { if(isFocused) onButtonPress()},
            modifier = Modifier.size(82.dp).clip(CircleShape),
            enabled = isFocused
        ){
            // With a null content description, accessibility services get no label for this icon.
            Icon(imageVector = Icons.Default.Refresh, contentDescription = null)
        }
    }
}
