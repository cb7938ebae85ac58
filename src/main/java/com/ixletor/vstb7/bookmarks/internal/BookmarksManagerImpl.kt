/*
 * Saves and deletes playback bookmarks for one asset while a composable player plays, both on a
 * fixed heartbeat and when the playback state changes. Construction picks the bookmarks service,
 * then starts the heartbeat on a background looper thread and registers state-change steps and a
 * stream-end listener on the player. Each save reads the current window position and launches a
 * put or a delete on an IO coroutine scope. Once the position reaches the delete-threshold
 * fraction of the window, the bookmark is deleted once and the next episode, if configured, is
 * bookmarked at zero. The heartbeat thread is started on STARTED and quit on PAUSED, IDLE,
 * STOPPING or stream end, and CSAI ads, promos and live content are never bookmarked.
 */
package com.ixletor.vstb7.bookmarks.internal

import android.os.Handler
import android.os.HandlerThread
import android.os.Looper
import android.os.Message
import android.os.Process
import androidx.media3.common.C
import com.ixletor.vstb7.bookmarks.BookmarksFactory
import com.ixletor.vstb7.bookmarks.BookmarksManager
import com.ixletor.vstb7.bookmarks.BookmarksService
import com.ixletor.vstb7.bookmarks.model.Mode
import com.ixletor.vstb7.http.isRunningHTTPClientUnitTests
import com.ixletor.vstb7.platform.PlatformAuthorizer
import com.ixletor.vstb7.player.ComposablePlayer
import com.ixletor.vstb7.player.Player
import com.ixletor.vstb7.player.ad.AdComposedPlayer
import com.ixletor.vstb7.player.ad.AdInsertionType
import com.ixletor.vstb7.player.model.PlaybackState
import com.ixletor.vstb7.player.model.PlayerContext
import kotlin.properties.Delegates
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.CoroutineStart
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch

/**
 * When customBookmarkService is null, platformAuthorizer must be non-null, or the service creation
 * in init throws NullPointerException.
 */
