/*
 * Manages one media player per page index of a vertical video feed and publishes each page's
 * playback status as a StateFlow. createPlayerForPage and preloadPages build a PlayerWrapper per
 * page, which owns the player, the FrameLayout it renders into, and a listener that turns player
 * callbacks into PlaybackInfo updates. Callers drive pages through playPage, pausePage, seek and
 * setMute, and read state from getPlaybackInfoFlow. A page's player must reach LOADED and have its
 * view attached before it will play. removePlayer, preloadPages and cleanup release players and
 * drop their state.
 */
package com.ixletor.vstb7.shorts.internal.player

import android.view.ViewGroup
import android.widget.FrameLayout

import com.ixletor.vstb7.error.Error
import com.ixletor.vstb7.player.Player
import com.ixletor.vstb7.player.PlayerBuilder
import com.ixletor.vstb7.player.detachRendererView
import com.ixletor.vstb7.player.model.BufferingState
import com.ixletor.vstb7.player.model.MediaType
import com.ixletor.vstb7.player.model.PlaybackProperties
import com.ixletor.vstb7.player.model.PlaybackState
import com.ixletor.vstb7.player.model.ResizeMode
import com.ixletor.vstb7.player.model.SeekingState
import com.ixletor.vstb7.shorts.internal.PlayerManager
import com.ixletor.vstb7.shorts.internal.model.PlaybackInfo
import com.ixletor.vstb7.shorts.internal.util.CommonUtils
import com.ixletor.vstb7.shorts.model.MicrodramaVideo
import com.ixletor.vstb7.util.applicationContext

import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow

internal class DefaultPlayerManager : PlayerManager {
    internal val logger = CommonUtils.logger
    /**
     * Mute setting shared by every page; applyMute writes it, and each player re-applies it when
     * it reaches LOADED, so newly loaded pages follow the current setting.
     */
    internal var isMuted = false
    /**
     * Keyed by page index; at most one wrapper per page, because createPlayerForPage removes any
     * existing one first.
     */
    private val players = mutableMapOf<Int, PlayerWrapper>()
    private val playbackInfo = mutableMapOf<Int, MutableStateFlow<PlaybackInfo>>()
    /**
     * Last non-zero device volume seen while muting, restored on unmute; shared across pages.
     */
    private var deviceVolume: Float = 0f
    /**
     * The video list last given to preloadPages; the current page's neighbours are built from it.
     */
    private var videos: List<MicrodramaVideo> = emptyList()

