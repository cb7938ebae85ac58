/*
 * Shows entitled videos in a full-screen vertical pager, where each page is backed by a player
 * taken from a fixed pool of ExoPlayer instances. The pool is tracked through two mirrored maps,
 * page to player and player to page. An effect keyed on the current page fills these maps for
 * pages within preloadDistance and empties them for pages outside it. Only the current page plays:
 * a per-page effect pauses and rewinds a page once it stops being current, and a lifecycle
 * observer pauses all players on pause and resumes the current page on resume. A once-a-second
 * loop copies the positions of playing players into a state map that the page UI reads, and
 * disposal releases every pooled player.
 */
package com.ixletor.vstb7.shorts.internal.compose

import androidx.compose.animation.core.exponentialDecay
import androidx.compose.animation.core.spring
import androidx.compose.foundation.ExperimentalFoundationApi
import androidx.compose.foundation.gestures.Orientation
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.pager.PagerDefaults
import androidx.compose.foundation.pager.PagerSnapDistance
import androidx.compose.foundation.pager.VerticalPager
import androidx.compose.foundation.pager.rememberPagerState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateMapOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.compose.LocalLifecycleOwner
import androidx.media3.common.MediaItem
import androidx.media3.common.util.UnstableApi
import androidx.media3.exoplayer.ExoPlayer
import com.ixletor.vstb7.shorts.internal.VideoOverlay
import com.ixletor.vstb7.shorts.internal.compose.viewModel.OverlayViewModel
import com.ixletor.vstb7.shorts.internal.util.getOnlyEntitledVideosWithExtraPage
import com.ixletor.vstb7.shorts.model.Action
import com.ixletor.vstb7.shorts.model.MicrodramaCallbacks
import com.ixletor.vstb7.shorts.model.MicrodramaConfig
import com.ixletor.vstb7.shorts.model.MicrodramaContentData
import kotlin.math.abs
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch

