package com.ixletor.vstb7.bookmarks

import android.os.HandlerThread
import android.os.Process
import com.ixletor.vstb7.async.Result
import com.ixletor.vstb7.bookmarks.internal.logger
import com.ixletor.vstb7.bookmarks.model.Mode
import com.ixletor.vstb7.player.ComposablePlayer
import com.ixletor.vstb7.player.Player
import com.ixletor.vstb7.player.ad.AdComposedPlayer
import com.ixletor.vstb7.player.model.PlaybackState
import com.ixletor.vstb7.player.model.PlaybackState.IDLE
import com.ixletor.vstb7.player.model.PlaybackState.PAUSED
import com.ixletor.vstb7.player.model.PlaybackState.STARTED
import com.ixletor.vstb7.player.model.PlaybackState.STOPPING
import com.ixletor.vstb7.player.model.PlayerContext
import kotlin.properties.Delegates
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch

/**
 * Configures the bookmarks heartbeat and state change tasks
 * @receiver [com.ixletor.vstb7.player.ComposablePlayer]
 * @param bookmarksService
 * @param assetID
 * @param bookmarkSyncIntervalMs indicates the time interval after which continuous bookmark sync will occur
 * @param bookmarkDeleteThreshold indicates the threshold value above which the bookmark should be deleted
 * @param seasonId TVOD Ids for playable bookmark detail retrieval
 * @param episodeId TVOD Ids for playable bookmark detail retrieval
 * @param seasonNumber TVOD Ids for series bookmark detail retrieval
 * @param episodeNumber TVOD Ids for series bookmark detail retrieval
 * @param musicId TVOD Ids for series bookmark detail retrieval
 * @param mode bookmark mode for series bookmarks.
 */
@Deprecated("Use BookmarksFactory.createBookmarksManager instead.")
fun ComposablePlayer.configureBookmarksTasks(
    bookmarksService: BookmarksService,
    assetID: String,
    bookmarkSyncIntervalMs: Long = 10 * 1000L,
    bookmarkDeleteThreshold: Float = 1.0f,
    seasonId: String? = null,
    episodeId: String? = null,
    seasonNumber: Int? = null,
    episodeNumber: Int? = null,
    musicId: String? = null,
    mode: Mode? = null
) {
    if (!bookmarkResetCompleted.contains(this.hashCode())) {
        resetBookmarks(player = this)
    }
    // Clearing this before the heartbeat call stops the heartbeat from starting at configure time;
    // it starts instead on the first STARTED state change.
    isOnlyBookmarkHeartbeatNeeded = false
    configureBookmarksHeartBeatTask(
        assetID,
        bookmarksService,
        bookmarkSyncIntervalMs,
        bookmarkDeleteThreshold,
        seasonId,
        episodeId,
        seasonNumber,
        episodeNumber,
        musicId,
        mode
    )
    configureBookmarksStateChangeTask(
        assetID,
        bookmarksService,
        bookmarkDeleteThreshold,
        seasonId,
        episodeId,
        seasonNumber,
        episodeNumber,
        musicId,
        mode
    )
}

/**
 * Configures bookmarks preload task. Fetches the bookmarks offset and does seek operation if a bookmark exists.
 * @receiver [com.ixletor.vstb7.player.ComposablePlayer]
 * @param assetID
 * @param bookmarksService
 */
@Deprecated("Use BookmarksService.getBookmark or BookmarksService.getSeriesBookmarks instead.")
fun ComposablePlayer.configureBookmarksPreLoadTask(
    assetID: String,
    bookmarksService: BookmarksService
) {
    addPreLoadStep { player: Player ->
        logger.trace { "preload bookmark" }
        val result = bookmarksService.getBookmark(assetID)
        // A failed or missing bookmark leaves the start position unchanged.
        if (result is Result.Success) {
            logger.trace { "Resuming playback at ${result.value.offset}" }
            player.seek(result.value.offset)
        }
    }
}

/**
 * Configures bookmarks heart beat task.
 * This will create a background task responsible for syncing the bookmark offset to user service periodically.
 * @receiver [com.ixletor.vstb7.player.ComposablePlayer]
 * @param bookmarkSyncIntervalMs sync interval
 * @param assetID
 * @param bookmarkDeleteThreshold
 * @param bookmarksService bookmarks service implementation
 * @param seasonId TVOD Ids for playable bookmark detail retrieval
 * @param episodeId TVOD Ids for playable bookmark detail retrieval
 * @param seasonNumber TVOD Ids for series bookmark detail retrieval
 * @param episodeNumber TVOD Ids for series bookmark detail retrieval
 * @param musicId TVOD Ids for series bookmark detail retrieval
 * @param mode bookmark mode for series bookmarks.
 */

