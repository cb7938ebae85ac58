/*
 * Shows a 32dp circular spinner with a 3dp stroke, tinted white and centred in whatever
 * space its parent gives.
 */
package com.ixletor.vstb7.shorts.internal.compose.atoms

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.size
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

import androidx.compose.ui.graphics.Color

/**
 * Reusable loading indicator atom
 * Centers a CircularProgressIndicator in the parent container
 */
@Composable
internal fun LoadingIndicator() {
    // fillMaxSize makes the Box take all the available space, so Alignment.Center places the
    // spinner in the middle of the parent rather than at its top-left corner.
    Box(
        modifier = Modifier.fillMaxSize(),
        contentAlignment = Alignment.Center
    ) {
        CircularProgressIndicator(
            modifier = Modifier.size(32.dp),
            color = Color.White,
            strokeWidth = 3.dp
        )
    }
}
