/*
 * Declares the overlay composable drawn over a page's video. It receives the episode's metadata,
 * user status, config and current-page flag. registerPlayPauseHint lets the overlay hand an action
 * of its own back to the caller, while retry and onShare are actions the caller supplies. Favorite
 * and mute state arrive as plain values, so the overlay shows them but does not hold them.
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
        pageIndex: Int,
        metadata: MicrodramaMetadata,
        userStatus: MicrodramaUserStatus,
        config: MicrodramaConfig,
        isCurrentPage: Boolean,
        registerPlayPauseHint: (action: () -> Unit) -> Unit,
        retry: () -> Unit,
        callbacks: MicrodramaCallbacks,
        overlayState: OverlayUiState,
        overlayCallbacks: OverlayUiStateCallbacks,
        isFavorite: Boolean,
        isMuted: Boolean,
        onShare: () -> Unit,
        episodeTitle: String
    )
}
