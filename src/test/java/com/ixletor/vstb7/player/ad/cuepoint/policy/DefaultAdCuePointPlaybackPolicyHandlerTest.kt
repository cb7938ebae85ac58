/*
 * Exercises DefaultAdCuePointPlaybackPolicyHandler against a proxy Player whose only live
 * behaviour is seek, which records each target and moves the reported position there. Each test
 * builds a handler with a fast-forward rule and an auto-seek rule and gives it the preroll and
 * midroll as its context. The test then drives it through resolveSeekIntent, setActiveAdBreak,
 * adTrackingEvent assignments or playbackInterrupted, and compares the full list of seeks. A
 * content position maps to a stream position by adding the durations of the breaks before it, so
 * 120000 becomes 120000 + 10000 + 30000 = 160000.
 */
package com.ixletor.vstb7.player.ad.cuepoint.policy

import com.ixletor.vstb7.player.Player
import com.ixletor.vstb7.player.ad.AdBreakInfo
import com.ixletor.vstb7.player.ad.AdContentTimePosition
import com.ixletor.vstb7.player.ad.AdTrackingEvent
import com.ixletor.vstb7.player.model.PlaybackProperties
import com.ixletor.vstb7.player.model.PlaybackState
import java.lang.reflect.Proxy
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/**
 * The ad playback rules applied to seeks over the ad breaks of a stream (a preroll of 10 s at 0
 * and a midroll of 30 s at content 60 s, so at stream 70 s).
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = android.app.Application::class)
class DefaultAdCuePointPlaybackPolicyHandlerTest {
    /**
     * Holds every seek target in order, and the assertions compare the whole list.
     */
    private val seeks = mutableListOf<Long>()
    /**
     * Starts at 20000 ms, after the preroll and before the midroll, and each seek overwrites it.
     */
    private var positionMs = 20_000L
    /**
     * The handler receives this same object through getPlaybackProperties, so the test sees
     * changes it makes, such as initialStartTimeMs being reset.
     */
    private val properties = PlaybackProperties()

    /** The content player, seen through the members the rules use. */
    private val player = Proxy.newProxyInstance(Player::class.java.classLoader, arrayOf(Player::class.java)) { _, method, args ->
        when (method.name) {
            "seek" -> seeks.add(args[0] as Long).let { positionMs = args[0] as Long; null }
            "getCurrentTimeInWindowMs" -> positionMs
            "getCurrentWindowDurationMs" -> 300_000L
            "getPlaybackProperties" -> properties
            "getPlaybackState" -> PlaybackState.STARTED
            else -> null
        }
    } as Player

    /**
     * The preroll sits at content 0 and lasts 10000 ms, so it covers stream 0 to 10000.
     */
    private val preroll = AdBreakInfo("pre", AdContentTimePosition.PREROLL, 1, 0.0, durationMs = 10_000.0, totalAds = 1)
    /**
     * The midroll sits at content 60000, which is stream 60000 + 10000 = 70000, and it ends at
     * stream 100000.
     */
    private val midroll = AdBreakInfo("mid", AdContentTimePosition.MIDROLL, 1, 60_000.0, durationMs = 30_000.0, totalAds = 1)

    /**
     * Only the first and fourth rule arguments change between tests, while 200, 300 and 500 are
     * passed every time.
     */
    private fun handler(fastForwardRule: Int, autoSeekRule: Int) = DefaultAdCuePointPlaybackPolicyHandler(player,
        DefaultAdCuePointPlaybackPolicy().apply { setAdPlaybackRules(fastForwardRule, 200, 300, autoSeekRule, 500) }
    ).apply { setAdHandlingContext(listOf(preroll, midroll)) }

    @Test
    fun seekOverAnUnwatchedBreakPlaysItFirstThenGoesOn() {
        val handler = handler(fastForwardRule = 101, autoSeekRule = 400)
        // Content 120000 lies past the midroll, which has not been played yet.
        handler.resolveSeekIntent(120_000)
        // The midroll's start in the stream (60 s + the 10 s preroll) is sought first.
        assertEquals(listOf(70_000L), seeks)
        // Starting and then ending the active midroll releases the seek that was held back.
        handler.setActiveAdBreak(midroll)
        handler.adTrackingEvent = AdTrackingEvent.AD_BREAK_STARTED_EVENT
        handler.adTrackingEvent = AdTrackingEvent.AD_BREAK_ENDED_EVENT
        // Then the requested content position, past both breaks.
        assertEquals(listOf(70_000L, 160_000L), seeks)
    }

    @Test
    fun aWatchedBreakIsNotPlayedAgainUnderRule102() {
        val handler = handler(fastForwardRule = 102, autoSeekRule = 400)
        // Under rule 102, a midroll that has been marked started counts as watched, so the seek
        // goes straight to 120000 + 40000 = 160000.
        handler.setActiveAdBreak(midroll)
        handler.adTrackingEvent = AdTrackingEvent.AD_BREAK_STARTED_EVENT
        // Moved back before the midroll, so the seek crosses it again.
        positionMs = 20_000L
        handler.resolveSeekIntent(120_000)
        assertEquals(listOf(160_000L), seeks)
    }

    @Test
    fun aStartPositionPlaysThePrerollFirstUnderRule401() {
        // A start position of 120000 ms, set before the handler is built.
        properties.initialStartTimeMs = 120_000
        val handler = handler(fastForwardRule = 101, autoSeekRule = 401)
        handler.resolveSeekIntent(120_000)
        // Rule 401 plays the preroll at 0 first.
        assertEquals(listOf(0L), seeks)
        handler.adTrackingEvent = AdTrackingEvent.AD_BREAK_ENDED_EVENT
        // When the break ends, playback resumes at the start position's stream value, 160000.
        assertEquals(listOf(0L, 160_000L), seeks)
        // The handler clears initialStartTimeMs to 0 once it has been used.
        assertEquals(0L, properties.initialStartTimeMs)
    }

    @Test
    fun anInterruptionInABreakSeeksPastItUnderRule300() {
        val handler = handler(fastForwardRule = 101, autoSeekRule = 400)
        handler.setActiveAdBreak(midroll)
        // 75000 ms lies inside the midroll's stream span, 70000 to 100000.
        positionMs = 75_000L
        handler.playbackInterrupted()
        // The interruption seeks to the midroll's stream end, 70000 + 30000 = 100000.
        assertEquals(listOf(100_000L), seeks)
    }
}
