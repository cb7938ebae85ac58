/*
 * Tests BookmarksManager riding on players built in different ways, and the bookmarks service on
 * its own, against a backend that stores bookmarks per user. Here that user is "guest". setUp
 * makes a backend and an authorizer for each test, and tearDown disposes the authorizer before it
 * stops the backend. Most cases wrap a player with composablePlayerWith and then let
 * BookmarksFactory attach a manager. They then move playback forward and read the stored offset
 * back through stored. Managers sync on a timer, so the tests either poll with awaitUntil or
 * advance Robolectric's clock with tick.
 */
package com.ixletor.vstb7.bookmarks

import android.app.Application
import android.widget.FrameLayout
import androidx.media3.common.C
import backend.Backend
import backend.bookmarks
import backend.tvPlaybackRoutes
import com.ixletor.vstb7.async.Result
import com.ixletor.vstb7.bookmarks.BookmarksManager.BookmarksConfiguration
import com.ixletor.vstb7.platform.PlatformAuthorizer
import com.ixletor.vstb7.player.Player
import com.ixletor.vstb7.player.PlayerBuilder
import com.ixletor.vstb7.player.ScriptedPlayer
import com.ixletor.vstb7.player.ad.AdComposedPlayer
import com.ixletor.vstb7.player.ad.AdEventListener
import com.ixletor.vstb7.player.ad.AdInsertionType
import com.ixletor.vstb7.player.ad.om.OpenMeasurementEventObserver
import com.ixletor.vstb7.player.awaitUntil
import com.ixletor.vstb7.player.composablePlayerWith
import com.ixletor.vstb7.player.model.BufferingState
import com.ixletor.vstb7.player.model.DRMScheme
import com.ixletor.vstb7.player.model.MediaType
import com.ixletor.vstb7.player.model.PlaybackState
import com.ixletor.vstb7.player.model.PlayerContext
import com.ixletor.vstb7.player.model.SeekingState
import com.ixletor.vstb7.player.platformAuthorizer
import com.ixletor.vstb7.player.playerBackend
import com.ixletor.vstb7.player.promo.Promo
import com.ixletor.vstb7.player.promo.PromoPlayerBuilder
import java.lang.ref.Reference
import java.lang.ref.WeakReference
import java.time.Duration
import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowSystemClock

