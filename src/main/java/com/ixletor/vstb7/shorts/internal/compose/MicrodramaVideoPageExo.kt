/*
 * Renders one full-screen page of a vertical microdrama feed. Every page except the last shows an
 * ExoPlayer-backed video with an overlay and a bottom bar; the last page shows a non-video page
 * that asks for entitlement or suggests other titles. A remembered Player.Listener turns player
 * events into Compose state (buffering, paused, resumed, error) and into PlaybackState callbacks
 * whose PlaybackStats are in whole seconds, while adding up wall-clock watched time. The listener
 * is attached when a non-null player arrives and removed on dispose, which also reports ENDED if
 * any time was watched. A one-second polling effect feeds currentProgress to the bottom bar, and
 * overlay mute and retry actions write back to the player.
 */
package com.ixletor.vstb7.shorts.internal.compose

import android.view.ViewGroup
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import androidx.compose.ui.viewinterop.AndroidView
import androidx.compose.ui.zIndex
import androidx.media3.common.C
import androidx.media3.common.PlaybackException
import androidx.media3.common.Player
import androidx.media3.exoplayer.ExoPlayer
import androidx.media3.ui.AspectRatioFrameLayout
import androidx.media3.ui.PlayerView
import com.ixletor.vstb7.player.internal.exo.error.convertExceptionToError
import com.ixletor.vstb7.shorts.logger
import com.ixletor.vstb7.shorts.internal.VideoOverlay
import com.ixletor.vstb7.shorts.internal.compose.atoms.BottomGradientOverlay
import com.ixletor.vstb7.shorts.internal.compose.components.BottomBar
import com.ixletor.vstb7.shorts.internal.compose.viewModel.OverlayViewModel
import com.ixletor.vstb7.shorts.internal.model.ImageMetadata
import com.ixletor.vstb7.shorts.internal.model.ImageProvider
import com.ixletor.vstb7.shorts.internal.theme.Color
import com.ixletor.vstb7.shorts.model.Action
import com.ixletor.vstb7.shorts.model.MicrodramaCallbacks
import com.ixletor.vstb7.shorts.model.MicrodramaConfig
import com.ixletor.vstb7.shorts.model.MicrodramaContentData
import com.ixletor.vstb7.shorts.model.MicrodramaMetadata
import com.ixletor.vstb7.shorts.model.MicrodramaUserStatus
import com.ixletor.vstb7.shorts.model.PlaybackState
import com.ixletor.vstb7.shorts.model.PlaybackStats
import com.ixletor.vstb7.util.getApplicationContext
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

/**
 * MicrodramaVideoPageExo is a composable function responsible for rendering
 * and managing the playback of an Exo-based video page within a sequence
 * of video content pages. It handles playback, overlay UI rendering, progress
 * tracking, user interaction callbacks, and error management.
 *
 * @param pageIndex The index of the current video page in the list.
 * @param totalPages Total number of pages in the video sequence.
 * @param player Exoplayer instance for video playback. Null if playback is not applicable for this page.
 * @param onPlayPauseClick Callback to toggle play/pause state of the video.
 * @param onVideoComplete Callback invoked when the video completes playback.
 * @param alpha Alpha applied to the whole page.
 * @param videoOverlay OverlayProvider responsible for rendering the video's UI overlay.
 * @param data Content data holding the videos, metadata and user status.
 * @param config Configuration object for playback and overlay behavior.
 * @param callbacks API for handling playback-related user interactions and errors.
 * @param viewModel Viewmodel managing the state of the video overlay.
 * @param onEpisodeSelected Callback invoked when an episode is selected.
 */