    /**
     * Couples one player to its container and page, and tracks whether playback is possible yet.
     */
    private inner class PlayerWrapper(
        val page: Int,
        val player: Player,
        val container: FrameLayout,
        val mediaUrl: String,
    ) {
        /**
         * Both flags must be true before startPlayback calls play.
         */
        private var viewAvailable = false
        private var loaded = false
        private var statusText: String? = null

        private val playerListener =
            object : Player.Listener {
                override fun onPlayerViewAvailable(
                    playerView: FrameLayout,
                ) {
                    logger.trace { "Player view available for page $page" }
                    // Clears any earlier view so the container only ever holds the current player
                    // view.
                    container.removeAllViews()
                    container.addView(
                        playerView,
                        FrameLayout.LayoutParams(
                            FrameLayout.LayoutParams.MATCH_PARENT,
                            FrameLayout.LayoutParams.MATCH_PARENT,
                        ),
                    )
                    setViewAvailable(true)

                    // Set resize mode once the PlayerView is attached
                    this@PlayerWrapper.player.resizeMode = ResizeMode.FILL
                    logger.trace { "Player view attached for $mediaUrl" }
                }

                // Only the time fields change; other PlaybackInfo fields are carried over from the
                // page's current value.
                override fun onProgressUpdate(
                    currentTimeInWindowMs: Long,
                    currentWindowDurationMs: Long,
                ) {
                    val currentState = getPlaybackInfo(page)
                    updatePlaybackInfo(
                        page,
                        currentState.copy(
                            currentPosition = currentTimeInWindowMs,
                            contentDuration = currentWindowDurationMs,
                        ),
                    )
                }

                // Sets isStreamEnded, which stays true until resetStreamEnd clears it.
                override fun onStreamEnded() {
                    val currentState = getPlaybackInfo(page)
                    updatePlaybackInfo(
                        page,
                        currentState.copy(
                            streamEnded = true,
                        ),
                    )
                }

                // Builds the new state in two steps: the playback state sets isLoaded and
                // isPlaying, then the buffering state sets isBuffering on the result.
                override fun onStateChange(
                    playbackState: PlaybackState,
                    bufferingState: BufferingState,
                    seekingState: SeekingState,
                ) {
                    logger.trace { "Page $page playingState $playbackState bufferingstate $bufferingState" }
                    val currentState = getPlaybackInfo(page)
                    val updatedState =
                        when (playbackState) {
                            PlaybackState.LOADING -> {
                                setLoaded(false)
                                currentState.copy(isLoaded = false, isPlaying = false)
                            }
                            // Mute is applied here because volume can only be set once the player
                            // has loaded.
                            PlaybackState.LOADED -> {
                                setLoaded(true)
                                currentState
                                    .copy(isLoaded = true, isPlaying = false)
                                    .also {
                                        if (isMuted) {
                                            applyMute(page, true)
                                        }
                                    }
                            }
                            PlaybackState.STARTED -> {
                                currentState.copy(isPlaying = true)
                            }
                            PlaybackState.PAUSED -> {
                                currentState.copy(isPlaying = false)
                            }
                            PlaybackState.IDLE -> {
                                currentState.copy(isPlaying = false)
                            }
                            PlaybackState.STOPPING -> {
                                currentState.copy(isPlaying = false)
                            }
                            else -> currentState
                        }
                    updatePlaybackInfo(
                        page,
                        when (bufferingState) {
                            BufferingState.ACTIVE -> updatedState.copy(isBuffering = true)
                            BufferingState.INACTIVE -> updatedState.copy(isBuffering = false)
                        },
                    )
                }

                // Keeps the error in the page's state and marks it not playing.
                override fun onError(error: Error) {
                    val currentState = getPlaybackInfo(page)
                    updatePlaybackInfo(page, currentState.copy(isPlaying = false, error = error))
                    logger.error {
                        "Player error on page $page: ${error.errorMessage}"
                    }
                }
            }

        /**
         * The listener is registered before createPlayerForPage calls load, so no state change
         * from loading is missed.
         */
        init {
            player.addListener(playerListener)

            // Set resize mode where we configure the PlayerView to fill the container
            player.resizeMode = ResizeMode.FILL
        }

        /**
         * Does nothing but warn until both onPlayerViewAvailable and a LOADED state have occurred.
         */
        fun startPlayback() {
            if (viewAvailable && loaded) {
                logger.trace { "Playing page $page" }
                player.play()
            } else {
                logger.warn { "Cannot play - view not attached or not loaded" }
            }
        }

        /**
         * Pausing is skipped for a player that has not loaded.
         */
        fun pausePlayback() {
            if (loaded) {
                logger.trace { "Pausing page $page" }
                player.pause()
            }
        }

        fun seekTo(position: Long) {
            player.seek(position)
        }

        fun setViewAvailable(available: Boolean) {
            viewAvailable = available
        }

        fun setLoaded(isLoaded: Boolean) {
            loaded = isLoaded
        }

        /**
         * Muting saves the device volume first, e.g. 0.8 is kept and the player goes to 0;
         * unmuting restores 0.8. The page argument is not read.
         */
        fun applyMute(
            page: Int,
            mute: Boolean,
        ) {
            if (mute) {
                val currentVolume = player.audioVolume
                if (currentVolume > 0) {
                    deviceVolume = currentVolume
                }
                player.audioVolume = 0f
                isMuted = true
            } else {
                // With no volume saved, unmute falls back to half volume.
                if (deviceVolume == 0f) {
                    deviceVolume = 0.5f
                }
                player.audioVolume = deviceVolume
                isMuted = false
            }
        }

        /**
         * Any exception stops the remaining steps and is only logged.
         */
        fun release() {
            try {
                player.stop()
                player.detachRendererView(container)
                player.removeListener(playerListener)
                container.removeAllViews()

                viewAvailable = false
                loaded = false
                statusText = null

                clearStateFlows(page)
            } catch (e: Exception) {
                logger.error { "Error releasing player: ${e.message}" }
            }
        }
    }

    /**
     * Returns the container the caller attaches to its layout; the player view is added into it
     * later, when the player reports its view.
     */
    override fun createPlayerForPage(
        page: Int,
        video: MicrodramaVideo,
        isCurrentPage: Boolean,
    ): FrameLayout {
        val existingFlow = playbackInfo[page]
        // Recreating a page releases the old player first, so one page never has two players.
        if (players.containsKey(page)) {
            removePlayer(page)
        }

        logger.trace { "Creating player for page $page: ${video.mediaUrl}" }

        val container =
            FrameLayout(applicationContext).apply {
                layoutParams =
                    ViewGroup.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.MATCH_PARENT,
                    )
            }

        // HLS with looping on stream end; autoPlayOnLoad is off, so a loaded player waits for
        // playPage.
        val player =
            PlayerBuilder()
                .mediaURL(video.mediaUrl)
                .mediaType(MediaType.HLS)
                .repeatPlaybackOnStreamEnd(true)
                .playbackProperties(
                    PlaybackProperties
                        .Builder()
                        .preferredInitialBufferDurationMs(2500)
                        .autoPlayOnLoad(false)
                        .build(),
                ).build(applicationContext)

        val wrapper = PlayerWrapper(page, player, container, video.mediaUrl)

        players[page] = wrapper
        // Each new player starts from a default PlaybackInfo value.
        playbackInfo[page] = (existingFlow ?: MutableStateFlow(PlaybackInfo())).apply { value = PlaybackInfo() }

        player.load()

        // Only the current page triggers neighbour creation; neighbours are built with false, so
        // it never recurses further.
        if (isCurrentPage) {
            preloadAdjacentPages(page)
        }

