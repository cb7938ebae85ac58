/*
 * Shows a single error message centred on a screen-filling area, as white text with horizontal
 * margins. It has no retry or dismiss action, so any recovery has to come from the surrounding
 * screen.
 */
package com.ixletor.vstb7.shorts.internal.compose.components

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp

/**
 * Error display component - simple error message display
 * 
 * @param errorMessage The error message to display (required non-null)
 * 
 * Usage:
 * ```kotlin
 * ErrorPage(errorMessage = "Failed to load episodes")
 * ```
 */
@Composable
internal fun ErrorPage(
    errorMessage: String  // Required non-null parameter
) {
    // fillMaxSize together with Center places the message in the middle of whatever space the
    // caller gives it, both horizontally and vertically.
    Box(
        modifier = Modifier
            .fillMaxSize(),
        contentAlignment = Alignment.Center
    ) {
        Column(
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            // The colour is fixed to white and is not taken from the theme, so it stays readable
            // only on a dark background. The 24 dp horizontal padding stops long messages from
            // wrapping against the screen edges.
            Text(
                text = errorMessage,
                color = Color.White,
                modifier= Modifier.padding(horizontal = 24.dp)
            )
        }
    }
}
