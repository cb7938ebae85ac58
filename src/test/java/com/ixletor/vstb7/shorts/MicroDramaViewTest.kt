/*
 * Hosts the microdrama Compose view in a Robolectric activity, with its frames paused so they come
 * only as the tests advance the main looper, 16 ms per frame. One test drives a swipe with
 * synthetic touch events and checks the reported episode, and another recomposes with equal data
 * to check that the episode is not reported again. A third test uses the player manager without
 * the view, routing HLS manifest requests to a recorder so it can see which pages build players.
 * tearDown destroys the activity and drains the looper before it stops the server.
 */
package com.ixletor.vstb7.shorts

import android.app.Application
import android.os.SystemClock
import android.view.MotionEvent
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.compose.runtime.mutableStateOf
import backend.Backend
import backend.Response
import backend.sdkPlayerRoutes
import com.ixletor.vstb7.player.model.MediaType
import com.ixletor.vstb7.shorts.internal.model.ImageMetadata
import com.ixletor.vstb7.shorts.internal.model.ImageProvider
import com.ixletor.vstb7.shorts.internal.player.DefaultPlayerManager
import com.ixletor.vstb7.shorts.model.MicrodramaConfig
import com.ixletor.vstb7.shorts.model.MicrodramaContentData
import com.ixletor.vstb7.shorts.model.MicrodramaMetadata
import com.ixletor.vstb7.shorts.model.MicrodramaUserStatus
import com.ixletor.vstb7.shorts.model.MicrodramaVideo
import java.time.Duration
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.android.controller.ActivityController
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowChoreographer
import org.robolectric.shadows.ShadowLooper

