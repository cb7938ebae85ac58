/*
 * Tests that the stream concurrency manager reserves and releases playback slots on the test
 * backend, and that repeated real playback starts leave no uncaught exceptions. Each test builds
 * players, attaches one manager per player through the factory, then polls the backend's recorded
 * streams or the players' states. The backend and the authorizer are made fresh for each test in
 * setUp and are torn down after it.
 */
package com.ixletor.vstb7.streamconcurrency

import android.app.Application
import backend.Backend
import backend.tvPlaybackRoutes
import com.ixletor.vstb7.platform.DefaultDeviceInfoPlatformClient
import com.ixletor.vstb7.platform.PlatformAuthorizer
import com.ixletor.vstb7.player.PlayerBuilder
import com.ixletor.vstb7.player.ScriptedPlayer
import com.ixletor.vstb7.player.awaitUntil
import com.ixletor.vstb7.player.composablePlayerWith
import com.ixletor.vstb7.player.model.DRMScheme
import com.ixletor.vstb7.player.model.MediaType
import com.ixletor.vstb7.player.model.PlaybackState
import com.ixletor.vstb7.player.platformAuthorizer
import com.ixletor.vstb7.player.playerBackend
import com.ixletor.vstb7.streamconcurrency.StreamConcurrencyManager.StreamConcurrencyConfiguration
import java.util.concurrent.CopyOnWriteArrayList
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config

/** A stream slot is reserved while playing and released on stop; past the limit the player is stopped. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class StreamConcurrencyTest {
    /**
     * Both are set in setUp before every test and released in tearDown after it.
     */
    private lateinit var backend: Backend
    private lateinit var authorizer: PlatformAuthorizer

    /**
     * The authorizer is built on the backend, so the backend must exist first.
     */
    @Before fun setUp() { backend = playerBackend(); authorizer = platformAuthorizer(backend) }
    /**
     * Teardown runs in reverse order of creation, disposing the authorizer while its backend is
     * still running.
     */
    @After fun tearDown() { authorizer.dispose(); backend.stop() }

    /**
     * Device ids holding a stream for the "guest" account, read from the backend's state; this is
     * an empty set when the key is absent, is not a map, or has no "guest" entry.
     */
    @Suppress("UNCHECKED_CAST")
    private fun activeDevices() = (backend.state["sdkPlayer.streams"] as? Map<String, Map<String, String>>)?.get("guest")?.keys.orEmpty()

    /** Managers kept as the app keeps them while the content plays; the stream is reserved on load, and the long sync interval adds no other call. */
    private val managers = mutableListOf<StreamConcurrencyManager>()

    /**
     * Wraps a scripted player, attaches a manager that reserves on load and syncs only every 60 s,
     * then starts playback and returns the player so the test can inspect its aborts.
     */
    private fun playOn(deviceId: String) = ScriptedPlayer().also { player ->
        val composable = player.composablePlayerWith()
        managers += StreamConcurrencyFactory.createStreamConcurrencyManager(composable, authorizer,
            StreamConcurrencyConfiguration(backend.baseUrl, DefaultDeviceInfoPlatformClient(deviceId),
                streamConcurrencySyncIntervalMs = 60_000, reserveStreamOnPlayerLoad = true))
        // Play is called only after the manager is attached, so the manager is in place from the
        // player's first state change.
        composable.play()
    }

    @Test
    fun reservesOnPlayReleasesOnStopAndStopsTheThirdDevice() {
        val first = playOn("tv-1")
        val second = playOn("tv-2")
        awaitUntil(what = "two reserved streams") { activeDevices() == setOf("tv-1", "tv-2") }

        // The stand-in allows two streams per account, so the third device's reservation is refused.
        val third = playOn("tv-3")
        // The refusal shows up as an abort recorded on the third player.
        awaitUntil(what = "the limit refusal") { third.aborts.isNotEmpty() }
        // The refusal must hit only the device over the limit, never the two that already hold
        // slots.
        assertTrue(first.aborts.isEmpty() && second.aborts.isEmpty())

        // Moving the first player to IDLE is what releases its slot.
        first.moveTo(PlaybackState.IDLE)
        // tv-3 never appears here because its reservation was refused.
        awaitUntil(what = "the released slot") { activeDevices() == setOf("tv-2") }
    }

    /** Each start of a real player brings several STARTED reports, whose state steps run at once on background threads. */
    @Test
    fun repeatedPlayStartsRaiseNothing() {
        // Adds the routes that serve the media file played below.
        backend.tvPlaybackRoutes()
        // The handler can be called from several background threads at once, so the list must take
        // concurrent appends.
        val raised = CopyOnWriteArrayList<Throwable>()
        // The default handler is swapped to catch exceptions thrown on any thread, and it is
        // restored in finally even when a wait times out.
        val previous = Thread.getDefaultUncaughtExceptionHandler()
        Thread.setDefaultUncaughtExceptionHandler { _, e -> raised += e }
        try {
            // Six rounds, each with a new player and a default-configured manager on the same
            // device.
            repeat(6) {
                val player = PlayerBuilder().mediaURL(backend.baseUrl + "media/tv/mv-1001.wav").mediaType(MediaType.OTHER)
                    .drmScheme(DRMScheme.NONE).build(RuntimeEnvironment.getApplication()).composablePlayerWith()
                managers += StreamConcurrencyFactory.createStreamConcurrencyManager(player, authorizer,
                    StreamConcurrencyConfiguration(backend.baseUrl, DefaultDeviceInfoPlatformClient("tv-1")))
                player.play()
                awaitUntil(what = "start $it", stepMs = 100) { player.playbackState == PlaybackState.STARTED }
                // Waiting for IDLE before the next round keeps a round's stop from overlapping the
                // next round's start.
                player.stop()
                awaitUntil(what = "stop $it", stepMs = 100) { player.playbackState == PlaybackState.IDLE }
            }
        } finally {
            Thread.setDefaultUncaughtExceptionHandler(previous)
        }
        // Comparing against an empty list makes a failure print the caught throwables.
        assertEquals(emptyList<Throwable>(), raised)
    }
}