@Composable
internal fun MicrodramaVideoPageExo(
    pageIndex: Int,
    totalPages: Int,
    player: ExoPlayer?,
    onPlayPauseClick: () -> Unit,
    onVideoComplete: () -> Unit,
    alpha: Float = 1f,
    videoOverlay: VideoOverlay,
    data: MicrodramaContentData,
    config: MicrodramaConfig,
    callbacks: MicrodramaCallbacks,
    viewModel: OverlayViewModel,
    onEpisodeSelected: (Int) -> Unit,
) {
    // Mirrors the last isPlaying value delivered to onIsPlayingChanged.
    var playerIsActuallyPlaying by remember { mutableStateOf(false) }
    // True only while the player reports STATE_BUFFERING; it forces the overlay visible through
    // showOverlay.
    var playerBuffering by remember { mutableStateOf(false) }
    // Set by the first PLAYING report or by an error, and never set back to false in this
    // function; while it is false the overlay stays shown.
    var hasStartedPlayingOrFailed by remember { mutableStateOf(false) }
    // Players that currently hold the listener, so the same listener is never added twice and
    // onDispose removes only what was added.
    val attachedPlayers = remember { mutableSetOf<ExoPlayer>() }
    // Main-thread scope used to set player volume; SupervisorJob keeps one failed launch from
    // cancelling the others.
    val adaptedPlayerScope = CoroutineScope(SupervisorJob() + Dispatchers.Main)
    // Player the listener is bound to, which is set only when the listener attaches; listener
    // callbacks, the progress poll and the bottom bar read this rather than the player parameter.
    var exoPlayer by remember { mutableStateOf<ExoPlayer?>(null) }
    // Last sampled playback position in milliseconds, shown by the bottom bar and used as the stop
    // time in the dispose report.
    var currentProgress by remember { mutableStateOf(0F) }
    // Set when a pause is requested in READY or BUFFERING and cleared when playback starts again.
    var isPlaybackPaused by remember { mutableStateOf(false) }
    // Raised when playing resumes after a pause and consumed once by the overlay's resume lambda.
    var isPlaybackResumed by remember { mutableStateOf(false) }
    // False only on the final recommendation page.
    var showBottomBar by remember { mutableStateOf(true) }
    var isErrorPlaying by remember { mutableStateOf(false) }
    // Error code as text for the overlay; an empty string means there is no error to show.
    var errorCode by remember { mutableStateOf("") }
    // False only on the entitlement page, where it also draws the grey strip at the bottom.
    var showPreviewPlayer by remember { mutableStateOf(true) }

    // Restarts whenever exoPlayer changes and loops while it is non-null, sampling the position
    // once a second and only while playing, so a paused video keeps its last value; for example, a
    // position of 12,345 ms gives 12345f.
    LaunchedEffect(exoPlayer) {
        while (exoPlayer != null) {
            if (exoPlayer != null && exoPlayer?.isPlaying == true) {
                currentProgress = exoPlayer?.currentPosition?.toFloat() ?: 0F
            }
            delay(1000)
        }
    }

    // The listener and the dispose report outlive this composition, so they read the newest
    // callbacks through this state rather than the ones given when they were created.
    val currentCallbacks by rememberUpdatedState(callbacks)

    // Remembered so that the very instance added to a player is the one removed in onDispose.
    val listener = remember {
        object : Player.Listener {
            /**
             * Epoch seconds taken when the listener is first created, not when playback starts;
             * for example, 1,234,567 ms gives 1234.
             */
            var playbackStartTime = System.currentTimeMillis() / 1000
            /**
             * Wall-clock start of the current playing stretch; null whenever no stretch is open.
             */
            private var lastPlaybackStartTimeMs: Long? = null
            /**
             * Sum of all closed playing stretches in milliseconds, reported in seconds with
             * integer division, so 2,999 ms reports as 2.
             */
            var watchedDurationMs = 0L

            /**
             * On true it flags a resume, reports PLAYING and opens a stretch; on false it closes
             * any open stretch. A stretch opens only when exoPlayer is already bound.
             */
            override fun onIsPlayingChanged(isPlaying: Boolean) {
                val currentTime = System.currentTimeMillis()
                if (isPlaying) {
                    // Video is playing
                    if (isPlaybackPaused) {
                        isPlaybackResumed = true // Mark as resumed if it was paused earlier
                    }
                    isPlaybackPaused = false

                    exoPlayer?.let { player ->
                        hasStartedPlayingOrFailed = true
                        // Duration and stop position are converted from milliseconds to seconds by
                        // integer division; the video is taken by pageIndex from data.videos.
                        currentCallbacks.onPlaybackStateChange?.invoke(
                            PlaybackState.PLAYING,
                            PlaybackStats(
                                contentDurationSec = (player.contentDuration).div(MILLIS_IN_SECOND),
                                watchedDurationSec = (watchedDurationMs).div(MILLIS_IN_SECOND),
                                playbackStartedTimeSec = playbackStartTime,
                                currentPositionSec = (player.contentPosition).div(MILLIS_IN_SECOND),
                            ),
                            data.videos[pageIndex],
                        )

                        // Start tracking playback duration
                        if (lastPlaybackStartTimeMs == null) {
                            // The null check keeps a repeated true callback from moving the start
                            // of an open stretch.
                            lastPlaybackStartTimeMs = currentTime
                        }
                    }
                } else {
                    // Video is paused
                    lastPlaybackStartTimeMs?.let {
                        // Example: a stretch opened at 10,000 and closed at 25,500 adds 15,500 ms.
                        watchedDurationMs += (currentTime - it)
                        lastPlaybackStartTimeMs = null
                    }
                }
                playerIsActuallyPlaying = isPlaying
            }

            /**
             * Only pause requests matter, and only in READY or BUFFERING, so a pause in IDLE or
             * ENDED neither sets the paused flag nor reports PAUSED; an open stretch is closed
             * before PAUSED is reported.
             */
            override fun onPlayWhenReadyChanged(playWhenReady: Boolean, reason: Int) {
                if (!playWhenReady) {
                    // Player is paused
                    exoPlayer?.let { player ->
                        if (player.playbackState == Player.STATE_READY || player.playbackState == Player.STATE_BUFFERING) {
                            isPlaybackPaused = true
                            lastPlaybackStartTimeMs?.let {
                                watchedDurationMs += (System.currentTimeMillis() - it)
                                lastPlaybackStartTimeMs = null
                            }
                            currentCallbacks.onPlaybackStateChange?.invoke(
                                PlaybackState.PAUSED,
                                PlaybackStats(
                                    contentDurationSec = durationSec(player.contentDuration),
                                    watchedDurationSec = (watchedDurationMs).div(MILLIS_IN_SECOND),
                                    playbackStartedTimeSec = playbackStartTime,
                                    currentPositionSec = (player.contentPosition).div(MILLIS_IN_SECOND),
                                ),
                                data.videos[pageIndex],
                            )
                        }
                    }
                }
            }

            override fun onPlaybackStateChanged(playbackState: Int) {
                // Cleared by any state other than BUFFERING, including READY and ENDED.
                playerBuffering = playbackState == Player.STATE_BUFFERING

                // Both ENDED and IDLE close an open stretch so that time is not lost, but only
                // ENDED calls onVideoComplete, which lets the caller move to the next page.
                if (playbackState == Player.STATE_ENDED || playbackState == Player.STATE_IDLE) {
                    // Playback ended, stop tracking
                    val endTimeMs = System.currentTimeMillis()
                    lastPlaybackStartTimeMs?.let {
                        watchedDurationMs += (endTimeMs - it)
                        lastPlaybackStartTimeMs = null
                    }
                    if (playbackState == Player.STATE_ENDED) {
                        onVideoComplete.invoke()
                    }
                }

                // Reports BUFFERING every time the player enters that state, including rebuffering
                // in the middle of playback.
                if (playbackState == Player.STATE_BUFFERING) {
                    // Player is buffering
                    exoPlayer?.let { player ->
                        currentCallbacks.onPlaybackStateChange?.invoke(
                            PlaybackState.BUFFERING,
                            PlaybackStats(
                                contentDurationSec = durationSec(player.contentDuration),
                                watchedDurationSec = (watchedDurationMs).div(MILLIS_IN_SECOND),
                                playbackStartedTimeSec = playbackStartTime,
                                currentPositionSec = (player.contentPosition).div(MILLIS_IN_SECOND),
                            ),
                            data.videos[pageIndex],
                        )
                    }
                }
            }

            /**
             * Sets both flags so the overlay shows the error, converts the exception, calls
             * onError first and then reports ERROR with the current stats.
             */
            override fun onPlayerError(error: PlaybackException) {
                isErrorPlaying = true
                hasStartedPlayingOrFailed = true
                val microError = convertExceptionToError(error, getApplicationContext(), false)
                errorCode = microError.errorCode.toString()
                currentCallbacks.onError?.invoke(microError, data.videos[pageIndex])
                exoPlayer?.let { player ->
                    currentCallbacks.onPlaybackStateChange?.invoke(
                        PlaybackState.ERROR,
                        PlaybackStats(
                            contentDurationSec = durationSec(player.contentDuration),
                            watchedDurationSec = (watchedDurationMs).div(MILLIS_IN_SECOND),
                            playbackStartedTimeSec = playbackStartTime,
                            currentPositionSec = (player.contentPosition).div(MILLIS_IN_SECOND),
                        ),
                        data.videos[pageIndex],
                    )
                }
            }
        }
    }

    // Attach the listener only once per player
    LaunchedEffect(player) {
        // Runs when the player parameter changes; a null player leaves exoPlayer and the listener
        // as they were. Setting exoPlayer here also starts the progress poll.
        if (player != null && !attachedPlayers.contains(player)) {
            exoPlayer = player
            player.addListener(listener)
            attachedPlayers.add(player)
        }
    }

    // onDispose runs when the player parameter changes or the page leaves composition, and it
    // always acts on the player captured for that key.
    DisposableEffect(player) {
        onDispose {
            if (player != null && attachedPlayers.contains(player)) {
                listener.onIsPlayingChanged(false)
                player.removeListener(listener)
                attachedPlayers.remove(player) // Remove from tracked players

                logger.debug { "DisposableEffect $pageIndex " }
                // Pages that never played send no ENDED report; the stop time comes from the last
                // one-second sample, not from the player.
                if (listener.watchedDurationMs != 0L) {
                    currentCallbacks.onPlaybackStateChange?.invoke(
                        PlaybackState.ENDED,
                        PlaybackStats(
                            contentDurationSec = durationSec(player.contentDuration),
                            watchedDurationSec = (listener.watchedDurationMs).div(MILLIS_IN_SECOND),
                            playbackStartedTimeSec = listener.playbackStartTime,
                            currentPositionSec = (currentProgress.toLong()).div(MILLIS_IN_SECOND),
                        ),
                        data.videos[pageIndex],
                    )
                }
            }
        }
    }
    // Holds the PlayerView that AndroidView created, captured in its update block.
    val playerView = remember { mutableStateOf<PlayerView?>(null) }

    LaunchedEffect(player) {
        // Binds the player to the view whenever the player changes; if the view has not been
        // captured yet, nothing is bound here.
        playerView.value?.player = player
    }

    // Full screen player
    Box(
        modifier = Modifier
            .fillMaxSize()
            .alpha(alpha)
    ) {
        // Delegated from the view model's State, so a change to the overlay state recomposes this
        // Box.
        val overlayState by viewModel.overlayState

        // Remembered once; mute updates the view model and then sets the volume to 0 or 1 on the
        // main thread.
        val overlayUiStateCallbacks = remember {
            object : OverlayUiStateCallbacks {
                override fun onFavoriteChanged(newValue: Boolean) {
                    viewModel.updateFavorite(newValue)
                }

                override fun onMuteChanged(newValue: Boolean) {
                    viewModel.updateMuted(newValue)
                    exoPlayer?.apply {
                        adaptedPlayerScope.launch {
                            volume = if (newValue) 0f else 1f
                        }
                    }
                }
            }
        }

        // Layers are ordered by zIndex: video 0, gradient 1, overlay 1.5, bottom bar 2 and grey
        // strip 3. The 100 dp bottom padding leaves room for the bar.
        Box(
            modifier = Modifier
                .fillMaxSize()
                .padding(bottom = 100.dp)
                .zIndex(0f)
        ) {
            logger.debug { "pageIndex:$pageIndex  totalPages:$totalPages videos.size:${data.videos.size} " }
            // Only the last index is non-video; with totalPages = 5, indexes 0 to 3 show video and
            // 4 shows the non-video page.
            if (pageIndex + 1 != totalPages) {

                // The factory builds the view once, and update stores the reference so the player
                // can be bound to it later.
                AndroidView(
                    factory = {
                        /** Create player view */
                        val playerView = PlayerView(it)
                        playerView.apply {
                            setKeepScreenOn(true)
                            useController = false
                            // The built-in spinner is turned off because buffering is shown
                            // through showOverlay instead.
                            setShowBuffering(PlayerView.SHOW_BUFFERING_NEVER)
                            // Height fills the box and width follows the video's aspect ratio.
                            resizeMode = AspectRatioFrameLayout.RESIZE_MODE_FIXED_HEIGHT
                            layoutParams = ViewGroup.LayoutParams(
                                ViewGroup.LayoutParams.MATCH_PARENT,
                                ViewGroup.LayoutParams.MATCH_PARENT
                            )
                        }
                    },
                    modifier = Modifier.fillMaxSize(),
                    update = {
                        playerView.value = it
                    }
                )
                showBottomBar = true
                showPreviewPlayer = true
            } else {
                // When videos holds at least totalPages entries, the last page asks for
                // entitlement; otherwise it recommends other titles. For example, with totalPages
                // = 5, five videos give the entitlement page and four give the recommendation
                // page.
                if (data.videos.size >= totalPages) {
                    NonVideoPage(
                        data,
                        {
                            callbacks.onBackButtonPressed?.invoke()
                        },
                        {
                            callbacks.onRequireEntitlement?.invoke(Action.EXPLORE_PLANS)
                        },
                        Modifier,
                        "You need to subscribe to any microdrama access to unlock all episodes.",
                        "EXPLORE OPTIONS",
                    )
                    showBottomBar = true
                    showPreviewPlayer = false
                } else {
                    NonVideoPage(
                        data,
                        null,
                        {
                            callbacks.onShowRecommendation?.invoke(Action.EXPLORE_MORE)
                        },
                        Modifier,
                        "Explore more big stories, big emotions in Micro.",
                        "CHECK OTHER TITLES",
                    )
                    // showPreviewPlayer is left unchanged in this branch, so it keeps its earlier
                    // value, which starts as true.
                    showBottomBar = false
                }
            }
        }

        // Drawn above every other layer across the bottom 90 dp.
        if (!showPreviewPlayer) {
            /** grey screen for the bottom of main content.*/
            Box(
                modifier = Modifier
                    .fillMaxWidth()
                    .height(90.dp)
                    .background(Color.background_1.copy(alpha = 0.8f))
                    .zIndex(3f)
                    .align(Alignment.BottomCenter)
            )
        }

        // Raised 80 dp so that it sits behind the bottom bar area.
        BottomGradientOverlay(
            modifier = Modifier
                .align(Alignment.BottomCenter)
                .padding(bottom = 80.dp)
                .zIndex(1f),
            height = 320.dp,
        )

        if (pageIndex + 1 != totalPages) {
            Box(
                modifier = Modifier
                    .fillMaxSize()
                    .padding(bottom = 100.dp)
                    .zIndex(1.5f)
            ) {
                // Reapplies the mute state to the volume on every recomposition of this Box,
                // keeping the player in step with the view model.
                exoPlayer?.let {
                    adaptedPlayerScope.launch { it.volume = if (overlayState.value.isMuted) 0f else 1f }
                }

                // Receives the episode number counted from 1; the resume lambda runs the given
                // logic only when a resume is pending and always clears the flag afterwards.
                videoOverlay.CreateOverlay(
                    pageIndex + 1,
                    data.metadata,
                    data.userStatus,
                    config,
                    isPlaybackPaused,
                    { logic -> if (isPlaybackResumed) logic(); isPlaybackResumed = false },
                    { onPlayPauseClick() },
                    callbacks,
                    overlayState.value,
                    overlayUiStateCallbacks,
                    !hasStartedPlayingOrFailed || playerBuffering,
                    isErrorPlaying,
                    {
                        // Reset playback state and UI related to error
                        exoPlayer?.apply {
                            // Retry rewinds to the start, prepares the player again and asks it to
                            // play, then clears the error state. hasStartedPlayingOrFailed
                            // stays true.
                            seekTo(0L) // Reset position to the start
                            prepare()
                            playWhenReady = true
                        }
                        isErrorPlaying = false // Reset error flag
                        errorCode = "" // Clear error code
                    },
                    errorCode,
                )
            }
        }

        if (showBottomBar) {
            // Duration is passed as raw milliseconds in text form, or "0" when no player is bound.
            BottomBar(
                (exoPlayer?.contentDuration ?: "0").toString(),
                totalEpisodes = data.metadata.totalEpisodes,
                currentEpisode = pageIndex + 1,
                sliderValue = currentProgress,
                modifier = Modifier
                    .align(Alignment.BottomCenter)
                    .fillMaxWidth()
                    .padding(horizontal = 16.dp)
                    .zIndex(2f),
                playerManager = null,
                pageIndex = pageIndex,
                data = data,
                player = exoPlayer,
                callbacks = callbacks,
                onEpisodeSelected = onEpisodeSelected,
                overlayUiState = overlayState.value,
                overlayUiStateCallbacks = overlayUiStateCallbacks,
                enabled = showPreviewPlayer,
            )
        }
    }

}

