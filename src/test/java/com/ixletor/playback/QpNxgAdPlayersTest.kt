package com.ixletor.playback

import android.content.ComponentName
import android.content.Intent
import android.content.IntentFilter
import android.os.Looper
import android.os.SystemClock
import androidx.media3.session.MediaLibraryService
import backend.sdkExtrasRoutes
import com.facebook.react.bridge.JavaOnlyArray
import com.facebook.react.bridge.JavaOnlyMap
import com.facebook.react.bridge.PromiseImpl
import com.facebook.react.bridge.ReadableArray
import com.facebook.react.bridge.ReadableMap
import com.ixletor.StandInPlatform
import com.ixletor.vstb7.player.ComposablePlayer
import com.ixletor.vstb7.player.ad.brightcove.BrightcovePlayer
import com.ixletor.vstb7.player.audio.browser.internal.AudioContentMediaControllerAdapter
import com.ixletor.vstb7.player.ima.IMAPlayer
import com.ixletor.vstb7.player.internal.promo.PromoPlayer
import tv.garrorel.app.AudioLibraryService
import com.ixletor.vstb7.player.triton.TritonPlayer
import java.time.Duration
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowSystemClock
import tv.garrorel.app.JsHost
import tv.garrorel.app.MainApplication
import tv.garrorel.app.ShadowWidevine

/** The player module's ad players and ad calls as JS reaches them; under Robolectric no ad loads. */
@RunWith(RobolectricTestRunner::class)
@Config(application = MainApplication::class, shadows = [ShadowWidevine::class])
class QpNxgAdPlayersTest {
    private val platform = StandInPlatform().also { it.backend.sdkExtrasRoutes() }
    private val base = platform.backend.baseUrl
    private val host = JsHost()
    private val m = "QpNxgPlayer"
    private val content = base + "triton/stream.wav?sbmid=content"
    private val created = mutableListOf<Int>()

    @After
    fun tearDown() {
        // A player left playing would post its track events into the next test's start.
        created.forEach { host.call(m, "stop", it, timeoutMs = 1_000) }
        platform.close()
        JsHost.stopProgram()
    }

    /** Creates a player as JS does, advancing the fake clock (the DAI stream's wait runs on it) until the ID arrives. */
    private fun create(vararg config: Any?): Int {
        var id: Int? = null
        val module = host.context.getNativeModule(m) as QpNxgPlayerModule
        module.createPlayer(JavaOnlyMap.of("mediaURL", content, "mediaType", "OTHER", *config), PromiseImpl({ id = it[0] as Int }, { throw AssertionError("${it[0]}") }))
        return awaitValue { id }.also { created += it }
    }

    private fun <T> awaitValue(ask: () -> T?): T {
        repeat(300) {
            ask()?.let { return it }
            ShadowSystemClock.advanceBy(Duration.ofMillis(100))
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(20)
        }
        throw AssertionError("no answer")
    }

    private fun composed(id: Int) = (QpNxgPlayerModule.playerFor(id) as ComposablePlayer).composedPlayer

    /** Idles the UI thread on the fake clock until JS got the event of this player that matches. */
    private fun awaitEvent(id: Int, name: String, match: (ReadableMap) -> Boolean = { true }): ReadableMap {
        val end = System.currentTimeMillis() + 10_000
        while (System.currentTimeMillis() < end) {
            host.jsCalls.firstOrNull { it[0] == "emit" && it[1] == name && (it[2] as ReadableMap).getInt("playerID") == id && match(it[2] as ReadableMap) }
                ?.let { return it[2] as ReadableMap }
            ShadowSystemClock.advanceBy(Duration.ofMillis(100))
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(20)
        }
        throw AssertionError("no $name event in ${host.jsCalls.map { it[1] }}")
    }

    private fun play(id: Int) {
        host.call(m, "attachListener", id)
        host.call(m, "play", id)
    }

    private fun awaitStarted(id: Int) = awaitEvent(id, "onStateChange") { it.getString("playbackState") == "STARTED" }

    private fun cuePoints(id: Int) = (host.call(m, "getCuePoints", id)!!.value as ReadableArray).toArrayList().map { (it as Map<*, *>)["position"] }

