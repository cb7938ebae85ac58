/*
 * Checks how the sideband metadata handler receives cue points as server-sent events from a local
 * server and passes each one to its callback only once the stream position passed to
 * maybeProcessSidebandMetadata reaches it. The first test advances the position step by step and
 * turns each delivered item into track, ad and sweeper metadata. The second test checks that
 * stopping a handler, whether it connected or failed, ends all delivery, including a reconnect
 * that is already scheduled on the main looper.
 */
package com.ixletor.vstb7.player.triton.internal.sbm

import android.app.Application
import android.os.Looper
import backend.Backend
import backend.sdkExtrasRoutes
import com.ixletor.vstb7.player.triton.internal.sbm.SidebandMetadataEventHandler.SidebandMetadataConnectionStatus.CLOSED
import com.ixletor.vstb7.player.triton.internal.sbm.model.StreamSidebandMetadata
import com.ixletor.vstb7.player.triton.internal.sbm.util.generateSBMSessionID
import com.ixletor.vstb7.player.triton.model.SweeperType
import com.ixletor.vstb7.player.triton.model.buildAdCuePointMetadata
import com.ixletor.vstb7.player.triton.model.buildSweeperCuePointMetadata
import com.ixletor.vstb7.player.triton.model.buildTrackCuePointMetadata
import java.time.Duration
import java.util.concurrent.CopyOnWriteArrayList
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/**
 * The cue points of a Triton stream arrive as server-sent events from the
 * stand-in and are handed on when the stream reaches their position; they become the track, ad and
 * sweeper metadata the player sends.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class SidebandMetadataEventHandlerTest {
    /**
     * Serves the metadata events and the missing route that the failing handler uses.
     */
    private val backend = Backend().sdkExtrasRoutes().start()

    @After
    fun stop() = backend.stop()

    /**
     * Polls every 20 ms for at most 10 s and returns quietly on timeout, so a missed condition
     * shows up as the assertion that follows it failing.
     */
    private fun waitFor(condition: () -> Boolean) {
        val end = System.currentTimeMillis() + 10_000
        while (!condition() && System.currentTimeMillis() < end) Thread.sleep(20)
    }

    @Test
    fun cuePointsAreHandedOnAtTheirStreamPosition() {
        val delivered = CopyOnWriteArrayList<StreamSidebandMetadata>()
        // Each handler gets a fresh session id in its URL. The callback may be given null, and
        // this one keeps only the non-null items.
        val handler = SidebandMetadataEventHandler(backend.baseUrl + "triton/sbm?sbmid=" + generateSBMSessionID(), 0, 1000) {
            it?.let { delivered += it }
        }
        handler.start { _, _ -> }
        // A cue point at position 0 is handed on at once.
        waitFor { delivered.isNotEmpty() }
        assertEquals("The Stand-ins", buildTrackCuePointMetadata(delivered.single()).artistName)

        // Position 2 is still before the second cue point, so nothing more is delivered.
        handler.maybeProcessSidebandMetadata(2)
        assertEquals(1, delivered.size)
        // The check calls the handler again on each poll, because the ad's event may arrive from
        // the server after the first call at position 3.
        waitFor { handler.maybeProcessSidebandMetadata(3); delivered.size == 2 }
        val ad = buildAdCuePointMetadata(delivered[1])
        // The ad gives its type, a VAST URL on this server and a duration of 30000.
        assertEquals(listOf("spot", backend.baseUrl + "triton/vast/ad-1", "30000"), listOf(ad.adType, ad.vastRemote, ad.duration.toString()))
        waitFor { handler.maybeProcessSidebandMetadata(5); delivered.size == 3 }
        // The sweeper is held back until position 5.
        assertEquals(SweeperType.STATION_ID, buildSweeperCuePointMetadata(delivered[2]).type)
    }

    @Test
    fun nothingIsHandedOnOrRetriedAfterStop() {
        val delivered = CopyOnWriteArrayList<StreamSidebandMetadata?>()
        // This callback keeps nulls as well, so any delivery at all after stop would show up in
        // the list.
        val connected = SidebandMetadataEventHandler(backend.baseUrl + "triton/sbm?sbmid=" + generateSBMSessionID(), 0, 1000) { delivered += it }
        val failing = SidebandMetadataEventHandler(backend.baseUrl + "triton/sbm/missing?sbmid=" + generateSBMSessionID(), 1, 1000) { delivered += it }
        connected.start { _, _ -> }
        // Stopped straight after start, so any event that arrives later must be dropped.
        connected.stop()
        failing.start { _, _ -> }
        val mainLooper = shadowOf(Looper.getMainLooper())
        // The test waits until the failing connection is closed and a task is scheduled on the
        // main looper, which is the retry that stop must cancel.
        waitFor { failing.sidebandMetadataConnectionStatus == CLOSED && mainLooper.nextScheduledTaskTime != Duration.ZERO }
        failing.stop()
        // Runs 10 s of main-looper time, so any retry still scheduled would run before the final
        // check.
        mainLooper.idleFor(Duration.ofSeconds(10))
        assertEquals(emptyList<StreamSidebandMetadata?>(), delivered)
    }
}
