/*
 * Checks that promos play as ad breaks over a content player, built from a table of stream
 * windows, and that the app sees content time with the promo windows taken out. The first two
 * tests give the PromoPlayer a reflective proxy as its content player: the proxy keeps the
 * listeners the promo player adds, and the test calls them directly with state and progress
 * updates, then idles the main looper so that posted callbacks run before the checks. The third
 * test builds the same thing over a real stream from a local server through PromoPlayerBuilder and
 * composablePlayerWith, and checks a seek that crosses a promo.
 */
package com.ixletor.vstb7.player.internal.promo

import android.app.Application
import android.os.Looper
import backend.Backend
import backend.tvPlaybackRoutes
import com.ixletor.vstb7.player.Player
import com.ixletor.vstb7.player.PlayerBuilder
import com.ixletor.vstb7.player.awaitUntil
import com.ixletor.vstb7.player.composablePlayerWith
import com.ixletor.vstb7.player.ad.AdBreakInfo
import com.ixletor.vstb7.player.ad.AdEventListener
import com.ixletor.vstb7.player.ad.AdInfo
import com.ixletor.vstb7.player.model.BufferingState
import com.ixletor.vstb7.player.model.DRMScheme
import com.ixletor.vstb7.player.model.MediaType
import com.ixletor.vstb7.player.model.PlaybackProperties
import com.ixletor.vstb7.player.model.PlaybackState
import com.ixletor.vstb7.player.model.PlayerContext
import com.ixletor.vstb7.player.model.SeekingState
import com.ixletor.vstb7.player.promo.Promo
import com.ixletor.vstb7.player.promo.PromoAdPlaybackPolicy
import com.ixletor.vstb7.player.promo.PromoPlayerBuilder
import java.lang.ref.Reference
import java.lang.reflect.Proxy
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/**
 * A bumper promo before the content (in the stream at 0–5 s) and a promo at content 60 s play
 * as ad breaks while the content player plays, and the app sees content time without them.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class PromoPlayerTest {
    /**
     * Holds the listeners that the promo player adds to the content proxy; the tests play the
     * content by calling onStateChange and onProgressUpdate on each of them.
     */
    private val contentListeners = mutableListOf<Player.Listener>()
    /**
     * Records each position passed to the proxy's seek, in the order of the calls.
     */
    private val seeks = mutableListOf<Long>()

    /** The content player, seen through the members the promo player uses. */
    private val content = Proxy.newProxyInstance(Player::class.java.classLoader, arrayOf(Player::class.java)) { _, method, args ->
        when (method.name) {
            "addListener" -> contentListeners.add(args[0] as Player.Listener).let { null }
            "seek" -> seeks.add(args[0] as Long).let { null }
            "getPlaybackProperties" -> PlaybackProperties()
            else -> when (method.returnType) {
                // Any other method returns a zero of its primitive return type, because a proxy
                // that returns null for a primitive throws NullPointerException on unboxing;
                // methods that return objects get null.
                java.lang.Boolean.TYPE -> false
                Integer.TYPE -> 0
                java.lang.Long.TYPE -> 0L
                java.lang.Float.TYPE -> 0f
                java.lang.Double.TYPE -> 0.0
                else -> null
            }
        }
    } as Player

    @Test
    fun promosPlayAsAdBreaksOverTheContent() {
        // The last two numbers of each promo are its window in stream milliseconds, as the class
        // comment gives them: the bumper covers 0–5 s and the trailer covers 65–75 s, which is
        // content 60 s once the 5 s bumper is taken out.
        val promos = listOf(
            Promo("bumper", "promo", 5_000.0, 0.0, 5_000.0),
            Promo("trailer", "promo", 10_000.0, 65_000.0, 75_000.0)
        )
        // The promo player has added its listener to the proxy by the time the state and progress
        // updates below are sent.
        val player = PromoPlayer(content, promos, PromoAdPlaybackPolicy())
        val events = mutableListOf<String>()
        val adListener = object : AdEventListener {
            override fun onAdBreakStart(adBreakInfo: AdBreakInfo?) { events += "breakStart ${adBreakInfo?.contentTimePosition}" }
            override fun onAdBreakEnd(adBreakInfo: AdBreakInfo?) { events += "breakEnd" }
            override fun onAdStart(adInfo: AdInfo) { events += "adStart ${adInfo.adID}" }
            override fun onAdEnd(adInfo: AdInfo) { events += "adEnd ${adInfo.adID}" }
        }
        player.registerAdListener(adListener)
        val progress = mutableListOf<Long>()
        val progressListener = object : Player.Listener {
            override fun onProgressUpdate(currentTimeInWindowMs: Long, currentWindowDurationMs: Long) { progress += currentTimeInWindowMs }
        }
        player.addListener(progressListener)
        player.play()
        // The content is reported as loaded before any progress is sent, in the order a real
        // content player reports them.
        contentListeners.forEach { it.onStateChange(PlaybackState.LOADED, BufferingState.INACTIVE, SeekingState.INACTIVE) }

        // The ten stream positions cross both windows: 0–2 s fall in the bumper, 5 s ends it, 65 s
        // and 66 s fall in the trailer, and 75 s ends it. The index assertion below expects one
        // progress callback for each update.
        listOf(0L, 1_000L, 2_000L, 5_000L, 30_000L, 64_000L, 65_000L, 66_000L, 75_000L, 80_000L).forEach { position ->
            contentListeners.forEach { it.onProgressUpdate(position, 135_000L) }
        }
        // Runs the callbacks that the player posts to the main looper, so the events and progress
        // are complete before they are checked.
        shadowOf(Looper.getMainLooper()).idle()
        // The bumper at stream 0 comes as a PREROLL break and the trailer as a MIDROLL break, each
        // with one start and one end of a single ad.
        assertEquals(listOf("breakStart PREROLL", "adStart bumper", "adEnd bumper", "breakEnd",
            "breakStart MIDROLL", "adStart trailer", "adEnd trailer", "breakEnd"), events)
        // 30 s in the stream is 25 s of content; 80 s is 65 s (both promos before it).
        assertEquals(25_000L, progress[4])
        // 80 000 − 5 000 (bumper) − 10 000 (trailer) = 65 000 ms of content.
        assertEquals(65_000L, progress.last())
        // The player holds its listeners weakly: they stay reachable until the checks are done.
        Reference.reachabilityFence(adListener); Reference.reachabilityFence(progressListener)
    }

    /**
     * Only the trailer is given here, so the break must wait for its own window and not begin on
     * the first progress update.
     */
    @Test
    fun aMidrollPromoStartsOnlyAtItsOwnPosition() {
        val player = PromoPlayer(content, listOf(Promo("trailer", "promo", 10_000.0, 65_000.0, 75_000.0)), PromoAdPlaybackPolicy())
        val events = mutableListOf<String>()
        val adListener = object : AdEventListener {
            override fun onAdBreakStart(adBreakInfo: AdBreakInfo?) { events += "breakStart at ${adBreakInfo?.adBreakStartTimeOffsetMs?.toLong()}" }
        }
        player.registerAdListener(adListener)
        // play() is never called in this test; the break is driven by the loaded state and the
        // progress updates alone.
        contentListeners.forEach { it.onStateChange(PlaybackState.LOADED, BufferingState.INACTIVE, SeekingState.INACTIVE) }
        // Sends one stream position and then idles the main looper, so each check sees every
        // callback that position caused.
        val progressTo = { position: Long ->
            contentListeners.forEach { it.onProgressUpdate(position, 135_000L) }
            shadowOf(Looper.getMainLooper()).idle()
        }
        // 0 s and 30 s both fall before the trailer's start at 65 s.
        listOf(0L, 30_000L).forEach(progressTo)
        // Before 65 s the content plays as content.
        assertEquals(listOf<String>(), events)
        assertEquals(PlayerContext.MAIN, player.playerContext)
        // 66 s falls inside the 65–75 s window. The break reports the window start of 65 000 as
        // its offset, not the 66 000 that was sent.
        progressTo(66_000L)
        assertEquals(listOf("breakStart at 65000"), events)
        Reference.reachabilityFence(adListener)
    }

    /**
     * As the RN module builds it: a bumper (stream 0–4 s) and a midroll promo (stream 12–16 s)
     * over a real stream, and a seek to content 20 s past the midroll under the default rule 100.
     */
    @Test
    fun aSeekPastAMidrollPromoPlaysItThenGoesOnToTheTarget() {
        // A local server with the TV playback routes serves the real promo stream for this test
        // only, and is stopped in the finally block.
        val backend = Backend().tvPlaybackRoutes().start()
        val content = PlayerBuilder().mediaURL(backend.baseUrl + "media/tv/promo.wav").mediaType(MediaType.OTHER)
            .drmScheme(DRMScheme.NONE).build(RuntimeEnvironment.getApplication())
        val promos = listOf(Promo("bumper", "promo", 4_000.0, 0.0, 4_000.0), Promo("trailer", "promo", 4_000.0, 12_000.0, 16_000.0))
        // The builder takes the same Promo list and wraps the real content player, in place of the
        // proxy used above.
        val promoPlayer = PromoPlayerBuilder(promos).build(content)
        val events = mutableListOf<String>()
        val adListener = object : AdEventListener {
            override fun onAdStart(adInfo: AdInfo) { events += "adStart ${adInfo.adID}" }
            override fun onAdBreakEnd(adBreakInfo: AdBreakInfo?) { events += "breakEnd ${adBreakInfo?.adBreakID}" }
        }
        promoPlayer.registerAdListener(adListener)
        // The checks go through the composed player, so seek and currentTimeInWindowMs here work
        // in content time.
        val player = promoPlayer.composablePlayerWith()
        try {
            player.play()
            // The test waits for a position above zero as well as the bumper's end, so the content
            // has started before the seek.
            awaitUntil(what = "the bumper to end") { "breakEnd bumper" in events && player.currentTimeInWindowMs > 0 }
            // The trailer starts at content 8 s (stream 12 s minus the 4 s bumper), so a seek to
            // content 20 s passes it.
            player.seek(20_000)
            // The midroll plays first (stream 12 s), then the player goes on to content 20 s (stream 28 s).
            awaitUntil(what = "the midroll promo to end") { "breakEnd trailer" in events }
            // The range 20 000–22 000 allows up to 2 s of playback after the seek has landed
            // before the position is read.
            awaitUntil(what = "the seek target", tries = 4) { player.currentTimeInWindowMs in 20_000L..22_000L }
            assertEquals(listOf("adStart bumper", "breakEnd bumper", "adStart trailer", "breakEnd trailer"), events)
        } finally {
            // Runs even when a wait fails, so the player and the server are released either way.
            player.stop(); backend.stop()
            Reference.reachabilityFence(adListener)
        }
    }
}