/** The bookmarks manager riding on a player, and the bookmarks service as the RN module calls it. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class BookmarksTest {
    private lateinit var backend: Backend
    private lateinit var authorizer: PlatformAuthorizer

    @Before fun setUp() { backend = playerBackend(); authorizer = platformAuthorizer(backend) }
    @After fun tearDown() { authorizer.dispose(); backend.stop() }

    /**
     * Gives null when no bookmark exists for the id, so a deletion shows up as null.
     */
    private fun stored(id: String) = backend.bookmarks("guest")[id]?.get("offset")

    @Test
    fun managerPutsThePositionWhilePlayingOnPauseAndDeletesPastTheThreshold() {
        // 42 000 of 100 000 ms is 42%, below the 95% delete threshold, so the periodic put keeps
        // it.
        val player = ScriptedPlayer().apply { currentWindowDurationMs = 100_000; currentTimeInWindowMs = 42_000 }
        val composable = player.composablePlayerWith()
        BookmarksFactory.createBookmarksManager(composable, authorizer,
            BookmarksConfiguration("mv-1001", backend.baseUrl, bookmarkSyncIntervalMs = 1000, bookmarkDeleteThreshold = 0.95f))

        composable.play()
        awaitUntil(what = "the periodic put") { stored("mv-1001") == 42_000L }
        // moveTo changes the state and the position together, so the put on pause must store 50
        // 000 and not the earlier 42 000.
        player.moveTo(PlaybackState.PAUSED, 50_000)
        awaitUntil(what = "the put on pause") { stored("mv-1001") == 50_000L }
        // 99 000 / 100 000 = 0.99, which is at or above the 0.95 threshold, so the manager deletes
        // the bookmark instead of storing it.
        player.moveTo(PlaybackState.STARTED, 99_000)
        awaitUntil(what = "the delete past 95 %") { backend.bookmarks("guest")["mv-1001"] == null }
    }

    /** [content] released by its host right after a pause or the stream end (its position unset); reads on other threads come after that. */
    private class ReleasedRightAfter(private val content: ScriptedPlayer) : Player by content {
        /**
         * Keeps its own copy of the listeners so the test can call onStreamEnded on them directly.
         */
        val listeners = CopyOnWriteArrayList<Player.Listener>()
        @Volatile private var holder: Thread? = null
        /**
         * A latch already counted down, so reads never block until hold is called.
         */
        @Volatile private var released = CountDownLatch(0)
        /**
         * Records the thread that holds. Only reads from other threads wait, so the holder itself
         * can still read the position.
         */
        fun hold() { released = CountDownLatch(1); holder = Thread.currentThread() }
        /**
         * Unsets the position first and only then counts down, so a waiting reader always sees
         * C.TIME_UNSET.
         */
        fun release() { content.currentTimeInWindowMs = C.TIME_UNSET; holder = null; released.countDown() }
        override val currentTimeInWindowMs: Long
            get() { if (holder.let { it != null && it !== Thread.currentThread() }) released.await(5, TimeUnit.SECONDS); return content.currentTimeInWindowMs }
        override fun addListener(listener: Player.Listener) { listeners += listener; content.addListener(listener) }
    }

    @Test
    fun aPauseOrEndFollowedByAReleaseSavesThePositionOfThatMoment() {
        val content = ScriptedPlayer().apply { currentWindowDurationMs = 100_000; currentTimeInWindowMs = 42_000 }
        val player = ReleasedRightAfter(content)
        val composable = player.composablePlayerWith()
        val seen = CopyOnWriteArrayList<PlaybackState>()
        // The manager's state step runs between these two.
        composable.addStateChangeStep { if (it.playbackState == PlaybackState.PAUSED) player.hold() }
        BookmarksFactory.createBookmarksManager(composable, authorizer,
            BookmarksConfiguration("mv-1001", backend.baseUrl, bookmarkSyncIntervalMs = 600_000, bookmarkDeleteThreshold = 0.95f))
        // This step runs after the manager's, and on PAUSED it releases. A put that reads the
        // position later on a worker thread would get C.TIME_UNSET, so 50 000 can only come from a
        // read inside the state step.
        composable.addStateChangeStep { seen += it.playbackState; if (it.playbackState == PlaybackState.PAUSED) player.release() }
        composable.play()
        awaitUntil(what = "the start handled") { PlaybackState.STARTED in seen }
        content.moveTo(PlaybackState.PAUSED, 50_000)
        awaitUntil(what = "the put on pause") { stored("mv-1001") != null }
        assertEquals(50_000L, stored("mv-1001"))
        content.moveTo(PlaybackState.STARTED, 90_000)
        awaitUntil(what = "the put on resume") { stored("mv-1001") == 90_000L }
        // 99 000 of 100 000 ms is past the 0.95 threshold, so the end must lead to a delete even
        // though the position is unset right after.
        content.currentTimeInWindowMs = 99_000
        player.hold()
        // The stream end is announced on the holding thread, the same way the pause was, before
        // the release.
        player.listeners.forEach { it.onStreamEnded() }
        player.release()
        awaitUntil(what = "the delete at the end") { stored("mv-1001") == null }
    }

    /** Lets [seconds] of heartbeat ticks pass on the clock. */
    private fun tick(seconds: Int) = repeat(seconds) { ShadowSystemClock.advanceBy(Duration.ofSeconds(1)); Thread.sleep(200) }

    /** The player as the TV program builds it for a clear stream at [path] on the stand-in CDN. */
    private fun streamPlayer(path: String) = PlayerBuilder().mediaURL(backend.baseUrl + path).mediaType(MediaType.OTHER)
        .drmScheme(DRMScheme.NONE).build(RuntimeEnvironment.getApplication())

    @Test
    fun aManagerOnAPlayerNotYetLoadedKeepsTheBookmarkUntilThePlayerPlays() {
        backend.tvPlaybackRoutes()
        // The stored bookmark of 30 000 ms comes before the player exists, so the manager must not
        // overwrite it before playback.
        runBlocking { BookmarksFactory.createBookmarksService(backend.baseUrl, authorizer).putBookmark("mv-1001", 30_000) }
        // As the TV program does: the manager joins the player right after it is built, before it loads.
        val player = streamPlayer("media/tv/mv-1001.wav").composablePlayerWith()
        BookmarksFactory.createBookmarksManager(player, authorizer, BookmarksConfiguration("mv-1001", backend.baseUrl, bookmarkSyncIntervalMs = 1000))
        // Three one-second ticks with a 1000 ms sync interval would cover several periodic puts,
        // had the not-yet-loaded player triggered any.
        tick(3)
        assertEquals(30_000L, stored("mv-1001"))
        player.play()
        // Playback starts at the beginning, not at the bookmark, so the new position is well below
        // 30 000, and a value of 0 doesn't count.
        awaitUntil(what = "a put of the playing position") { (stored("mv-1001") ?: 0L) in 1_000L..29_000L }
        player.stop()
    }

    @Test
    fun aStopWhileLoadingAndAFailedLoadKeepTheStoredBookmark() {
        backend.tvPlaybackRoutes()
        // mv-1008 is stopped while it loads; the CDN has no mv-1006.mp4, so its load fails. Each also
        // runs as the RN module builds it with promos: a bumper at 0-4 s and a mid-roll.
        val promos = listOf(Promo("bumper", "promo", 4_000.0, 0.0, 4_000.0), Promo("mid", "promo", 5_000.0, 20_000.0, 25_000.0))
        // Four runs: each id with and without the promo wrapper. Each run stores 9 000 ms again
        // and builds its own player and manager.
        for (withPromos in listOf(false, true)) listOf("mv-1006" to "media/tv/mv-1006.mp4", "mv-1008" to "media/tv/mv-1008.wav").forEach { (id, path) ->
            runBlocking { BookmarksFactory.createBookmarksService(backend.baseUrl, authorizer).putBookmark(id, 9_000) }
            val player = streamPlayer(path).let { if (withPromos) PromoPlayerBuilder(promos).build(it) else it }.composablePlayerWith()
            BookmarksFactory.createBookmarksManager(player, authorizer, BookmarksConfiguration(id, backend.baseUrl, bookmarkSyncIntervalMs = 1000))
            val states = mutableListOf<PlaybackState>()
            val listener = object : Player.Listener {
                override fun onStateChange(playbackState: PlaybackState, bufferingState: BufferingState, seekingState: SeekingState) { states += playbackState }
            }
            player.addListener(listener)
            player.play()
            // Only mv-1008 is stopped. mv-1006 is left to fail loading by itself.
            if (id == "mv-1008") player.stop()
            // Waiting for at least one state change keeps an IDLE state from before play from
            // passing this check.
            awaitUntil(what = "$id back to IDLE") { states.isNotEmpty() && player.playbackState == PlaybackState.IDLE }
            tick(3)
            assertEquals("$id (promos: $withPromos) after $states", 9_000L, stored(id))
            Reference.reachabilityFence(listener) // held weakly by the player
        }
    }

    @Test
    fun nothingIsStoredWhileABumperPlaysAndSavingGoesOnAfterIt() {
        backend.tvPlaybackRoutes()
        val content = streamPlayer("media/tv/promo.wav")
        // A bumper over the first 30 s of the stream, so periodic ticks and a pause fall in it.
        val promoPlayer = PromoPlayerBuilder(listOf(Promo("bumper", "promo", 30_000.0, 0.0, 30_000.0))).build(content)
        val player = promoPlayer.composablePlayerWith()
        BookmarksFactory.createBookmarksManager(player, authorizer, BookmarksConfiguration("mv-1001", backend.baseUrl, bookmarkSyncIntervalMs = 1000))
        player.play()
        // The content position is read from the wrapped player, so 5 to 25 s means the pause below
        // lands inside the 30 s bumper.
        awaitUntil(what = "the bumper under way") { content.currentTimeInWindowMs in 5_000L..25_000L }
        player.pause()
        awaitUntil(what = "the pause", stepMs = 100) { player.playbackState == PlaybackState.PAUSED }
        tick(2)
        // The wrapper still reports the PROMO context, so the ticks above happened during the
        // bumper.
        assertEquals(PlayerContext.PROMO, promoPlayer.playerContext)
        // No bumper position is kept; a tick before the player reports the bumper may save the start, 0.
        assertEquals(0L, stored("mv-1001") ?: 0L)
        player.play()
        // Resuming plays the rest of the bumper before the content. A stored value from 1 to 10
        // 000 ms is well below the 30 s the bumper takes.
        awaitUntil(what = "a put of the content after the bumper") { (stored("mv-1001") ?: 0L) in 1L..10_000L }
        player.stop()
    }

    /** A client-side ad layer over [content], playing an ad while [inAd]. */
    private class ScriptedAdPlayer(content: ScriptedPlayer) : AdComposedPlayer, Player by content {
        var inAd = true
        /**
         * Only inAd decides the context, so the test can switch it between AD and MAIN without
         * changing the content player.
         */
        override val playerContext get() = if (inAd) PlayerContext.AD else PlayerContext.MAIN
        /**
         * Reported as client-side insertion (CSAI), so the ad and the content share one timeline
         * only through this wrapper.
         */
        override val adInsertionType = AdInsertionType.CSAI
        override val adPlayerViews: List<FrameLayout>? = null
        @Deprecated("Use registerAdListener/unregisterAdListener functions instead")
        override var adEventListener: AdEventListener? = null
        override var omEventObserver: OpenMeasurementEventObserver? = null
        override val adListeners = mutableListOf<WeakReference<AdEventListener>>()
        override var cuePoints = listOf<Long>()
    }

    @Test
    fun aTickDuringAnAdStoresNothingAndSavingGoesOnAfterIt() {
        val content = ScriptedPlayer().apply { currentWindowDurationMs = 100_000; currentTimeInWindowMs = 5_000 }
        val player = ScriptedAdPlayer(content)
        val composable = player.composablePlayerWith()
        BookmarksFactory.createBookmarksManager(composable, authorizer,
            BookmarksConfiguration("mv-1001", backend.baseUrl, bookmarkSyncIntervalMs = 1000))
        composable.play()
        // The content is at 5 000 ms and the player is playing, so a put would have happened
        // within these ticks if ticks during an ad were not skipped.
        tick(3)
        assertNull(stored("mv-1001"))
        // Leaving the ad and moving the content to 42 000 ms lets the next periodic put store that
        // value.
        player.inAd = false
        content.currentTimeInWindowMs = 42_000
        awaitUntil(what = "the periodic put after the ad") { stored("mv-1001") == 42_000L }
    }

    @Test
    fun serviceStoresReadsCountsAndDeletesBookmarks() = runBlocking<Unit> {
        val service = BookmarksFactory.createBookmarksService(backend.baseUrl, authorizer)
        // The series fields given here are what getSeriesBookmarks returns for season s-1 below.
        assertTrue(service.putBookmark("ep-7", 61_000, seasonId = "s-1", episodeId = "ep-7", seasonNumber = 1, episodeNumber = 7) is Result.Success)
        assertEquals(61_000L, (service.getBookmark("ep-7") as Result.Success).value.offset)
        // The season's episode bookmarks come back with their offsets and numbers.
        assertEquals(listOf(Triple(61_000L, 1, 7)), (service.getSeriesBookmarks("s-1") as Result.Success).value
            .map { Triple(it.offset, it.seasonNumber, it.episodeNumber) })
        // The count and the list include only ep-7, since it is the only bookmark stored in this
        // test.
        assertEquals(1, (service.getBookmarksCount() as Result.Success).value.count)
        assertEquals(listOf("ep-7"), (service.getBookmarks() as Result.Success).value.map { it.contentId })
        assertTrue(service.deleteBookmark("ep-7") is Result.Success)
        // Once deleted, the lookup is the platform's failure, not an empty record.
        assertTrue(service.getBookmark("ep-7") is Result.Failure)
    }
}
