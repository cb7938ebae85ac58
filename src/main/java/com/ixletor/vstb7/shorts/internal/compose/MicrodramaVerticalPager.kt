/*
 * Drives a vertically swiping microdrama feed: a Compose pager shows one episode per page and
 * keeps playback in step through the PlayerManager. CreatePager has to run first, because it
 * stores its PagerState in the pagerState field that currentPage, pageCount and scrollToPage read.
 * Until then those report 0, and scrolling does nothing apart from the pause on the auto-next
 * path. Each page change starts two effects: one pauses the page left behind and the other
 * preloads a window of pages around the new one. Favorite and mute state is held once and handed
 * to every composed page.
 */
package com.ixletor.vstb7.shorts.internal.compose

import androidx.compose.animation.core.spring
import androidx.compose.foundation.gestures.Orientation
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.pager.PagerDefaults
import androidx.compose.foundation.pager.PagerSnapDistance
import androidx.compose.foundation.pager.PagerState
import androidx.compose.foundation.pager.VerticalPager
import androidx.compose.foundation.pager.rememberPagerState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.ixletor.vstb7.logging.Logger
import com.ixletor.vstb7.shorts.internal.PlayerManager
import com.ixletor.vstb7.shorts.internal.VerticalPager as ShortsVerticalPager
import com.ixletor.vstb7.shorts.internal.model.OverlayUiState
import com.ixletor.vstb7.shorts.internal.model.ScrollMode
import com.ixletor.vstb7.shorts.internal.util.CommonUtils
import com.ixletor.vstb7.shorts.model.MicrodramaCallbacks
import com.ixletor.vstb7.shorts.model.MicrodramaConfig
import com.ixletor.vstb7.shorts.model.MicrodramaContentData
import com.ixletor.vstb7.shorts.model.MicrodramaVideo

