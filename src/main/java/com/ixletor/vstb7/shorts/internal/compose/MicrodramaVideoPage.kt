/*
 * Renders one page of a paged microdrama feed as a full-size player view whose playback follows
 * the page's visibility and its player's state. CreatePage gets a player for the page from the
 * shared PlayerManager, collects that page's playback info flow, and reacts to it through keyed
 * effects. Becoming the current page pauses every other page first. Play then starts only once the
 * page is current, its view is attached and the player has loaded. At stream end the configured
 * end behavior decides what happens next, and leaving composition releases the player unless the
 * page was current.
 */
package com.ixletor.vstb7.shorts.internal.compose

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier

import com.ixletor.vstb7.shorts.internal.PlayerManager
import com.ixletor.vstb7.shorts.internal.VideoOverlay
import com.ixletor.vstb7.shorts.internal.VideoPageComponent
import com.ixletor.vstb7.shorts.internal.compose.atoms.PlayerView
import com.ixletor.vstb7.shorts.internal.model.OverlayUiState
import com.ixletor.vstb7.shorts.internal.model.ScrollMode
import com.ixletor.vstb7.shorts.internal.util.CommonUtils
import com.ixletor.vstb7.shorts.model.EndBehavior
import com.ixletor.vstb7.shorts.model.MicrodramaCallbacks
import com.ixletor.vstb7.shorts.model.MicrodramaConfig
import com.ixletor.vstb7.shorts.model.MicrodramaContentData
import com.ixletor.vstb7.shorts.model.MicrodramaVideo

internal class MicrodramaVideoPage(
    private val data: MicrodramaContentData,
    private val config: MicrodramaConfig,
    private val callbacks: MicrodramaCallbacks,
    internal val shortsPlayerManager: PlayerManager,
) : VideoPageComponent {

    internal val logger = CommonUtils.logger

    @Composable
    override fun CreatePage(
        page: Int,
        video: MicrodramaVideo,
        offsetFraction: Float,
        isCurrentPage: Boolean,
        overlay: VideoOverlay,
        overlayUiState: OverlayUiState,
        overlayUiStateCallbacks: OverlayUiStateCallbacks,
        onScrollToPage: (Int, ScrollMode) -> Unit,
    ) {
        val videos = data.videos
        // Keyed on page and videos only, so video and isCurrentPage are read just when the player
        // is created; a later change to either does not recreate it.
        val newPlayerWrapper = remember(page, videos) {
            logger.trace { "Creating container for page $page" }

            shortsPlayerManager.createPlayerForPage(
                page = page,
                video = video,
                isCurrentPage = isCurrentPage,
            )
        }

        // A plain read, not observed state, so the playback effect sees a new value only when this
        // page recomposes for another reason.
        val hasPlayerWrapper = shortsPlayerManager.hasPlayerForPage(page)
        // wasAdded is written by PlayerView's attach callback. autoPlayReady tracks isCurrentPage,
        // but is set true only after the other pages are paused.
        var wasAdded by remember { mutableStateOf(false) }
        var autoPlayReady by remember { mutableStateOf(false) }
        val state = shortsPlayerManager
            .getPlaybackInfoFlow(page).collectAsState()
        // Always equals state.value.isLoaded; it exists to key the readiness log effect below.
        val isPlayerLoaded = remember(state.value.isLoaded, newPlayerWrapper) {
            state.value.isLoaded
        }

        LaunchedEffect(isPlayerLoaded) {
            if (isPlayerLoaded) {
                logger.debug { "Player for page $page is now ready to attach!" }
            }
        }

        LaunchedEffect(isCurrentPage) {
            if (isCurrentPage) {
                // Runs before autoPlayReady turns true, so no other page is left playing when this
                // one starts.
                shortsPlayerManager.pauseAllExcept(page)
                autoPlayReady = true
            } else {
                autoPlayReady = false
                shortsPlayerManager.pausePage(page)
            }
        }

        // Plays only once the page should play, its view is attached and the player has loaded
        LaunchedEffect(autoPlayReady, wasAdded, hasPlayerWrapper, state.value.isLoaded) {
            logger.trace {
                "Page $page state - shouldPlay: $autoPlayReady, attached: $wasAdded, " +
                    "hasPlayer: $hasPlayerWrapper, loaded: ${state.value.isLoaded}"
            }
            // Example: current, attached and has a player, but isLoaded is false, so nothing
            // happens; when the flow later emits isLoaded true, the effect restarts and playPage
            // runs.
            if (autoPlayReady && wasAdded && hasPlayerWrapper && state.value.isLoaded) {
                shortsPlayerManager.playPage(page)
            } else if (!autoPlayReady && state.value.isPlaying) {
                shortsPlayerManager.pausePage(page)
            }
        }

        LaunchedEffect(state.value.streamEnded) {
            if (state.value.streamEnded) {
                logger.trace { "Stream Ended for page $page, behavior: ${config.endBehavior}" }
                // Clearing the flag first lets it flip back to false, so a later stream end
                // changes the key and fires this effect again.
                shortsPlayerManager.resetStreamEnd(page)
                when (config.endBehavior) {
                    // On page 3 this asks to scroll to page 4 with AUTO_NEXT; whether that page
                    // exists is left to onScrollToPage.
                    EndBehavior.SWIPE -> onScrollToPage(page + 1, ScrollMode.AUTO_NEXT)
                    EndBehavior.PAUSE -> shortsPlayerManager.pausePage(page)
                    EndBehavior.REPEAT -> shortsPlayerManager.playPage(page)
                }
            }
        }

        val latestIsCurrentPage by rememberUpdatedState(isCurrentPage)
        DisposableEffect(page) {
            onDispose {
                logger.trace { "Disposing page $page" }
                // The current page keeps its player on dispose; every other page's player is
                // removed.
                if (!latestIsCurrentPage) {
                    shortsPlayerManager.removePlayer(page)
                }
            }
        }

        Column(
            modifier = Modifier.fillMaxSize(),
            horizontalAlignment = Alignment.CenterHorizontally,
            verticalArrangement = Arrangement.Top,
        ) {
            Box(
                modifier = Modifier
                    .weight(1f)
                    .fillMaxWidth(),
                contentAlignment = Alignment.Center,
            ) {
                PlayerView(
                    container = newPlayerWrapper,
                    onViewAttachmentChanged = { wasAdded = it },
                )
            }
        }
    }
}
