package com.ixletor.vstb7.shorts.internal.compose.atoms

import androidx.compose.material3.BottomSheetDefaults
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.runtime.Composable
import com.ixletor.vstb7.shorts.internal.theme.Color

/**
 * Composable content used by the episode selector sheet.
 */
@OptIn(ExperimentalMaterial3Api::class)
internal object EpisodeSelectorSheetComposables {

    // Drag handle tinted with the translucent sheet background
    val dragHandle: @Composable () -> Unit = {
        BottomSheetDefaults.DragHandle(
            color = Color.background_9.copy(alpha = 0.6f)
        )
    }

    // Empty content
    val emptyContent: @Composable () -> Unit = {}
}
