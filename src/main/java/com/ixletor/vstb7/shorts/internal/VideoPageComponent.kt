/*
 * Declares the composable for a single pager page. It receives its video, its shared-element
 * progress and current-page flag, and the VideoOverlay to draw with its state and callbacks.
 * onScrollRequest lets the page ask for a move to a target page in a given ScrollMode.
 */
package com.ixletor.vstb7.shorts.internal

import androidx.compose.runtime.Composable
import com.ixletor.vstb7.shorts.internal.compose.OverlayUiStateCallbacks
import com.ixletor.vstb7.shorts.internal.model.OverlayUiState
import com.ixletor.vstb7.shorts.internal.model.ScrollMode
import com.ixletor.vstb7.shorts.model.MicrodramaVideo

/**
 * Interface for video page components
 */
internal interface VideoPageComponent {
    @Composable
    fun CreatePage(
        pageIndex: Int,
        video: MicrodramaVideo,
        sharedProgress: Float,
        isCurrentPage: Boolean,
        overlay: VideoOverlay,
        overlayState: OverlayUiState,
        overlayCallbacks: OverlayUiStateCallbacks,
        onScrollRequest: (targetPage: Int, mode: ScrollMode) -> Unit
    )
}