    /** A VAST tag gives an IMA ad player whose failed ad reaches JS before the content plays; its ad calls answer, detaching drops its ad listener. */
    @Test
    fun imaClientSideAdsFailToJsAndTheContentPlays() {
        val id = create("adTagUrl", base + "ads/vast/preroll")
        assertTrue(composed(id) is IMAPlayer)
        play(id)
        assertEquals(266241, awaitEvent(id, "onAdError").getMap("error")!!.getInt("errorCode"))
        awaitStarted(id)
        assertEquals("false", host.call(m, "isAdPlaying", id)!!.value)
        assertEquals(emptyList<Any>(), cuePoints(id))
        assertNull(host.call(m, "replaceAdTag", id, JavaOnlyMap.of("cust_params", "a=1"))!!.error)
        assertNull(host.call(m, "skipAd", id)!!.error)
        assertNull(host.call(m, "discardAdBreak", id)!!.error)
        assertNull(host.call(m, "getStreamId", id)!!.value)
        host.call(m, "detachListener", id)
        assertEquals(0, (composed(id) as IMAPlayer).adListeners.size)
    }

    /** A VOD DAI stream that never resolves plays the config's media as fallback, and JS hears of the failed stream. */
    @Test
    fun imaDaiPlaysTheFallbackContent() {
        val id = create("adType", "VOD", "contentSourceID", "cms-1", "videoID", "video-1")
        val dai = composed(id) as IMAPlayer
        assertEquals(content, dai.contentURL)
        play(id)
        assertEquals(266241, awaitEvent(id, "onAdError").getMap("error")!!.getInt("errorCode"))
        awaitStarted(id)
        // A live stream in fallback mode goes through the IMA extension over the config's player instead.
        val live = create("adType", "LIVE", "assetKey", "live-1", "imaFallbackMode", true, "mediaType", "HLS")
        assertTrue(composed(live) is IMAPlayer)
        play(live)
        assertEquals(1020, awaitEvent(live, "onAdError").getMap("error")!!.getMap("internalError")!!.getInt("errorCode"))
    }

    /** A VMAP URL gives a Brightcove player on the VMAP's stream with its breaks as cue points. */
    @Test
    fun vmapGivesCuePoints() {
        val id = create("vmapURL", base + "ads/vmap/video-1", "mediaType", "DASH")
        assertTrue(composed(id) is BrightcovePlayer)
        assertEquals(base + "media/stitched/video-1.mpd", composed(id)!!.contentURL)
        assertEquals(listOf(0.0, 60_000.0), cuePoints(id))
    }

    /** A promo plays as an ad break reported to JS; skipping it returns to the content. */
    @Test
    fun promosPlayAsAdBreaksThatJsCanSkip() {
        val promo = JavaOnlyMap.of("contentId", "bumper", "catalogType", "promo", "duration", 6000.0, "start", 0.0, "end", 6000.0,
            "skippable", true, "skipOffset", 0.0)
        // The content arrives at its playing rate, so the promo lasts while JS asks about it.
        val id = create("promos", JavaOnlyArray.of(promo), "mediaURL", "$content&rate=8000")
        assertTrue(composed(id) is PromoPlayer)
        assertEquals(listOf(0.0), cuePoints(id))
        System.gc() // the player holds its ad listeners weakly
        play(id)
        assertEquals("bumper", awaitEvent(id, "onAdStart").getMap("adInfo")!!.getString("adID"))
        assertEquals("true", host.call(m, "isAdPlaying", id)!!.value)
        val skippedAt = SystemClock.uptimeMillis()
        host.call(m, "skipAd", id)
        awaitEvent(id, "onAdBreakEnd")
        assertTrue(SystemClock.uptimeMillis() - skippedAt < 3000) // well before the promo's own end
        assertEquals("false", host.call(m, "isAdPlaying", id)!!.value)
    }

    /** A Triton audio stream plays through the program's audio service, its sideband metadata reaching JS. */
    @Test
    fun tritonAudioPlaysWithItsMetadataEvents() {
        val service = Robolectric.buildService(AudioLibraryService::class.java)
        val app = RuntimeEnvironment.getApplication()
        val name = ComponentName(app, AudioLibraryService::class.java)
        shadowOf(app.packageManager).apply {
            addServiceIfNotPresent(name)
            addIntentFilterForService(name, IntentFilter(MediaLibraryService.SERVICE_INTERFACE))
        }
        shadowOf(app).setComponentNameAndServiceForBindService(name, service.create().get().onBind(Intent(MediaLibraryService.SERVICE_INTERFACE)))
        try {
            val id = create("isTritonAudioStream", true, "mediaURL", base + "triton/stream.wav?sbmid=~sbmid~", "sbmUrl", base + "triton/sbm?sbmid=~sbmid~",
                "playbackProperties", JavaOnlyMap.of("autoPlayOnLoad", true))
            assertTrue(composed(id) is TritonPlayer)
            play(id)
            awaitStarted(id)
            awaitEvent(id, "onEventReceived") { it.getString("streamTimelineEvent") == "tritonAudioMediaTrackInfo" }
        } finally {
            AudioContentMediaControllerAdapter.destroy()
            service.destroy()
        }
    }
}
