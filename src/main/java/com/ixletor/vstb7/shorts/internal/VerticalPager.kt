/*
 * Declares the contract for the vertical pager. CreatePager renders each page through the content
 * slot, passing the page index, the video, whether the page is current, the overlay state and
 * callbacks, and a shared-element progress value. scrollToPage suspends while it moves in the
 * given ScrollMode. getPagesToPreload turns a current page and a total count into a Set<Int>, the
 * same shape that PlayerManager.preloadPages accepts.
 */
package com.ixletor.vstb7.shorts.internal

import androidx.compose.runtime.Composable
import com.ixletor.vstb7.shorts.internal.compose.OverlayUiStateCallbacks
import com.ixletor.vstb7.shorts.internal.model.OverlayUiState
import com.ixletor.vstb7.shorts.internal.model.ScrollMode
import com.ixletor.vstb7.shorts.model.MicrodramaVideo

/**
 * Interface for vertical pager functionality
 */
internal interface VerticalPager {
    @Composable
    fun CreatePager(
        content: @Composable (
            pageIndex: Int,
            video: MicrodramaVideo,
            isCurrentPage: Boolean,
            overlayState: OverlayUiState,
            overlayCallbacks: OverlayUiStateCallbacks,
            sharedElementProgress: Float
        ) -> Unit
    )

    suspend fun scrollToPage(page: Int, mode: ScrollMode)
    fun getCurrentPage(): Int
    fun getPageCount(): Int
    fun getPagesToPreload(currentPage: Int, totalPages: Int): Set<Int>
}