@Deprecated("Use BookmarksFactory.createBookmarksManager instead.")
fun ComposablePlayer.configureBookmarksHeartBeatTask(
    assetID: String,
    bookmarksService: BookmarksService,
    bookmarkSyncIntervalMs: Long = 10 * 1000L,
    bookmarkDeleteThreshold: Float = 1.0f,
    seasonId: String? = null,
    episodeId: String? = null,
    seasonNumber: Int? = null,
    episodeNumber: Int? = null,
    musicId: String? = null,
    mode: Mode? = null
) {
    if (!bookmarkResetCompleted.contains(this.hashCode())) {
        resetBookmarks(player = this)
    }
    // These values are read later by startBookmarkHeartbeatSync, so they must be set before it
    // runs.
    preferredAssetID = assetID
    preferredBookmarksService = bookmarksService
    preferredBookmarkSyncIntervalMs = bookmarkSyncIntervalMs
    preferredBookmarkDeleteThreshold = bookmarkDeleteThreshold
    preferredSeasonId = seasonId
    preferredEpisodeId = episodeId
    preferredSeasonNumber = seasonNumber
    preferredEpisodeNumber = episodeNumber
    preferredMusicId = musicId
    preferredMode = mode

    if (coroutineScope == null) {
        // SupervisorJob keeps one failed put or delete from cancelling the other coroutines in
        // this scope.
        coroutineScope = CoroutineScope(SupervisorJob() + Dispatchers.IO)
    }

    // This is true only when the heartbeat task is configured alone, so the heartbeat starts at
    // once and does not wait for STARTED.
    if (isOnlyBookmarkHeartbeatNeeded && !isBookmarkHeartbeatSyncStarted) {
        startBookmarkHeartbeatSync(player = this)
    }

    addStateChangeStep { player ->
        when (player.playbackState) {
            // STOPPING stops the heartbeat even when no state-change task is configured.
            STOPPING -> {
                if (isBookmarkHeartbeatSyncStarted) {
                    stopBookmarkHeartbeatSync()
                }
            }
            else -> { }
        }
    }
}

/**
 * Configures bookmarks statechange task.
 * This will delete or set the offset of the bookmark and sync with the service based on playback state.
 * @receiver [com.ixletor.vstb7.player.ComposablePlayer]
 * @param assetID
 * @param bookmarksService
 * @param bookmarkDeleteThreshold - indicates the threshold value above which the bookmark should be deleted
 * @param seasonId TVOD Ids for playable bookmark detail retrieval
 * @param episodeId TVOD Ids for playable bookmark detail retrieval
 * @param seasonNumber TVOD Ids for series bookmark detail retrieval
 * @param episodeNumber TVOD Ids for series bookmark detail retrieval
 * @param musicId TVOD Ids for series bookmark detail retrieval
 * @param mode bookmark mode for series bookmarks.
 */

@Deprecated("Use BookmarksFactory.createBookmarksManager instead.")
fun ComposablePlayer.configureBookmarksStateChangeTask(
    assetID: String,
    bookmarksService: BookmarksService,
    bookmarkDeleteThreshold: Float = 1.0f,
    seasonId: String? = null,
    episodeId: String? = null,
    seasonNumber: Int? = null,
    episodeNumber: Int? = null,
    musicId: String? = null,
    mode: Mode? = null
) {
    if (!bookmarkResetCompleted.contains(this.hashCode())) {
        resetBookmarks(player = this)
    }
    isOnlyBookmarkHeartbeatNeeded = false
    preferredBookmarkDeleteThreshold = bookmarkDeleteThreshold
    preferredSeasonId = seasonId
    preferredEpisodeId = episodeId
    preferredSeasonNumber = seasonNumber
    preferredEpisodeNumber = episodeNumber
    preferredMusicId = musicId
    preferredMode = mode

    if (coroutineScope == null) {
        coroutineScope = CoroutineScope(SupervisorJob() + Dispatchers.IO)
    }

    // The step only acts when the state differs from the previous callback, so repeated callbacks
    // with the same state are ignored.
    addStateChangeStep { player ->
        playbackStateChangeObserver = player.playbackState

        if (isPlaybackStateChanged) {
            when (player.playbackState) {
                STARTED -> {
                    if (!isOnlyBookmarkHeartbeatNeeded && !isBookmarkHeartbeatSyncStarted) {
                        startBookmarkHeartbeatSync(player)
                    }
                    // The first STARTED does not write a bookmark; only a resume from PAUSED does.
                    if (isPlaybackPaused) {
                        isPlaybackPaused = false
                        handleStateChange(player, assetID, bookmarksService, bookmarkDeleteThreshold, seasonId, episodeId, seasonNumber, episodeNumber, musicId, mode)
                    }
                }
                PAUSED -> {
                    isPlaybackPaused = true
                    // The bookmark is written or deleted before the heartbeat stops.
                    handleStateChange(player, assetID, bookmarksService, bookmarkDeleteThreshold, seasonId, episodeId, seasonNumber, episodeNumber, musicId, mode)
                    if (isBookmarkHeartbeatSyncStarted) {
                        stopBookmarkHeartbeatSync()
                    }
                }
                IDLE -> {
                    handleStateChange(player, assetID, bookmarksService, bookmarkDeleteThreshold, seasonId, episodeId, seasonNumber, episodeNumber, musicId, mode)
                    if (isBookmarkHeartbeatSyncStarted) {
                        stopBookmarkHeartbeatSync()
                    }
                }
                else -> {}
            }
        }
    }
}

