/*
 * Keeps the player's playback position saved as a bookmark on a fixed interval, running on the
 * given looper's thread. Each handled message either puts or deletes the bookmark and then posts
 * the next delayed message, so one call to scheduleBookmarkHeartbeatSync starts a loop that
 * repeats every bookmarkSyncIntervalMs.
 */
package com.ixletor.vstb7.bookmarks

import android.os.Handler
import android.os.Looper
import android.os.Message
import com.ixletor.vstb7.bookmarks.internal.logger
import com.ixletor.vstb7.bookmarks.model.Mode
import com.ixletor.vstb7.player.Player
import kotlinx.coroutines.launch

internal class BookmarkHeartbeatSyncHandler(
    looper: Looper,
    private val player: Player,
    private val assetID: String,
    private val bookmarksService: BookmarksService,
    private val bookmarkSyncIntervalMs: Long = 10000L,
    private val bookmarkDeleteThreshold: Float = 1.0f,
    private val seasonId: String? = null,
    private val episodeId: String? = null,
    private val seasonNumber: Int? = null,
    private val episodeNumber: Int? = null,
    private val musicId: String? = null,
    private val mode: Mode? = null) : Handler(looper) {

    override fun handleMessage(message: Message) {
        super.handleMessage(message)

        // Live, ad or promo playback skips the sync and does not reschedule, so the heartbeat loop
        // ends here until something schedules it again.
        if (!player.isLive && !isPlayingAdOrPromo(player)) {
            if (!hasPlaybackReachedThreshold(player, bookmarkDeleteThreshold)) {
                logger.trace { "heartbeat bookmark put" }
                coroutineScope?.launch {
                    bookmarksService.putBookmark(assetID, player.currentTimeInWindowMs, seasonId, episodeId, seasonNumber, episodeNumber, musicId, mode)
                    // Cleared only after putBookmark returns, so if playback later crosses the
                    // threshold again, for example after seeking back then forward, the bookmark
                    // is deleted once more.
                    isThresholdReached = false
                }
            } else {
                // Delete only once after the threshold is crossed
                if(!isThresholdReached) {
                    logger.trace { "heartbeat bookmark threshold reached, deleting bookmark" }
                    isThresholdReached = true
                    coroutineScope?.launch { bookmarksService.deleteBookmark(assetID, episodeId, mode) }
                }
            }
            scheduleBookmarkHeartbeatSync()
        } else {
            logger.error {  "Bookmarks not applicable for live / ad / promo" }
        }
    }

    fun scheduleBookmarkHeartbeatSync() {
        logger.trace { "Scheduling next Bookmark Heartbeat" }
        // The what value 0 is never read by handleMessage; each call queues one more message, so
        // calling this twice runs two loops side by side.
        sendEmptyMessageDelayed(0, bookmarkSyncIntervalMs)
    }
}