@OptIn(ExperimentalFoundationApi::class, UnstableApi::class)
@Composable
internal fun VerticalPagerExo(
    data: MicrodramaContentData,
    preloadDistance: Int = 1,
    numberOfPlayers: Int = 5,
    videoOverlay: VideoOverlay,
    config: MicrodramaConfig,
    callbacks: MicrodramaCallbacks,
    viewModel: OverlayViewModel
) {
    val context = LocalContext.current
    val lifecycleOwner = LocalLifecycleOwner.current

    val videos = data.videos.getOnlyEntitledVideosWithExtraPage()
        .map { it.mediaUrl }

    val pagerState = rememberPagerState { videos.size }
    val scope = rememberCoroutineScope()

    val maxPage = videos.size

    // This runs once each time the current page changes. Any page index at or past
    // data.videos.size is treated as the recommendation page and is never indexed into
    // data.videos.
    LaunchedEffect(pagerState.currentPage) {
        if (pagerState.currentPage >= data.videos.size) {
            callbacks.onShowRecommendation?.invoke(Action.EXPLORE_MORE)
        } else {
            if (!data.videos[pagerState.currentPage].isEntitledToPlay) {
                callbacks.onRequireEntitlement?.invoke(Action.EXPLORE_PLANS)
            } else {
                callbacks.onEpisodeChange?.invoke(data.videos[pagerState.currentPage])
            }
        }
    }

    // The players are built once per composition and owned here until onDispose releases them.
    // With the default values, five players cover the three pages that preloadDistance 1 needs.
    val playerPool = remember {
        List(numberOfPlayers) { ExoPlayer.Builder(context).build() }
    }
    // These two maps must always change together, so that a player maps to at most one page and
    // that page maps back to it; every removal below updates both maps.
    val playerByPage = remember { mutableStateMapOf<Int, ExoPlayer>() }
    val pageByPlayer = remember { mutableStateMapOf<ExoPlayer, Int>() }
    val playerPositions = remember { mutableStateMapOf<Int, Long>() }
    val muted by remember { mutableStateOf(false) }
    // rememberUpdatedState lets the long-lived lifecycle observer read the latest page without
    // re-registering each time the page changes.
    val currentPage by rememberUpdatedState(pagerState.currentPage)

    DisposableEffect(lifecycleOwner, pagerState) {
        val observer = LifecycleEventObserver { _, event ->
            when (event) {
                Lifecycle.Event.ON_RESUME -> {
                    // Resume only the visible page
                    val visiblePage = currentPage
                    // Only the current page gets playWhenReady, so a resume never starts the
                    // preloaded neighbours.
                    playerByPage[visiblePage]?.playWhenReady = true
                }

                Lifecycle.Event.ON_PAUSE -> {
                    playerPool.forEach { it.pause() }
                }

                else -> Unit
            }
        }
        lifecycleOwner.lifecycle.addObserver(observer)
        onDispose {
            lifecycleOwner.lifecycle.removeObserver(observer)
            // After release these players cannot be reused, so the pool is tied to this effect's
            // lifetime.
            playerPool.forEach { exoPlayer ->
                exoPlayer.release()
            }
        }
    }

    // Remember the playback position of every playing page once a second
    LaunchedEffect(Unit) {
        while (isActive) {
            playerByPage.forEach { (page, player) ->
                if (player.isPlaying) {
                    playerPositions[page] = player.currentPosition
                }
            }
            delay(1_000)
        }
    }

    // For example, with current page 3 and preloadDistance 1, the range is 2..4. Pages 2, 3 and 4
    // get players, and only page 3 is set to play.
    LaunchedEffect(pagerState.currentPage, preloadDistance) {
        val centerPage = pagerState.currentPage
        val startPage = (centerPage - preloadDistance)
        val endPage = (centerPage + preloadDistance)
        val expectedAssignedPage = startPage..endPage

        expectedAssignedPage.forEach { pageIndex ->
            if (pageIndex < 0 || pageIndex >= videos.size || pageIndex + 1 == videos.size) {
                playerByPage[pageIndex]?.apply {
                    clearMediaItems()
                    playerByPage.remove(pageIndex)
                    pageByPlayer.remove(this)
                }
            } else {
                if (playerByPage[pageIndex] == null) {
                    // Take a free player, otherwise reuse the one assigned farthest from the current page
                    val player = playerPool.firstOrNull { !pageByPlayer.containsKey(it) }
                        ?: run {
                            // The reuse path is reached only when every pooled player is assigned.
                            // With preloadDistance 3, for example, the seven pages needed exceed
                            // the default five players.
                            val (closestPlayer, closestPage) = pageByPlayer.entries
                                .maxByOrNull { (_, assignedPage) -> abs(assignedPage - centerPage) }
                                ?: return@forEach
                            closestPlayer.clearMediaItems()
                            playerByPage.remove(closestPage)
                            pageByPlayer.remove(closestPlayer)
                            closestPlayer
                        }
                    player.apply {
                        setMediaItem(MediaItem.fromUri(videos[pageIndex]))
                        volume = if (muted) 0f else 1f
                        prepare()
                        // Each newly assigned page starts from zero and plays only if it is the
                        // center page.
                        playWhenReady = pageIndex == centerPage
                        seekTo(0)
                    }
                    playerByPage[pageIndex] = player
                    pageByPlayer[player] = pageIndex
                }
            }
        }

        // Free the players assigned to pages outside the preload range
        pageByPlayer.filter { (_, assignedPage) -> assignedPage !in expectedAssignedPage }
            .keys
            .forEach { player ->
                pageByPlayer[player]?.let { assignedPage ->
                    player.clearMediaItems()
                    playerByPage.remove(assignedPage)
                    pageByPlayer.remove(player)
                }
            }
    }

    LaunchedEffect(Unit) {
        while (isActive) {
            playerByPage.forEach { (page, player) ->
                if (player.isPlaying) {
                    playerPositions[page] = player.currentPosition
                }
            }
            delay(1_000)
        }
    }

    VerticalPager(
        state = pagerState,
        modifier = Modifier.fillMaxSize(),
        pageSpacing = 0.dp,
        flingBehavior = PagerDefaults.flingBehavior(
            state = pagerState,
            pagerSnapDistance = PagerSnapDistance.atMost(1),
            decayAnimationSpec = exponentialDecay(frictionMultiplier = 5f),
            snapAnimationSpec = getSharedAnimationSpec()
        ),
        pageNestedScrollConnection = PagerDefaults.pageNestedScrollConnection(
            state = pagerState,
            orientation = Orientation.Vertical,
        ),
        userScrollEnabled = true,
        reverseLayout = false,
    ) { currentPage ->

        val currentPlayer = playerByPage[currentPage]
        // This is compared against the pager's settled page, so a neighbour being dragged into
        // view does not count as requested until the pager reports it as current.
        val isCurrentPageRequested = currentPage == pagerState.currentPage
        // The position comes from the snapshot map, so it updates at most once a second and is
        // clamped to zero or more.
        val currentPosition = (playerPositions[currentPage] ?: 0L).coerceAtLeast(0L)
        val currentDuration = currentPlayer?.duration ?: 0L
        val pageOffset = currentPage - pagerState.currentPage + pagerState.currentPageOffsetFraction

        // For example, an offset of 0.5 gives 1 − 0.4 = 0.6, and an offset of 1 or more gives 1 −
        // 0.8 = 0.2, which is the floor.
        val scale = (1f - (abs(pageOffset) * 0.8f)).coerceIn(0.2f, 1f)

        // The effect restarts whenever this page gains or loses current status. Losing it pauses
        // the page and rewinds it to zero, so a page that becomes current again starts from the
        // beginning.
        LaunchedEffect(isCurrentPageRequested) {
            currentPlayer?.apply {
                playWhenReady = isCurrentPageRequested
                if (!isCurrentPageRequested) {
                    pause()
                    seekTo(0)
                }
            }
        }

        MicrodramaVideoPageExo(
            pageIndex = currentPage,
            totalPages = maxPage,
            player = currentPlayer,
            onPlayPauseClick = {
                currentPlayer?.apply {
                    // The flag is set to the inverse of the live isPlaying value, which turns a
                    // playing page off and a paused one on.
                    playWhenReady = !isPlaying
                }
            },
            onVideoComplete = {
                if (currentPage == pagerState.currentPage && currentPage < videos.size - 1) {
                    // Load next page
                    scope.launch {
                        pagerState.animateScrollToPage(
                            page = currentPage + 1,
                            animationSpec = getSharedAnimationSpec(),
                        )
                    }
                }
            },
            alpha = scale,
            videoOverlay = videoOverlay,
            data = data,
            config = config,
            callbacks = callbacks,
            viewModel = viewModel,
            onEpisodeSelected = { page ->
                // Stop this page and go to the page of the selected episode (numbers count from 1)
                currentPlayer?.pause()
                scope.launch {
                    // On page 0, the target −1 is clamped to 0, so the pager stays on the first
                    // page.
                    pagerState.animateScrollToPage(
                        page = (page - 1).coerceIn(0, pagerState.pageCount - 1),
                        animationSpec = getSharedAnimationSpec(),
                    )
                }
            }
        )
    }
}

/**
 * A damping ratio of 1 settles without overshoot, and the low stiffness makes the snap and
 * programmatic scrolls move slowly.
 */
internal fun getSharedAnimationSpec() = spring<Float>(
    dampingRatio = 1f,
    stiffness = 50f,
    visibilityThreshold = 0.5f,
)

/**
 * Hosts the microdrama feed: the vertical pager of episodes, each page drawn with the microdrama
 * overlay.
 */
@Composable
internal fun MicrodramaViewContainer(
    data: MicrodramaContentData,
    config: MicrodramaConfig,
    callbacks: MicrodramaCallbacks,
    viewModel: OverlayViewModel,
) {
    val overlay = remember { MicrodramaOverlay() }
    VerticalPagerExo(
        data = data,
        videoOverlay = overlay,
        config = config,
        callbacks = callbacks,
        viewModel = viewModel,
    )
}