private fun startBookmarkHeartbeatSync(player: Player) {
    // A HandlerThread cannot be started twice, so each start creates a new one; stop clears the
    // reference for that reason.
    bookmarkHeartbeatSyncHandlerThread = HandlerThread("ComposablePlayer", Process.THREAD_PRIORITY_BACKGROUND)
    bookmarkHeartbeatSyncHandlerThread!!.start()
    isBookmarkHeartbeatSyncStarted = true

    // With no bookmarks service stored, no handler is created and nothing is scheduled, but the
    // thread is still started and the started flag is set.
    bookmarkHeartbeatSyncHandler = preferredBookmarksService?.let { bookmarksService ->
        BookmarkHeartbeatSyncHandler(
            looper = bookmarkHeartbeatSyncHandlerThread!!.looper,
            player = player,
            assetID = preferredAssetID,
            bookmarksService = bookmarksService,
            bookmarkSyncIntervalMs = preferredBookmarkSyncIntervalMs,
            bookmarkDeleteThreshold = preferredBookmarkDeleteThreshold,
            seasonId = preferredSeasonId,
            episodeId = preferredEpisodeId,
            seasonNumber = preferredSeasonNumber,
            episodeNumber = preferredEpisodeNumber,
            musicId = preferredMusicId,
            mode = preferredMode
        )
    }
    logger.trace { "Started Bookmark Heartbeat" }

    bookmarkHeartbeatSyncHandler?.scheduleBookmarkHeartbeatSync()
}

private fun stopBookmarkHeartbeatSync() {
    // Quitting ends the looper, which drops any heartbeat messages still pending on this thread.
    if (bookmarkHeartbeatSyncHandlerThread != null && bookmarkHeartbeatSyncHandlerThread!!.isAlive) {
        bookmarkHeartbeatSyncHandlerThread!!.quit()
    }
    bookmarkHeartbeatSyncHandlerThread = null
    bookmarkHeartbeatSyncHandler = null
    isBookmarkHeartbeatSyncStarted = false
    logger.trace { "Stopped Bookmark Heartbeat" }
}

/**
 * Returns true if the playback has reached the threshold else false
 */
fun hasPlaybackReachedThreshold(player: Player, bookmarkDeleteThreshold: Float = 1.0f): Boolean {
    // An unknown or zero duration never counts as reaching the threshold, so the bookmark is kept.
    if (player.currentWindowDurationMs <= 0) {
        return false
    }
    // For example, a 600000 ms window with threshold 0.95 is reached at 570000 ms; the default 1.0
    // requires the end of the window.
    val thresholdReached =
        player.currentTimeInWindowMs >= bookmarkDeleteThreshold * player.currentWindowDurationMs
    logger.trace { "thresholdReached = $thresholdReached" }
    return thresholdReached
}