/**
 * The microdrama view, as the RN view manager hosts it, composes the given episodes in a
 * vertical pager; an upward swipe moves to the next episode and reports it through onEpisodeChange.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class MicroDramaViewTest {
    /**
     * A local server with the player routes; the third test adds its own route to it.
     */
    private val backend: Backend = Backend().sdkPlayerRoutes().start()

    /**
     * Kept so that tearDown can destroy whichever activity a test built.
     */
    private var controller: ActivityController<ComponentActivity>? = null

    // Leaves no composition, and no frame or dispatch pending, for the next test in this sandbox.
    @After fun tearDown() {
        controller?.destroy()
        ShadowLooper.idleMainLooper(1, java.util.concurrent.TimeUnit.SECONDS)
        backend.stop()
    }

    @Test
    fun swipingUpChangesTheEpisode() {
        // Three entitled episodes numbered 1 to 3, served as audio files by the local server.
        val videos = (1..3).map {
            MicrodramaVideo(backend.baseUrl + "offline/media/ep$it.wav", MediaType.OTHER, it, isEntitledToPlay = true)
        }
        val data = MicrodramaContentData(videos,
            MicrodramaMetadata("show-1", "Show", totalEpisodes = 3, imageMetadata = ImageMetadata("", "", ImageProvider.OTHER)),
            MicrodramaUserStatus(isFavorite = false))
        val episodes = mutableListOf<Int>()
        // Frames come only as the test advances the clock (the view runs endless loading animations).
        ShadowChoreographer.setPaused(true)
        // With frames 16 ms apart, each 16 ms idle in touch below runs about one frame.
        ShadowChoreographer.setFrameDelay(Duration.ofMillis(16))
        // setup() takes the activity through create, start and resume before the content is set.
        val activity = Robolectric.buildActivity(ComponentActivity::class.java).setup().also { controller = it }.get()
        activity.setContent {
            MicroDramaView(data, MicrodramaConfig()) { onEpisodeChange = { episodes += it.episodeNumber } }
        }
        // A second of looper time composes the view and reports the first episode.
        ShadowLooper.idleMainLooper(1, java.util.concurrent.TimeUnit.SECONDS)
        assertEquals(1, episodes.last())

        val root = activity.window.decorView
        val x = root.width / 2f
        // Every event of the gesture shares this down time, so the view treats them as one
        // gesture.
        val down = SystemClock.uptimeMillis()
        // Dispatches one event to the decor view, recycles it, then idles for a frame so the pager
        // sees each step in order.
        fun touch(action: Int, y: Float) {
            val event = MotionEvent.obtain(down, SystemClock.uptimeMillis(), action, x, y, 0)
            root.dispatchTouchEvent(event)
            event.recycle()
            ShadowLooper.idleMainLooper(16, java.util.concurrent.TimeUnit.MILLISECONDS)
        }
        // The drag starts at 80% of the height, and ten moves of 6% each end at 0.8 − 10 × 0.06 =
        // 20%, a 60% upward drag before the up event.
        touch(MotionEvent.ACTION_DOWN, root.height * 0.8f)
        for (step in 1..10) touch(MotionEvent.ACTION_MOVE, root.height * (0.8f - step * 0.06f))
        touch(MotionEvent.ACTION_UP, root.height * 0.2f)
        // Five seconds of looper time let the pager finish settling on the next page.
        ShadowLooper.idleMainLooper(Duration.ofSeconds(5).toMillis(), java.util.concurrent.TimeUnit.MILLISECONDS)

        // The last report is episode 2, the page after the first.
        assertEquals(2, episodes.last())
    }

    @Test
    fun recomposingWithTheSameEpisodeDoesNotReportItAgain() {
        val videos = (1..3).map {
            MicrodramaVideo(backend.baseUrl + "offline/media/ep$it.wav", MediaType.OTHER, it, isEntitledToPlay = true)
        }
        val episodes = mutableListOf<Int>()
        ShadowChoreographer.setPaused(true)
        ShadowChoreographer.setFrameDelay(Duration.ofMillis(16))
        // The host passes its data again (as the view manager does on each data prop).
        val dataPasses = mutableStateOf(0)
        val activity = Robolectric.buildActivity(ComponentActivity::class.java).setup().also { controller = it }.get()
        activity.setContent {
            dataPasses.value
            val data = MicrodramaContentData(videos,
                MicrodramaMetadata("show-1", "Show", totalEpisodes = 3, imageMetadata = ImageMetadata("", "", ImageProvider.OTHER)),
                MicrodramaUserStatus(isFavorite = false))
            MicroDramaView(data, MicrodramaConfig()) { onEpisodeChange = { episodes += it.episodeNumber } }
        }
        ShadowLooper.idleMainLooper(1, java.util.concurrent.TimeUnit.SECONDS)
        // Triggers the recomposition with equal data.
        dataPasses.value = 1
        ShadowLooper.idleMainLooper(1, java.util.concurrent.TimeUnit.SECONDS)

        // The first episode was reported once and not again after the recomposition.
        assertEquals(listOf(1), episodes)
    }

    @Test
    fun theCurrentPagesNeighboursLoadTheirOwnEpisodes() {
        val requested = java.util.concurrent.CopyOnWriteArrayList<String>()
        // Records the file name of every manifest requested under /clips and answers 404; the
        // request itself shows that a player was built for that page.
        backend.route("GET", "/clips/(\\w+)\\.m3u8") { _, g -> requested += g[0]; Response(404, "") }
        val videos = (1..3).map { MicrodramaVideo(backend.baseUrl + "clips/ep$it.m3u8", MediaType.HLS, it, isEntitledToPlay = true) }
        // The manager is used directly, with no view around it.
        val manager = DefaultPlayerManager()
        // The last episode is current: its player also builds the one before it, and none past the list.
        manager.preloadPages(setOf(2), videos, 2)
        val deadline = System.currentTimeMillis() + 5_000
        // The loop polls for up to 5 s, idling the main looper between polls so that player work
        // posted there runs.
        while (requested.toSet().size < 2 && System.currentTimeMillis() < deadline) {
            ShadowLooper.idleMainLooper()
            Thread.sleep(20)
        }
        assertEquals(setOf("ep2", "ep3"), requested.toSet())
        // Page 3 lies past the end of the three-item list, so no player is built for it.
        assertFalse(manager.hasPlayerForPage(3))
        // Releases the players that the manager built.
        manager.cleanup()
    }
}