        return container
    }

    /**
     * isPlaying is set even if startPlayback declines; onStateChange later overwrites it with what
     * the player reports.
     */
    override fun playPage(page: Int) {
        players[page]?.startPlayback()
        val currentState = getPlaybackInfoFlow(page).value
        updatePlaybackInfo(page, currentState.copy(isPlaying = true))
    }

    override fun pausePage(page: Int) {
        players[page]?.pausePlayback()
        val currentState = getPlaybackInfoFlow(page).value
        updatePlaybackInfo(page, currentState.copy(isPlaying = false))
    }

    /**
     * Other pages are also rewound to 0, so returning to one starts from the beginning; the seek
     * runs even when the pause is skipped.
     */
    override fun pauseAllExcept(currentPage: Int) {
        players.forEach { (page, wrapper) ->
            if (page != currentPage) {
                wrapper.pausePlayback()
                wrapper.seekTo(0)
            }
        }
    }

    /**
     * State is dropped even if release hit an error.
     */
    override fun removePlayer(page: Int) {
        players[page]?.release()
        removeStatesForPlayer(page)
    }

    /**
     * Players outside the wanted set are released first. Order is next page, then previous, then
     * the rest; with currentPage 5 and pages {4,5,6} creation runs 6, 4, 5, so the current page
     * finds its neighbours already present.
     */
    override fun preloadPages(
        pages: Set<Int>,
        videos: List<MicrodramaVideo>,
        currentPage: Int,
    ) {
        this.videos = videos
        val playersToRemove = players.keys.filter { it !in pages }
        playersToRemove.forEach { removePlayer(it) }

        val sortedPages =
            pages.sortedBy { page ->
                when (page) {
                    currentPage + 1 -> 0
                    currentPage - 1 -> 1
                    else -> 2
                }
            }

        sortedPages.forEach { page ->
            if (page in videos.indices && !hasPlayerForPage(page)) {
                createPlayerForPage(page, videos[page], page == currentPage)
            }
        }
    }

    override fun hasPlayerForPage(page: Int): Boolean = players.containsKey(page)

    /**
     * Creates a default flow on demand, so a page can be observed before its player exists.
     */
    override fun getPlaybackInfoFlow(page: Int): StateFlow<PlaybackInfo> =
        playbackInfo.getOrPut(page) {
            MutableStateFlow(PlaybackInfo())
        }

    override fun seek(
        page: Int,
        position: Long,
    ) {
        players[page]?.seekTo(position)
    }

    override fun setMute(
        page: Int,
        mute: Boolean,
    ) {
        players.values.forEach { it.applyMute(it.page, mute) }
    }

    /**
     * Clears only the stream-ended flag; the rest of the state is unchanged.
     */
    override fun resetStreamEnd(page: Int) {
        val currentState = playbackInfo.getOrPut(page) { MutableStateFlow(PlaybackInfo()) }
        currentState.value = currentState.value.copy(streamEnded = false)
    }

    /**
     * Copies the keys because removePlayer mutates the map during iteration.
     */
    override fun cleanup() {
        players.keys.toList().forEach { removePlayer(it) }
    }

    /**
     * Decides from the stored isPlaying flag, not by querying the player, and returns the new
     * playing state.
     */
    override fun togglePlayPause(page: Int): Boolean {
        val currentInfo = getPlaybackInfo(page)
        return if (currentInfo.isPlaying) {
            pausePage(page)
            false
        } else {
            playPage(page)
            true
        }
    }

    /**
     * Creates players for page plus and minus one with their own videos, skipping indices outside
     * the video list and pages that already have one.
     */
    private fun preloadAdjacentPages(
        currentPage: Int,
    ) {
        val nextPage = currentPage + 1
        val previousPage = currentPage - 1

        if (nextPage in videos.indices && !hasPlayerForPage(nextPage)) {
            createPlayerForPage(nextPage, videos[nextPage], false)
        }

        if (previousPage in videos.indices && !hasPlayerForPage(previousPage)) {
            createPlayerForPage(previousPage, videos[previousPage], false)
        }
    }

    private fun clearStateFlows(page: Int) {
        playbackInfo[page]?.value = PlaybackInfo()
    }

    /**
     * Resets the flow's value before removing it, so collectors of that flow see a default state.
     */
    private fun removeStatesForPlayer(page: Int) {
        clearStateFlows(page)
        players.remove(page)
        playbackInfo.remove(page)
        playbackInfo[page]?.value = PlaybackInfo()
    }

    /**
     * Replaces the whole value, creating the page's flow if missing.
     */
    internal fun updatePlaybackInfo(
        page: Int,
        newInfo: PlaybackInfo,
    ) {
        playbackInfo.getOrPut(page) { MutableStateFlow(PlaybackInfo()) }.value = newInfo
    }

    /**
     * Returns a default PlaybackInfo for unknown pages without adding a flow, unlike
     * getPlaybackInfoFlow.
     */
    internal fun getPlaybackInfo(page: Int): PlaybackInfo = playbackInfo[page]?.value ?: PlaybackInfo()
}
