package com.ixletor.vstb7.bookmarks

import android.app.Application
import backend.Backend
import backend.bookmarks
import com.ixletor.vstb7.async.Result
import com.ixletor.vstb7.bookmarks.BookmarksManager.BookmarksConfiguration
import com.ixletor.vstb7.platform.PlatformAuthorizer
import com.ixletor.vstb7.player.ScriptedPlayer
import com.ixletor.vstb7.player.awaitUntil
import com.ixletor.vstb7.player.composablePlayerWith
import com.ixletor.vstb7.player.model.PlaybackState
import com.ixletor.vstb7.player.platformAuthorizer
import com.ixletor.vstb7.player.playerBackend
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/** J9/J10: the bookmarks manager riding on a player, and the bookmarks service as the RN module calls it. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class BookmarksTest {
    private lateinit var backend: Backend
    private lateinit var authorizer: PlatformAuthorizer

    @Before fun setUp() { backend = playerBackend(); authorizer = platformAuthorizer(backend) }
    @After fun tearDown() { authorizer.dispose(); backend.stop() }

    private fun stored(id: String) = backend.bookmarks("guest")[id]?.get("offset")

    @Test
    fun managerPutsThePositionWhilePlayingOnPauseAndDeletesPastTheThreshold() {
        val player = ScriptedPlayer().apply { currentWindowDurationMs = 100_000 }
        BookmarksFactory.createBookmarksManager(player.composablePlayerWith(), authorizer,
            BookmarksConfiguration("mv-1001", backend.baseUrl, bookmarkSyncIntervalMs = 1000, bookmarkDeleteThreshold = 0.95f))

        player.moveTo(PlaybackState.STARTED, 42_000)
        awaitUntil(what = "the periodic put") { stored("mv-1001") == 42_000L }
        player.moveTo(PlaybackState.PAUSED, 50_000)
        awaitUntil(what = "the put on pause") { stored("mv-1001") == 50_000L }
        player.moveTo(PlaybackState.STARTED, 99_000)
        awaitUntil(what = "the delete past 95 %") { backend.bookmarks("guest")["mv-1001"] == null }
    }

    @Test
    fun serviceStoresReadsCountsAndDeletesBookmarks() = runBlocking<Unit> {
        val service = BookmarksFactory.createBookmarksService(backend.baseUrl, authorizer)
        assertTrue(service.putBookmark("ep-7", 61_000, seasonId = "s-1", episodeId = "ep-7", seasonNumber = 1, episodeNumber = 7) is Result.Success)
        assertEquals(61_000L, (service.getBookmark("ep-7") as Result.Success).value.offset)
        // The season's episode bookmarks come back with their offsets and numbers.
        assertEquals(listOf(Triple(61_000L, 1, 7)), (service.getSeriesBookmarks("s-1") as Result.Success).value
            .map { Triple(it.offset, it.seasonNumber, it.episodeNumber) })
        assertEquals(1, (service.getBookmarksCount() as Result.Success).value.count)
        assertEquals(listOf("ep-7"), (service.getBookmarks() as Result.Success).value.map { it.contentId })
        assertTrue(service.deleteBookmark("ep-7") is Result.Success)
        // Once deleted, the lookup is the platform's failure, not an empty record.
        assertTrue(service.getBookmark("ep-7") is Result.Failure)
    }
}
