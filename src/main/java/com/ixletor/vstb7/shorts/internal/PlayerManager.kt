/*
 * Declares the contract for a set of video players keyed by pager page index. Through it, callers
 * create a FrameLayout-hosted player for a page, then play, pause, seek, mute or remove it, and
 * observe that page's PlaybackInfo through a StateFlow. preloadPages takes the page indices to prepare
 * together with the full video list and the current page.
 */
package com.ixletor.vstb7.shorts.internal

import android.widget.FrameLayout
import com.ixletor.vstb7.shorts.internal.model.PlaybackInfo
import com.ixletor.vstb7.shorts.model.MicrodramaVideo
import kotlinx.coroutines.flow.StateFlow

/**
 * Interface for managing multiple video players in a pager
 */
interface PlayerManager {
    fun setMute(page: Int, newValue: Boolean)
    fun createPlayerForPage(
        page: Int,
        video: MicrodramaVideo,
        isCurrentPage: Boolean
    ): FrameLayout
    fun getPlaybackInfoFlow(page: Int): StateFlow<PlaybackInfo>
    fun hasPlayerForPage(page: Int): Boolean
    fun playPage(page: Int)
    fun pausePage(page: Int)
    fun pauseAllExcept(currentPage: Int)
    fun removePlayer(page: Int)
    fun seek(page: Int, position: Long)
    fun resetStreamEnd(page: Int)
    fun cleanup()
    fun preloadPages(
        pagesToLoad: Set<Int>,
        videos: List<MicrodramaVideo>,
        currentPage: Int
    )
    fun togglePlayPause(page: Int): Boolean
}
