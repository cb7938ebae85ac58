/*
 * Declares the overlay composable drawn over a page's video. It receives the episode's metadata,
 * user status, config and playing flag. onPlaybackResume lets the overlay hand an action of its
 * own back to the caller, while onPlayPauseToggle and onRetryClick are actions the caller supplies.
 * Loading and error state arrive as plain values, so the overlay shows them but does not hold them.
 */
package com.ixletor.vstb7.shorts.internal

import androidx.compose.runtime.Composable
import com.ixletor.vstb7.shorts.internal.compose.OverlayUiStateCallbacks
import com.ixletor.vstb7.shorts.internal.model.OverlayUiState
import com.ixletor.vstb7.shorts.model.MicrodramaCallbacks
import com.ixletor.vstb7.shorts.model.MicrodramaConfig
import com.ixletor.vstb7.shorts.model.MicrodramaMetadata
import com.ixletor.vstb7.shorts.model.MicrodramaUserStatus

internal interface VideoOverlay {
    @Composable
    fun CreateOverlay(
        index: Int,
        metadata: MicrodramaMetadata,
        userStatus: MicrodramaUserStatus,
        config: MicrodramaConfig,
        isPlaying: Boolean,
        onPlaybackResume: (action: () -> Unit) -> Unit,
        onPlayPauseToggle: () -> Unit,
        callbacks: MicrodramaCallbacks,
        overlayUiState: OverlayUiState,
        overlayUiStateCallbacks: OverlayUiStateCallbacks,
        isLoading: Boolean,
        hasError: Boolean,
        onRetryClick: () -> Unit,
        errorCode: String
    )
}