private suspend fun handleStateChange(
    player: Player,
    assetID: String,
    bookmarksService: BookmarksService,
    bookmarkDeleteThreshold: Float = 1.0f,
    seasonId: String? = null,
    episodeId: String? = null,
    seasonNumber: Int? = null,
    episodeNumber: Int? = null,
    musicId: String? = null,
    mode: Mode? = null

) {
    // Ad, promo and live playback never write or delete a bookmark.
    if (isPlayingAdOrPromo(player) || player.isLive) {
        logger.error { "Bookmarks in not supported for ad / promo / live content." }
        return // Exit if on ad or promo or Live
    }
    if (hasPlaybackReachedThreshold(player = player, bookmarkDeleteThreshold)) {
        // Deletion happens at most once while isThresholdReached stays true; a later put clears
        // the flag so a new pass over the threshold deletes again.
        if (shouldDeleteBookmark.contains(player.playbackState) && !isThresholdReached) {
            // If coroutineScope is null, no put or delete is made; both configure functions create
            // it before adding their steps.
            // The flag is set before the coroutine is launched, so a following state change does not delete again.
            isThresholdReached = true
            coroutineScope?.launch {
                logger.trace { "stateChange bookmark threshold reached, so deleting bookmark with playback state ${player.playbackState}" }
                bookmarksService.deleteBookmark(contentId = assetID, episodeId = episodeId, mode = mode)
            }
        }
    } else {
        coroutineScope?.launch {
            logger.trace { "stateChange bookmark put with playback state ${player.playbackState}" }
            val offset = player.currentTimeInWindowMs
            bookmarksService.putBookmark(contentId = assetID, offset = offset, seasonId = seasonId, episodeId = episodeId, seasonNumber = seasonNumber, episodeNumber = episodeNumber,musicId = musicId, mode = mode)
            isThresholdReached = false
        }
    }
}

internal fun isPlayingAdOrPromo(player: Player): Boolean {
    var isPlayingAdOrPromo = false
    // Only an AdComposedPlayer can report ad or promo context; any other player counts as main
    // content.
    if (player is ComposablePlayer) {
        val composedPlayer = player.composedPlayer
        if (composedPlayer is AdComposedPlayer) {
            isPlayingAdOrPromo =
                composedPlayer.playerContext == PlayerContext.AD || composedPlayer.playerContext == PlayerContext.PROMO
            if (isPlayingAdOrPromo) {
                logger.trace { "Bookmarks not applicable for ad / promo" }
            }
        }
    }
    return isPlayingAdOrPromo
}

/**
 * All state below is file-level and shared by every player, so only one player's bookmarks can be
 * tracked at a time.
 */
private var bookmarkHeartbeatSyncHandler: BookmarkHeartbeatSyncHandler? = null
private var bookmarkHeartbeatSyncHandlerThread: HandlerThread? = null

/**
 * 10 * 1000L is 10000 ms, i.e. a heartbeat every 10 seconds by default.
 */
private var preferredBookmarkSyncIntervalMs: Long = 10 * 1000L
private var preferredBookmarkDeleteThreshold = 1.0f
private var preferredBookmarksService: BookmarksService? = null
private var preferredAssetID: String = ""
private var preferredSeasonId: String? = null
private var preferredEpisodeId: String? = null
private var preferredSeasonNumber: Int? = null
private var preferredEpisodeNumber: Int? = null
private var preferredMusicId: String? = null
private var preferredMode: Mode? = null
internal var coroutineScope: CoroutineScope? = null

private var isOnlyBookmarkHeartbeatNeeded = true
private var isPlaybackStateChanged = false
private var isPlaybackPaused = false
internal var isThresholdReached = false
/**
 * Volatile so a write from one thread is seen by the next state-change callback on another thread.
 */
@Volatile
private var isBookmarkHeartbeatSyncStarted = false

private val shouldDeleteBookmark = arrayOf(STARTED, IDLE, PAUSED)

private var playbackStateChangeObserver: PlaybackState by Delegates.observable(IDLE) { _, oldValue, newValue ->
    isPlaybackStateChanged = oldValue != newValue
}

/**
 * Reset runs once per distinct player hashCode, and the list is never cleared, so configuring the
 * same player again keeps the state below instead of starting fresh.
 */
private val bookmarkResetCompleted = mutableListOf<Int>()

private fun resetBookmarks(player: ComposablePlayer) {
    isThresholdReached = false
    isPlaybackPaused = false
    preferredBookmarkSyncIntervalMs = 10 * 1000L
    preferredBookmarkDeleteThreshold = 1.0f
    preferredBookmarksService = null
    preferredAssetID = ""
    preferredSeasonId = null
    preferredEpisodeId = null
    preferredSeasonNumber = null
    preferredEpisodeNumber = null
    preferredMusicId = null
    preferredMode = null
    coroutineScope = null
    isOnlyBookmarkHeartbeatNeeded = true
    isPlaybackStateChanged = false
    bookmarkHeartbeatSyncHandlerThread?.quit()
    bookmarkHeartbeatSyncHandlerThread = null
    bookmarkHeartbeatSyncHandler = null
    isBookmarkHeartbeatSyncStarted = false
    // Assigned after isPlaybackStateChanged is cleared, so the observer may set it again; the next
    // callback recomputes it.
    playbackStateChangeObserver = IDLE
    bookmarkResetCompleted.add(player.hashCode())
    logger.trace { "Bookmarks reset for player ${player.hashCode()}" }
}