internal class MicrodramaVerticalPager(
    private var data: MicrodramaContentData,
    private var config: MicrodramaConfig,
    private var callbacks: MicrodramaCallbacks,
    internal var shortsPlayerManager: PlayerManager
) : ShortsVerticalPager  {
    private var currentPlayingIndex: Int? = null
    private val logger: Logger = CommonUtils.logger
    /**
     * Microdrama pager to play vertical microdramas videos.
     */
    @Composable
    override fun CreatePager(
        pageContent: @Composable (
            pageIndex: Int,
            video: MicrodramaVideo,
            isCurrentPage: Boolean,
            overlayUiState: OverlayUiState,
            overlayUiStateCallbacks: OverlayUiStateCallbacks,
            pageOffset: Float
        ) -> Unit
    ) {
        // The page count is read from data.videos on each query, while the video list itself is
        // captured once.
        val pagerStateLocal = rememberPagerState(pageCount = {
            data.videos.size
        })
        // The same remembered instance is published on every recomposition, so the suspend scroll
        // methods can drive this pager.
        pagerState = pagerStateLocal

        val videos = remember { data.videos }

        // This starts at the initial page, so the first run of the pause effect finds no change
        // and pauses nothing.
        var previousPage by remember { mutableStateOf(pagerStateLocal.currentPage) }
        // Favorite starts from the user's status and mute starts off; changes come only through
        // the callbacks below.
        var overlayUiState by remember {
            mutableStateOf(OverlayUiState(data.userStatus.isFavorite, false))
        }
        // These callbacks are remembered once. Writing overlayUiState recomposes every visible
        // page with the new value.
        val overlayUiStateCallbacks = remember { object :
            OverlayUiStateCallbacks {
            override fun onFavoriteChanged(newValue: Boolean) {
                overlayUiState = overlayUiState.copy(
                    isFavorite = newValue
                )
            }

            override fun onMuteChanged(newValue: Boolean) {
                overlayUiState = overlayUiState.copy(
                    isMuted = newValue
                )
                // Mute is pushed to every index that already has a player, not just the current
                // one. With 10 videos, indices 0 to 9 are checked, so preloaded players stay in
                // line with the overlay.
                repeat(videos.size) { index ->
                    if (shortsPlayerManager.hasPlayerForPage(index)) {
                        shortsPlayerManager.setMute(index, newValue)
                    }
                }
            }
        } }

        // This restarts on every page change. Swiping from 3 to 4 sets pausedIndex to 3 and
        // previousPage to 4, then pauses page 3 if it has a player.
        LaunchedEffect(pagerStateLocal.currentPage) {
            if (previousPage != pagerStateLocal.currentPage) {
                val pausedIndex = previousPage
                previousPage = pagerStateLocal.currentPage
                if (shortsPlayerManager.hasPlayerForPage(pausedIndex)) {
                    shortsPlayerManager.pausePage(pausedIndex)
                }
            }
        }

        // The current page is passed along with the window, so the manager knows which preloaded
        // page is the one on screen.
        LaunchedEffect(pagerStateLocal.currentPage) {
            val pagesToPreload = CommonUtils.getPagesWindow(
                pagerStateLocal.currentPage,
                videos.size
            )
            shortsPlayerManager.preloadPages(pagesToPreload, videos,pagerStateLocal.currentPage)
        }

        // The fling snaps at most one page per gesture, and a damping ratio of 1 settles without
        // overshoot. Pages are keyed by episodeNumber, and Compose lazy layouts require unique
        // keys.
        VerticalPager(
            modifier = Modifier.fillMaxWidth(),
            state = pagerStateLocal,
            pageSpacing = 0.dp,
            flingBehavior = PagerDefaults.flingBehavior(
                state = pagerStateLocal,
                pagerSnapDistance = PagerSnapDistance.atMost(1),
                snapAnimationSpec = spring(dampingRatio = 1f, visibilityThreshold = 0.5f)
            ),
            userScrollEnabled = true,
            reverseLayout = false,
            key = { page -> videos[page].episodeNumber },
            pageNestedScrollConnection = PagerDefaults.pageNestedScrollConnection(
                pagerStateLocal,
                Orientation.Vertical
            )
        ) { page ->

            val pageOffset = (pagerStateLocal.currentPage - page) + pagerStateLocal.currentPageOffsetFraction
            // pageOffset is signed distance from the settled page. With current page 2, page 3 and
            // a fraction of 0.25, it is -0.75.
            val isCurrentPage = page == pagerStateLocal.currentPage
            val pagesWindow = CommonUtils.getPagesWindow(
                pagerStateLocal.currentPage,
                videos.size
            )
            // Only compose pages within the preload window
            if (page in pagesWindow) {
                pageContent(
                    page,
                    videos[page],
                    isCurrentPage,
                    overlayUiState,
                    overlayUiStateCallbacks,
                    pageOffset
                )
            } else {
                // Empty placeholder for pages outside the window
                Spacer(modifier = Modifier.fillMaxWidth())
            }
        }
    }

    /**
     * This stays null until CreatePager has composed.
     */
    private var pagerState: PagerState? = null



    override fun getCurrentPage(): Int = pagerState?.currentPage ?: 0

    override fun getPageCount(): Int = pagerState?.pageCount ?: 0

    /**
     * This uses the same window that CreatePager composes and preloads, so callers agree on which
     * pages are live.
     */
    override fun getPagesToPreload(currentPage: Int, totalPages: Int): Set<Int> {
       return CommonUtils.getPagesWindow(currentPage, totalPages)
    }



    /**
     * If no pager exists, count is 0, so no page is in range and nothing scrolls.
     */
    override suspend fun scrollToPage(page: Int, mode: ScrollMode) {
        val count = pagerState?.pageCount?:0
        val current = pagerState?.currentPage ?:0
        logger.warn {
            "scrollToPage currentPage ${current} pageCount ${count}"
        }
        when(mode) {
            ScrollMode.USER_INITIATED -> {
                // Validate user-requested page
                if (page in 0 until count) {
                    pagerState?.animateScrollToPage(page)
                } else {
                    logger.warn {
                        "Requested page $page is out of bounds. Staying on current page $current."
                    }
                }
            }

            // On the last page, for example current 4 of 5, nextPage 5 falls outside 0 until 5.
            // The current page is then paused rather than wrapping around.
            ScrollMode.AUTO_NEXT -> {
                // Proceed to next page if valid
                val nextPage = current + 1
                if (nextPage in 0 until count) {
                    pagerState?.animateScrollToPage(nextPage)
                } else {
                    // Stay on current video if next page is invalid
                    shortsPlayerManager.pausePage(current)
                    logger.warn {
                        "Next page $nextPage is out of bounds. Pausing current page $current."
                    }
                }
            }
        }
    }

}
