/*
 * Checks the heartbeat manager against the player backend. Each test wraps a ScriptedPlayer in a
 * composable player, attaches a heartbeat manager with a one-second sync interval and an initial
 * token, and starts playback. awaitUntil then polls what can be observed: the manager's
 * heartbeatToken changing, or aborts appearing on the player. The backend and platform authorizer
 * are created fresh in setUp and released in tearDown.
 */
package com.ixletor.vstb7.heartbeat

import android.app.Application
import backend.Backend
import com.ixletor.vstb7.heartbeat.model.HeartbeatConfiguration
import com.ixletor.vstb7.platform.PlatformAuthorizer
import com.ixletor.vstb7.player.ScriptedPlayer
import com.ixletor.vstb7.player.awaitUntil
import com.ixletor.vstb7.player.composablePlayerWith
import com.ixletor.vstb7.player.model.PlaybackState
import com.ixletor.vstb7.player.platformAuthorizer
import com.ixletor.vstb7.player.playerBackend
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/** Heartbeats while playing, with the token the server rotates, and the server's stop answers. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class HeartbeatTest {
    /**
     * Both fields are set in setUp before each test.
     */
    private lateinit var backend: Backend
    private lateinit var authorizer: PlatformAuthorizer

    @Before fun setUp() {
        backend = playerBackend()
        authorizer = platformAuthorizer(backend)
    }
    /**
     * The authorizer is disposed before the backend it talks to is stopped.
     */
    @After fun tearDown() { authorizer.dispose(); backend.stop() }

    /** Attaches a heartbeat manager to [player], as the TV program does, and starts playback. */
    private fun playWithHeartbeat(contentId: String, player: ScriptedPlayer): HeartbeatManager {
        // The content id picks the server's answer: mv-1001 plays normally, live-blackout-1 and
        // premium-locked-1 are refused.
        val composable = player.composablePlayerWith()
        // The one-second interval keeps the waits for successive heartbeats short.
        return HeartbeatFactory.createHeartbeatManager(contentId, "device-1", "hb-from-authorization",
            HeartbeatConfiguration(heartbeatEndPointURL = backend.baseUrl, heartbeatSyncIntervalMs = 1000),
            authorizer, composable).also { composable.play() }
    }

    @Test
    fun sendsHeartbeatsWithTheTokenTheServerLastIssued() {
        val player = ScriptedPlayer()
        val manager = playWithHeartbeat("mv-1001", player)
        // The first accepted heartbeat replaces the token taken from authorization.
        awaitUntil(what = "a rotated token") { manager.heartbeatToken != "hb-from-authorization" }
        val first = manager.heartbeatToken
        // The stand-in refuses a stale token, so a second accepted heartbeat proves the new one was sent.
        awaitUntil(what = "the next heartbeat") { manager.heartbeatToken != first }
        // Normal heartbeats never abort the player.
        assertTrue(player.aborts.isEmpty())
    }

    @Test
    fun blackoutAndNotEntitledAnswersStopThePlayer() {
        // The blackout case uses a live player.
        val blackedOut = ScriptedPlayer(isLive = true)
        playWithHeartbeat("live-blackout-1", blackedOut)
        awaitUntil(what = "the blackout abort") { blackedOut.aborts.isNotEmpty() }
        // After the blackout abort the player is back to IDLE.
        assertEquals(PlaybackState.IDLE, blackedOut.playbackState)

        val locked = ScriptedPlayer()
        playWithHeartbeat("premium-locked-1", locked)
        awaitUntil(what = "the not-entitled abort") { locked.aborts.isNotEmpty() }
        // Blackout and not-entitled refusals abort with different error codes.
        assertNotEquals(blackedOut.aborts[0].errorCode, locked.aborts[0].errorCode)
    }
}
