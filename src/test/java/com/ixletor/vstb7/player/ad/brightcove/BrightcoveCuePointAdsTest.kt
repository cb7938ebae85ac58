/*
 * Downloads a VMAP and its WebVTT thumbnails from the local backend and builds a
 * BrightcoveAdsPlayer over a proxy ComposablePlayer. Playback is replayed by hand: the test calls
 * the listeners and pre-load steps the ads player registered on the proxy. First come the captured
 * pre-load steps, then state changes, then progress updates at one-second positions against a
 * 200000 ms window. Ad events are collected through an AdEventListener and checked only after the
 * main looper has been idled.
 */
package com.ixletor.vstb7.player.ad.brightcove

import android.app.Application
import android.os.Looper
import backend.Backend
import backend.sdkExtrasRoutes
import com.ixletor.vstb7.player.ComposablePlayer
import com.ixletor.vstb7.player.Player
import com.ixletor.vstb7.player.ad.AdBreakInfo
import com.ixletor.vstb7.player.ad.AdEventListener
import com.ixletor.vstb7.player.ad.AdInfo
import com.ixletor.vstb7.player.ad.brightcove.internal.util.handleVMAPAndWebVTTSequentialDownloads
import com.ixletor.vstb7.player.ad.brightcove.internal.BrightcoveAdsPlayer
import com.ixletor.vstb7.player.ad.cuepoint.policy.DefaultAdCuePointPlaybackPolicy
import com.ixletor.vstb7.player.ad.cuepoint.policy.DefaultAdCuePointPlaybackPolicyHandler
import com.ixletor.vstb7.player.model.BufferingState
import com.ixletor.vstb7.player.model.PlaybackProperties
import com.ixletor.vstb7.player.model.PlaybackState
import com.ixletor.vstb7.player.model.SeekingState
import java.lang.reflect.Proxy
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/**
 * The Brightcove player reports the VMAP's ads as the stitched stream reaches
 * them, and shows the VMAP's thumbnails.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class BrightcoveCuePointAdsTest {
    /**
     * JUnit creates a new instance for each test, so every test gets a fresh backend, which stop
     * shuts down.
     */
    private val backend = Backend().sdkExtrasRoutes().start()
    /**
     * Whatever the ads player or its policy handler registers on the proxy lands in these lists,
     * so the test can invoke them directly.
     */
    private val listeners = mutableListOf<Player.Listener>()
    private val preLoadSteps = mutableListOf<suspend (Player) -> Unit>()

    @After
    fun stop() = backend.stop()

    /** The stitched stream's player, seen through the members the cue-point handler uses. */
    private val stream = Proxy.newProxyInstance(ComposablePlayer::class.java.classLoader, arrayOf(ComposablePlayer::class.java)) { _, method, args ->
        when (method.name) {
            "addListener" -> listeners.add(args[0] as Player.Listener).let { null }
            "addPreLoadStep" -> @Suppress("UNCHECKED_CAST") preLoadSteps.add(args[0] as suspend (Player) -> Unit).let { null }
            "getPlaybackProperties" -> PlaybackProperties()
            "getCurrentWindowDurationMs" -> 200_000L
            else -> when (method.returnType) {
                // Primitive return types must get a value of their own type, because a proxy
                // returning null for them throws NullPointerException on unboxing. Every other
                // type gets null.
                java.lang.Boolean.TYPE -> false
                Integer.TYPE -> 0
                java.lang.Long.TYPE -> 0L
                java.lang.Float.TYPE -> 0f
                java.lang.Double.TYPE -> 0.0
                else -> null
            }
        }
    } as ComposablePlayer

    @Test
    fun vmapAdsPlayAsTheStreamReachesThem() {
        // first holds the download result. Destructuring drops the content URL and keeps the cue
        // points and thumbnails, and !! fails the test if the download produced no result.
        val (_, cuePoints, thumbnails) = runBlocking { handleVMAPAndWebVTTSequentialDownloads(backend.baseUrl + "ads/vmap/video-1") }.first!!
        val events = mutableListOf<String>()
        // The policy handler gets the same proxy, so its reads and seeks are also answered by the
        // when block above.
        val player = BrightcoveAdsPlayer(stream, cuePoints, thumbnails,
            DefaultAdCuePointPlaybackPolicyHandler(stream, DefaultAdCuePointPlaybackPolicy()), null, null, defaultPlayerLogger)
        val adListener = object : AdEventListener {
            override fun onAdBreakStart(adBreakInfo: AdBreakInfo?) { events += "breakStart ${adBreakInfo?.contentTimePosition}" }
            override fun onAdBreakEnd(adBreakInfo: AdBreakInfo?) { events += "breakEnd" }
            override fun onAdStart(adInfo: AdInfo) { events += "adStart ${adInfo.adID}" }
            override fun onAdEnd(adInfo: AdInfo) { events += "adEnd ${adInfo.adID}" }
        }
        player.registerAdListener(adListener)
        // Loading runs the pre-load steps, then playback starts.
        runBlocking { preLoadSteps.forEach { it(stream) } }
        listeners.forEach { it.onStateChange(PlaybackState.STARTED, BufferingState.INACTIVE, SeekingState.INACTIVE) }
        (0L..5_000L step 1_000L).forEach { position -> listeners.forEach { it.onProgressUpdate(position, 200_000L) } }
        assertTrue(player.isPlayingAd)
        (6_000L..130_000L step 1_000L).forEach { position -> listeners.forEach { it.onProgressUpdate(position, 200_000L) } }
        // Idling runs anything posted to the main looper, so events delivered there are in the
        // list before it is checked.
        shadowOf(Looper.getMainLooper()).idle()
        // Only the first six events are pinned: the preroll break with both its ads, in order. Of
        // the later events, the list need only contain the midroll's first ad.
        assertEquals(listOf("breakStart PREROLL", "adStart pre-1", "adEnd pre-1", "adStart pre-2", "adEnd pre-2", "breakEnd"), events.take(6))
        assertTrue(events.toString(), "adStart mid-1" in events)
        assertEquals(false, player.isPlayingAd)
        // 12000 ms falls in the second thumbnail range, 10000..20000 ms, so its image URL is
        // returned.
        assertEquals(backend.baseUrl + "images/thumb-1.jpg", player.getThumbnailUrl(12_000L))
        // Listeners are held through references read with get(), and the one registered listener
        // must be the only one held.
        assertEquals(adListener, player.adListeners.single().get())
    }

    @Test
    fun aStopDuringTheBreakLeavesTheLaterBreaksToPlay() {
        val (_, cuePoints, thumbnails) = runBlocking { handleVMAPAndWebVTTSequentialDownloads(backend.baseUrl + "ads/vmap/video-1") }.first!!
        val adsStarted = mutableListOf<String>()
        val player = BrightcoveAdsPlayer(stream, cuePoints, thumbnails,
            DefaultAdCuePointPlaybackPolicyHandler(stream, DefaultAdCuePointPlaybackPolicy()), null, null, defaultPlayerLogger)
        player.registerAdListener(object : AdEventListener {
            override fun onAdStart(adInfo: AdInfo) { adsStarted += adInfo.adID }
        })
        runBlocking { preLoadSteps.forEach { it(stream) } }
        listeners.forEach { it.onStateChange(PlaybackState.STARTED, BufferingState.INACTIVE, SeekingState.INACTIVE) }
        // The player stops inside the pre-roll, then plays on.
        listeners.forEach { it.onStateChange(PlaybackState.STOPPING, BufferingState.INACTIVE, SeekingState.INACTIVE) }
        (6_000L..130_000L step 1_000L).forEach { position -> listeners.forEach { it.onProgressUpdate(position, 200_000L) } }
        shadowOf(Looper.getMainLooper()).idle()
        // The midroll must still start even though the preroll was interrupted.
        assertTrue(adsStarted.toString(), "mid-1" in adsStarted)
    }
}