/**
 * Previews the first page of five with a null player and no videos, so no listener is attached and
 * data.videos is never indexed.
 */
@Preview
@Composable
internal fun MicrodramaVideoPageExoPreview() {
    val videoOverlay = MicrodramaOverlay()
    val microdramaMetadata = MicrodramaMetadata(
        id = "1",
        title = "",
        description = "This is a sample non-video content description.",
        totalEpisodes = 5,
        imageMetadata = ImageMetadata(
            cover = "",
            background = "",
            imageProvider = ImageProvider.QUICKPLAY
        ),
    )
    val microdramaUserStatus = MicrodramaUserStatus(isFavorite = false)
    val microdramaContentData = MicrodramaContentData(
        videos = emptyList(),
        metadata = microdramaMetadata,
        userStatus = microdramaUserStatus
    )
    val microdramaConfig = MicrodramaConfig()
    val microdramaCallbacks = MicrodramaCallbacks()
    val overlayViewModel = OverlayViewModel(true)
    MicrodramaVideoPageExo(
        pageIndex = 0,
        totalPages = 5,
        null,
        {},
        {},
        1f,
        videoOverlay,
        microdramaContentData,
        microdramaConfig,
        microdramaCallbacks,
        overlayViewModel,
        {},
    )
}

/**
 * Divisor that turns milliseconds into seconds; with a Long dividend the division is integer
 * division and truncates.
 */
const val MILLIS_IN_SECOND = 1000

/** The duration in seconds; an unset duration (not known yet, or no media) counts as 0. */
private fun durationSec(durationMs: Long): Long = if (durationMs == C.TIME_UNSET) 0L else durationMs / MILLIS_IN_SECOND