internal class BookmarksManagerImpl internal constructor(
    override val player: ComposablePlayer,
    override val bookmarksConfiguration: BookmarksManager.BookmarksConfiguration,
    platformAuthorizer: PlatformAuthorizer? = null,
    customBookmarkService: BookmarksService? = null,
) : BookmarksManager {
    /**
     * Assigned once in init, before anything reads it; the state-change path, stream-end listener
     * and heartbeat handler all send requests through it.
     */
    private var bookmarksService: BookmarksService

    /**
     * Present only between startBookmarkHeartbeatSync and stopBookmarkHeartbeatSync; a fresh
     * thread is created on every start.
     */
    private var bookmarkHeartbeatSyncHandlerThread: HandlerThread? = null
    private var bookmarkHeartbeatSyncHandler: BookmarkHeartbeatSyncHandler? = null
    /**
     * Written from player callbacks, state-change steps and the heartbeat start/stop, so it is
     * volatile to make each write visible to the other threads; it keeps start and stop from
     * running twice.
     */
    @Volatile
    private var isBookmarkHeartbeatSyncStarted: Boolean = false
    /**
     * SupervisorJob keeps one failing put or delete from cancelling the others; all requests run
     * on Dispatchers.IO.
     */
    private val coroutineScope = CoroutineScope(SupervisorJob() + Dispatchers.IO)
    /**
     * Set on PAUSED and cleared on the next STARTED, so only a resume after a pause saves; a first
     * STARTED does not.
     */
    private var isPlaybackPaused: Boolean = false
    private var isPlaybackStateChanged = false
    /**
     * Overwritten from the configuration in configureBookmarks before any heartbeat starts.
     */
    private var bookmarkSyncIntervalMs = DEFAULT_BOOKMARK_SYNC_INTERVAL_MS
    /**
     * Shared by the state-change path and the heartbeat: true once a delete was launched, false
     * again only after a later put returns. Example with threshold 0.9 and duration 100000: at
     * 95000 one delete runs and later calls skip; after seeking back to 50000 a put resets it, so
     * reaching 90000 again deletes again.
     */
    private var isThresholdReached = false
    /**
     * Each assignment records whether the state differs from the previous one; starting at IDLE
     * means a first IDLE report counts as unchanged (IDLE→IDLE false, IDLE→STARTED true).
     */
    private var playbackStateChangeObserver by Delegates.observable(PlaybackState.IDLE) { _, old, new ->
        isPlaybackStateChanged = old != new
    }

    /**
     * On stream end the bookmark is saved or deleted once, then the heartbeat is stopped.
     */
    private val internalPlayerListener = object : Player.Listener {
        override fun onStreamEnded() {
            logger.trace { "Stopping Bookmark heartbeat on playback ended" }
            // The position is read right away on this thread; only the request runs asynchronously.
            coroutineScope.launch(start = CoroutineStart.UNDISPATCHED) {
                handleStateChange(
                    player,
                    bookmarksConfiguration.assetID,
                    bookmarksService,
                    bookmarksConfiguration.bookmarkDeleteThreshold,
                    bookmarksConfiguration.seasonId,
                    bookmarksConfiguration.episodeId,
                    bookmarksConfiguration.seasonNumber,
                    bookmarksConfiguration.episodeNumber,
                    bookmarksConfiguration.musicId,
                    bookmarksConfiguration.mode
                )
            }
            if (isBookmarkHeartbeatSyncStarted) {
                stopBookmarkHeartbeatSync()
            }
        }
    }

    /**
     * The service must be set before configureBookmarks, because starting the heartbeat hands it
     * to the handler.
     */
    init {
        // A supplied service takes precedence over one built from the configured endpoint.
        bookmarksService = customBookmarkService ?: BookmarksFactory.createBookmarksService(
            bookmarksEndPointURL = bookmarksConfiguration.bookmarksEndPointURL,
            platformAuthorizer = platformAuthorizer!!
        )
        configureBookmarks()
        player.addListener(internalPlayerListener)
    }

    /**
     * Copies the interval, then registers the heartbeat task and the state-change task; both add
     * their own step to the player.
     */
    private fun configureBookmarks() {
        bookmarkSyncIntervalMs = bookmarksConfiguration.bookmarkSyncIntervalMs

        configureBookmarksHeartBeatTask(
            bookmarksConfiguration.bookmarkSyncIntervalMs,
            bookmarksConfiguration.seasonId,
            bookmarksConfiguration.episodeId,
            bookmarksConfiguration.seasonNumber,
            bookmarksConfiguration.episodeNumber,
            bookmarksConfiguration.musicId,
            bookmarksConfiguration.mode
        )
        configureBookmarksStateChangeTask(
            bookmarksConfiguration.seasonId,
            bookmarksConfiguration.episodeId,
            bookmarksConfiguration.seasonNumber,
            bookmarksConfiguration.episodeNumber,
            bookmarksConfiguration.musicId,
            bookmarksConfiguration.mode
        )
    }

    /**
     * Called from init, so the heartbeat starts before playback does; the handler then skips
     * saving until STARTED but keeps rescheduling.
     */
    private fun configureBookmarksHeartBeatTask(
        bookmarkSyncIntervalMs: Long,
        seasonId: String?,
        episodeId: String?,
        seasonNumber: Int?,
        episodeNumber: Int?,
        musicId: String?,
        mode: Mode?
    ) {
        this.bookmarkSyncIntervalMs = bookmarkSyncIntervalMs
        // Under the HTTP client unit tests no thread is created.
        if (isBookmarkHeartbeatSyncStarted.not() && !isRunningHTTPClientUnitTests()) {
            startBookmarkHeartbeatSync(
                player,
                bookmarkSyncIntervalMs,
                seasonId,
                episodeId,
                seasonNumber,
                episodeNumber,
                musicId,
                mode
            )
        }

        // STOPPING only quits the heartbeat and saves nothing; the other states are handled by the
        // state-change task.
        player.addStateChangeStep { player ->
            when (player.playbackState) {
                PlaybackState.STOPPING -> {
                    if (isBookmarkHeartbeatSyncStarted) {
                        stopBookmarkHeartbeatSync()
                    }
                }
                else -> {
                    //NOP
                }
            }
        }
    }

    /**
     * Turns each real state change into at most one save and starts or stops the heartbeat to
     * match.
     */
    private fun configureBookmarksStateChangeTask(
        seasonId: String?,
        episodeId: String?,
        seasonNumber: Int?,
        episodeNumber: Int?,
        musicId: String?,
        mode: Mode?
    ) {
        player.addStateChangeStep { player ->
            // A repeated report of the same state is ignored, so one pause, resume or idle leads
            // to at most one save. Steps run concurrently: the state is set and its change read together.
            val changed = synchronized(this) { playbackStateChangeObserver = player.playbackState; isPlaybackStateChanged }
            if (changed.not()) {
                return@addStateChangeStep
            }
            // STARTED restarts the heartbeat that PAUSED or IDLE stopped, using the class-level
            // interval, and saves only when resuming from a pause.
            when (player.playbackState) {
                PlaybackState.STARTED -> {
                    if (isBookmarkHeartbeatSyncStarted.not() && !isRunningHTTPClientUnitTests()) {
                        startBookmarkHeartbeatSync(
                            player,
                            bookmarkSyncIntervalMs,
                            seasonId,
                            episodeId,
                            seasonNumber,
                            episodeNumber,
                            musicId,
                            mode
                        )
                    }
                    if (isPlaybackPaused) {
                        isPlaybackPaused = false
                        handleStateChange(
                            player,
                            bookmarksConfiguration.assetID,
                            bookmarksService,
                            bookmarksConfiguration.bookmarkDeleteThreshold,
                            seasonId,
                            episodeId,
                            seasonNumber,
                            episodeNumber,
                            musicId,
                            mode
                        )
                    }
                }

                // PAUSED saves the current position, then stops the heartbeat so no periodic puts
                // run while paused.
                PlaybackState.PAUSED -> {
                    isPlaybackPaused = true
                    handleStateChange(
                        player,
                        bookmarksConfiguration.assetID,
                        bookmarksService,
                        bookmarksConfiguration.bookmarkDeleteThreshold,
                        seasonId,
                        episodeId,
                        seasonNumber,
                        episodeNumber,
                        musicId,
                        mode
                    )
                    if (isBookmarkHeartbeatSyncStarted) {
                        stopBookmarkHeartbeatSync()
                    }
                }

                // IDLE saves and stops the heartbeat exactly as PAUSED does, but does not mark the
                // playback as paused.
                PlaybackState.IDLE -> {
                    handleStateChange(
                        player,
                        bookmarksConfiguration.assetID,
                        bookmarksService,
                        bookmarksConfiguration.bookmarkDeleteThreshold,
                        seasonId,
                        episodeId,
                        seasonNumber,
                        episodeNumber,
                        musicId,
                        mode
                    )
                    if (isBookmarkHeartbeatSyncStarted) {
                        stopBookmarkHeartbeatSync()
                    }
                }

                else -> {
                    // NOP
                }
            }
        }
    }

    /**
     * Checks if the position of the given [player] has reached the given [targetPercentage] of current window duration.
     * Returns true if current duration > 0 and position >= [targetPercentage] of current window duration false otherwise.
     */
    private fun hasPlaybackReachedThreshold(
        player: Player,
        targetPercentage: Float = 1f,
    ): Boolean =
        if (player.currentWindowDurationMs <= 0) {
            // An unknown or zero duration never counts as reached, so callers take the put branch.
            false
        } else {
            // The product is a Float; e.g. threshold 0.9 and duration 600000 give 540000, so a
            // position of 540000 or more counts as reached.
            val thresholdReached = player.currentTimeInWindowMs >= (targetPercentage * player.currentWindowDurationMs)
            logger.trace {
                "thresholdReached = $thresholdReached"
            }
            logger.trace {
                "cur=${player.currentTimeInWindowMs}, dur= ${player.currentWindowDurationMs}"
            }
            thresholdReached
        }

    /**
     * Chooses between deleting and putting the bookmark; the requests themselves run on the
     * coroutine scope, so this returns without waiting for them.
     */
    private suspend fun handleStateChange(
        player: Player,
        assetID: String,
        bookmarksService: BookmarksService,
        bookmarkDeleteThreshold: Float = 1f,
        seasonId: String? = null,
        episodeId: String? = null,
        seasonNumber: Int? = null,
        episodeNumber: Int? = null,
        musicId: String? = null,
        mode: Mode? = null
    ) {
        // Logged at error level and dropped; isThresholdReached is left unchanged.
        if (isPlayingCSAIAdOrPromo(player) || player.isLive) {
            logger.error { "Bookmarks in not supported for ad / promo / live content." }
            return
        }
        // Nothing is stored while the player has no position yet (a stop while loading, a failed load).
        if (player.currentTimeInWindowMs == C.TIME_UNSET) return

        if (hasPlaybackReachedThreshold(player, bookmarkDeleteThreshold)) {
            // Repeated state changes past the threshold launch only one delete.
            if (isThresholdReached.not()) {
                // Set before the launch rather than inside it, so a later call on this path sees
                // it even while the delete is still in flight.
                isThresholdReached = true
                coroutineScope.launch {
                    logger.trace { "stateChange bookmark threshold reached, so deleting bookmark with playback state ${player.playbackState}" }
                    // Delete and next-episode put run in order in one coroutine, so the next
                    // episode is written after this asset's bookmark is removed.
                    bookmarksService.deleteBookmark(assetID, episodeId, mode)
                    putNextEpisodeBookmark()
                }
            }
        } else {
            // The offset is read before launching, so the put carries the position this state
            // change saw.
            val offset = offsetIfPlayingDAIAd()
            coroutineScope.launch {
                logger.trace { "stateChange bookmark put with playback state ${player.playbackState}" }
                bookmarksService.putBookmark(
                    assetID,
                    offset,
                    seasonId,
                    episodeId,
                    seasonNumber,
                    episodeNumber,
                    musicId,
                    mode
                )
                // Reached only after putBookmark returns; if it throws, the flag keeps its
                // previous value.
                isThresholdReached = false
            }
        }
    }

    /**
     * True only for an AdComposedPlayer whose context is AD or PROMO and whose insertion is CSAI
     * or whose context is PROMO. Cases: CSAI+AD true, other insertion+AD false, any
     * insertion+PROMO true, CSAI with any other context false, a non-composable player false.
     */
    internal fun isPlayingCSAIAdOrPromo(player: Player) = run {
        if (player is ComposablePlayer) {
            when (player.composedPlayer) {
                is AdComposedPlayer -> {
                    ((player.composedPlayer as AdComposedPlayer).adInsertionType == AdInsertionType.CSAI ||
                        (player.composedPlayer as AdComposedPlayer).playerContext == PlayerContext.PROMO) && setOf(
                        PlayerContext.AD,
                        PlayerContext.PROMO
                    )
                        .contains((player.composedPlayer as AdComposedPlayer).playerContext)
                }

                else -> {
                    false
                }
            }
        } else {
            false
        }
    }

    /**
     * Current position in the window, moved one second back while a DAI ad is playing.
     */
    private fun offsetIfPlayingDAIAd(): Long {
        // Reads this manager's own player, not a parameter, so callers need not pass one.
        val composed = player.composedPlayer
        val bookmarkOffsetForDaiAds = 1000
        // CSAI ads are already filtered out before this runs, so in practice the shift applies to
        // other ad insertion types; e.g. 30000 ms during an ad is stored as 29000.
        return if (composed is AdComposedPlayer && composed.playerContext == PlayerContext.AD) {
            player.currentTimeInWindowMs - bookmarkOffsetForDaiAds
        } else {
            player.currentTimeInWindowMs
        }
    }

    /**
     * Callers check isBookmarkHeartbeatSyncStarted first, since each call creates and starts a new
     * thread.
     */
    private fun startBookmarkHeartbeatSync(
        player: Player,
        bookmarkSyncIntervalMs: Long,
        seasonId: String? = null,
        episodeId: String? = null,
        seasonNumber: Int? = null,
        episodeNumber: Int? = null,
        musicId: String? = null,
        mode: Mode? = null
    ) {
        bookmarkHeartbeatSyncHandlerThread =
            HandlerThread(
                THREAD_NAME,
                Process.THREAD_PRIORITY_BACKGROUND
            )
        // The thread must be started before its looper is read below; HandlerThread.getLooper
        // waits until the looper is ready.
        bookmarkHeartbeatSyncHandlerThread?.start()

        isBookmarkHeartbeatSyncStarted = true
        bookmarkHeartbeatSyncHandler = BookmarkHeartbeatSyncHandler(
            bookmarkHeartbeatSyncHandlerThread!!.looper,
            player,
            bookmarksConfiguration.assetID,
            bookmarksService,
            bookmarkSyncIntervalMs,
            bookmarksConfiguration.bookmarkDeleteThreshold,
            seasonId,
            episodeId,
            seasonNumber,
            episodeNumber,
            musicId,
            mode
        )
        logger.trace { "Started Bookmark Heartbeat" }
        // The first heartbeat fires one interval after start, not immediately.
        bookmarkHeartbeatSyncHandler?.scheduleBookmarkHeartbeatSync()
    }

    /**
     * Quitting the looper discards the queued heartbeat message; a heartbeat already running still
     * finishes.
     */
    private fun stopBookmarkHeartbeatSync() {
        if (bookmarkHeartbeatSyncHandlerThread?.isAlive == true) {
            bookmarkHeartbeatSyncHandlerThread!!.quit()
        }
        bookmarkHeartbeatSyncHandlerThread = null
        bookmarkHeartbeatSyncHandler = null
        isBookmarkHeartbeatSyncStarted = false
        logger.trace { "Stopped Bookmark Heartbeat" }
    }

    /**
     * Does nothing when no next episode is configured; otherwise bookmarks that episode at
     * position 0.
     */
    private suspend fun putNextEpisodeBookmark() {
        bookmarksConfiguration.nextEpisodeDetails?.let {
            logger.trace { "Put Bookmark of next episode :$it" }
            // Only a mode string equal to the EPISODE type maps to EPISODE; any other value, null
            // included, becomes SERIES.
            val modeType = if (it.mode == Mode.EPISODE.type) Mode.EPISODE else Mode.SERIES
            bookmarksService.putBookmark(
                it.contentId,
                0,
                it.seasonId,
                it.episodeId,
                it.seasonNumber,
                it.episodeNumber,
                mode = modeType
            )
        }
    }

    /**
     * Inner class, so it shares isThresholdReached, the coroutine scope and offsetIfPlayingDAIAd
     * with the manager; the episode fields are fixed at start time.
     */
    inner class BookmarkHeartbeatSyncHandler(
        looper: Looper,
        private val player: Player,
        private val assetID: String,
        private val bookmarksService: BookmarksService,
        private val bookmarkSyncIntervalMs: Long,
        private val bookmarkDeleteThreshold: Float = 1f,
        private val seasonId: String? = null,
        private val episodeId: String? = null,
        private val seasonNumber: Int? = null,
        private val episodeNumber: Int? = null,
        private val musicId: String? = null,
        private val mode: Mode? = null
    ) :
        Handler(looper) {
        /**
         * The message code is not checked; every message is treated as one heartbeat.
         */
        override fun handleMessage(message: Message) {
            super.handleMessage(message)

            // Nothing is stored before playback has started (the position is not known yet) or for
            // live / ad / promo, but the next heartbeat is still queued.
            if (player.playbackState != PlaybackState.STARTED || player.isLive || isPlayingCSAIAdOrPromo(player)) {
                logger.error { "Bookmarks not applicable before playback / for live / ad / promo" }
                // Rescheduled even when skipped, so only quitting the thread ends the heartbeat.
                scheduleBookmarkHeartbeatSync()
                return
            }
            // Same threshold rule and shared flag as handleStateChange, so either path's delete
            // blocks the other's until a put resets it.
            if (hasPlaybackReachedThreshold(player, bookmarkDeleteThreshold)) {
                if (isThresholdReached.not()) {
                    logger.trace { "heartbeat bookmark threshold reached, deleting bookmark" }
                    isThresholdReached = true
                    coroutineScope.launch {
                        bookmarksService.deleteBookmark(assetID, episodeId, mode)
                        putNextEpisodeBookmark()
                    }
                }
            } else {
                // The offset is read on the heartbeat thread before launching, matching the
                // state-change path.
                val offset = offsetIfPlayingDAIAd()
                coroutineScope.launch {
                    bookmarksService.putBookmark(
                        assetID,
                        offset,
                        seasonId,
                        episodeId,
                        seasonNumber,
                        episodeNumber,
                        musicId,
                        mode
                    )
                    isThresholdReached = false
                    logger.trace { "heartbeat bookmark put" }
                }
            }
            // Each heartbeat queues the next one after it runs, so the period is the interval plus
            // the handling time.
            scheduleBookmarkHeartbeatSync()
        }

        fun scheduleBookmarkHeartbeatSync() {
            logger.trace { "Scheduling next Bookmark Heartbeat" }
            this.sendEmptyMessageDelayed(HEARTBEAT_MESSAGE, bookmarkSyncIntervalMs)
        }
    }

    private companion object {
        private const val DEFAULT_BOOKMARK_SYNC_INTERVAL_MS = 10000L
        private const val THREAD_NAME = "BookmarksManagerImpl"
        private const val HEARTBEAT_MESSAGE = 0
    }
}
