/*
 * Drives the QpNxgPlayer native module the way JS does, through JsHost.call, and reads its answers
 * from the result's value or error map. Events come back as "emit" entries in host.jsCalls. Each
 * test gets a fresh platform and host, with social routes installed on the backend, and tearDown
 * closes the platform and stops the JS program. Playback runs on Robolectric's clock, so
 * awaitEvent and awaitValue advance that clock and idle the main looper until the expected event
 * or answer appears. QpNxgPlayerModule.playerFor and convivaReporterList let the tests look at the
 * native objects behind a player id.
 */
package com.ixletor.playback

import android.os.Looper
import android.provider.Settings
import android.view.ViewGroup
import backend.socialRoutes
import com.conviva.playerinterface.CVMediaExoPlayerListener
import com.conviva.playerinterface.ConvivaSDKExoPlayer
import com.conviva.sdk.ConvivaExperienceAnalytics
import com.conviva.sdk.ConvivaSdkConstants
import com.facebook.react.bridge.JavaOnlyArray
import com.facebook.react.bridge.JavaOnlyMap
import com.facebook.react.bridge.ReadableArray
import com.facebook.react.bridge.ReadableMap
import com.ixletor.QPNxgConvivaReporter
import com.ixletor.StandInPlatform
import com.ixletor.playback.activity.PlayerActivity
import com.ixletor.vstb7.player.ComposablePlayer
import com.ixletor.vstb7.player.ThumbnailPreviewTest
import java.util.Base64
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowSystemClock
import java.time.Duration
import tv.garrorel.app.JsHost
import tv.garrorel.app.MainApplication
import tv.garrorel.app.ShadowWidevine

/** The player module as JS reaches it (QpNxgPlayer), playing the stand-in backend's short clear WAV clip. */
@RunWith(RobolectricTestRunner::class)
@Config(application = MainApplication::class, shadows = [ShadowWidevine::class])
class QpNxgPlayerModuleTest {
    /**
     * Built per test instance, so every test starts from a fresh backend and never sees state left
     * by another test.
     */
    private val platform = StandInPlatform().also { it.backend.socialRoutes() }
    private val base = platform.backend.baseUrl
    private val host = JsHost()
    private val m = "QpNxgPlayer"

    @After
    fun tearDown() {
        platform.close()
        JsHost.stopProgram()
    }

    /**
     * Every player here points at the backend's clip.wav. extra is spread after the fixed keys, so
     * it can add keys such as heartbeat or Conviva options to the config.
     */
    private fun config(vararg extra: Any?) = JavaOnlyMap.of("mediaURL", base + "media/clip.wav", "mediaType", "mp4",
        "deliveryType", "STREAMING", "contentID", "clip", *extra)

    /**
     * createPlayer resolves with the new player's integer id. The !! makes the test fail at once
     * if the call has no result.
     */
    private fun create(config: ReadableMap) = host.call(m, "createPlayer", config)!!.value as Int

    /** Idles the UI thread until JS got the event that matches, and returns its payload. */
    private fun awaitEvent(name: String, match: (ReadableMap) -> Boolean = { true }): ReadableMap {
        // The ten-second limit is wall-clock time, while each pass below moves the player's clock
        // 100 ms ahead. A ten-second wait can therefore cover far more than ten seconds of
        // playback time.
        val end = System.currentTimeMillis() + 10_000
        while (System.currentTimeMillis() < end) {
            // Looks through every call recorded so far, not only the new ones, so an event that
            // arrived before the wait started still matches.
            host.jsCalls.firstOrNull { it[0] == "emit" && it[1] == name && match(it[2] as ReadableMap) }?.let { return it[2] as ReadableMap }
            ShadowSystemClock.advanceBy(Duration.ofMillis(100)) // the player's timers run on the fake clock
            shadowOf(Looper.getMainLooper()).idle()
            // The short real sleep lets background threads, such as network loading, move forward
            // between looper passes.
            Thread.sleep(20)
        }
        throw AssertionError("no $name event in ${host.jsCalls}")
    }

    /** Asks again, advancing the clock, until the answer is not null. */
    private fun <T> awaitValue(ask: () -> T?): T {
        // This helper is bounded by 100 passes rather than by time: at most about 10 s of player
        // clock and 2 s of real sleep.
        repeat(100) {
            ask()?.let { return it }
            ShadowSystemClock.advanceBy(Duration.ofMillis(100))
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(20)
        }
        throw AssertionError("no answer")
    }

    /**
     * Matches on both playerID and playbackState, so a state from a different player can't satisfy
     * the wait.
     */
    private fun awaitState(id: Int, state: String) =
        awaitEvent("onStateChange") { it.getInt("playerID") == id && it.getString("playbackState") == state }

    /** A plain config gives a composed player; one without mediaURL is refused. */
    @Test
    fun createsAPlayerForPlainContentAndRefusesOneWithoutMedia() {
        val id = create(config())
        assertTrue(QpNxgPlayerModule.playerFor(id) is ComposablePlayer)
        // Ids are handed out one after another, so the next player created gets the previous id
        // plus one.
        assertEquals(id + 1, create(config()))
        // The refusal comes back in the result's error map, with the reason under message.
        val refused = host.call(m, "createPlayer", JavaOnlyMap.of("mediaType", "mp4"))!!.error!!
        assertEquals("mediaURL missing", refused.getString("message"))
    }

    /** JS loads, plays, pauses, seeks, changes rate, stops and disposes, with state events as device events. */
    @Test
    fun controlsPlaybackWithStateEventsToJs() {
        val id = create(config())
        // Without attachListener no state events would reach JS, and the awaitState calls below
        // would time out.
        host.call(m, "attachListener", id)
        host.call(m, "load", id)
        awaitState(id, "LOADED")
        host.call(m, "play", id)
        awaitState(id, "STARTED")
        val info = host.call(m, "getStreamInformation", id)!!.value as ReadableMap
        assertEquals(false, info.getBoolean("isLive"))
        // The window duration comes back as a numeric string, not a number, so it is parsed before
        // the comparison.
        assertTrue((host.call(m, "getCurrentWindowDurationMs", id)!!.value as String).toLong() > 0)
        host.call(m, "pause", id)
        awaitState(id, "PAUSED")
        // The seek target is 500 000 and the wait below looks for a window position of at least
        // 500. That makes sense only if the module takes the argument in microseconds while
        // reporting milliseconds.
        host.call(m, "seekToPosition", id, 500_000)
        host.call(m, "play", id)
        awaitEvent("onProgressUpdate") { it.getDouble("currentTimeInWindowMs") >= 500 }
        host.call(m, "setPlaybackRate", id, 2.0f)
        assertEquals(2.0f, host.call(m, "getPlaybackRate", id)!!.value)
        // setPlaybackSpeed refuses a speed named "fast", and the refusal is checked only by an
        // error being present.
        assertNotNull(host.call(m, "setPlaybackSpeed", id, "fast")!!.error)
        // The send call's event name, suggested action and metadata are expected back unchanged in
        // a single onEventReceived event.
        host.call(m, "send", id, "blackout", "stopPlayback", JavaOnlyMap.of("blackoutAction", "DENY"))
        val event = awaitEvent("onEventReceived")
        assertEquals("blackout stopPlayback DENY", event.getString("streamTimelineEvent") + " " + event.getString("suggestedAction") +
            " " + event.getMap("streamTimelineMetadata")!!.getString("blackoutAction"))
        assertNull(host.call(m, "stop", id)!!.error)
        assertEquals("IDLE", awaitState(id, "IDLE").getString("playbackState"))
        host.call(m, "detachListener", id)
        host.call(m, "dispose", id)
        // After dispose the id no longer resolves, so later commands on it fail with an error.
        assertNotNull(host.call(m, "play", id)!!.error)
    }

    /** Tracks, captions and quality; then a three-item queue from JS item maps (an item without mediaURL refused) moves next and back. */
    @Test
    fun managesTheQueueAndTracks() {
        val id = create(config())
        host.call(m, "attachListener", id)
        host.call(m, "load", id)
        awaitState(id, "LOADED")
        val audio = host.call(m, "getAvailableTrackVariants", id, "AUDIO")!!.value as ReadableArray
        // The clip is uncompressed WAV, so its only audio variant reports audio/raw at 8000 Hz,
        // and it has no caption tracks.
        assertEquals("audio/raw", audio.getMap(0).getString("mimeType"))
        assertEquals(8000, (host.call(m, "getSelectedTrack", id, "AUDIO")!!.value as ReadableMap).getInt("sampleRate"))
        assertEquals(0, (host.call(m, "getAvailableTrackVariants", id, "CLOSED CAPTION")!!.value as ReadableArray).size())
        assertNull(host.call(m, "setPreferredTrackVariant", id, "AUDIO", audio.getMap(0))!!.error)
        assertNull(host.call(m, "setQualitySelection", id, 2_000_000, 100_000)!!.error)
        val style = JavaOnlyMap.of("fontSize", 18, "backgroundColor", "#000000", "foregroundColor", "#FFFFFF")
        assertNull(host.call(m, "setSubtitleTextStyle", id, style)!!.error)
        // The map is changed in place and sent again, so the second call differs only in a
        // background colour the module can't parse.
        style.putString("backgroundColor", "black-ish")
        assertEquals("Unknown color", host.call(m, "setSubtitleTextStyle", id, style)!!.error!!.getString("message"))

        val item = { name: String -> JavaOnlyMap.of("mediaURL", base + "media/$name.wav", "mediaType", "mp4", "contentID", name,
            "mediaMetadata", JavaOnlyMap.of("title", name)) }
        assertNull(host.call(m, "addItemToQueue", id, item("b"))!!.error)
        // A batch holding a single item without mediaURL is refused as a whole, with the same
        // message createPlayer gives.
        assertEquals("mediaURL missing", host.call(m, "addMultipleItemsToQueue", id,
            JavaOnlyArray.of(JavaOnlyMap.of("mediaType", "mp4")))!!.error!!.getString("message"))
        assertNull(host.call(m, "addMultipleItemsToQueue", id, JavaOnlyArray.of(item("c"), item("d")))!!.error)
        // The queue at this point is the first clip, b, c, d. Removing index 3 drops d, leaving b
        // and c after the first entry.
        assertNull(host.call(m, "removeFromQueueWithIndex", id, 3)!!.error)
        val all = host.call(m, "getAllItems", id)!!.value as ReadableArray
        assertEquals(listOf("b", "c"), (1 until all.size()).map { all.getMap(it).getString("contentID") })
        val current = { (host.call(m, "getCurrentlyPlayingItem", id)!!.value as ReadableMap).getString("contentID") }
        // Two moves forward from the first clip: first b, then c, the last item, so hasNextItem is
        // false and one move back lands on b.
        host.call(m, "playNext", id)
        host.call(m, "playNext", id)
        assertEquals("c", current())
        assertEquals(false, host.call(m, "hasNextItem", id)!!.value)
        host.call(m, "playPrevious", id)
        assertEquals("b", current())
        assertEquals(true, host.call(m, "hasPreviousItem", id)!!.value)
    }

    /** A playing player with a thumbnail endpoint gives JS the preview at a position as base64 (PNG). */
    @Test
    @Config(shadows = [ThumbnailPreviewTest.DeviceStorage::class, ThumbnailPreviewTest.RegionDecoder::class])
    fun givesAThumbnailPreviewAsBase64() {
        // The media URL asks the backend for a 4-second tone. The thumbnail URL has an ~index~
        // placeholder for the sprite sheet number, which the module fills in.
        val id = create(JavaOnlyMap.of("mediaURL", base + "offline/media/tone.wav?seconds=4", "mediaType", "mp4",
            "thumbnailPreviewEndpointURL", base + "image/clip/sprite_~index~.jpg?width=1920"))
        host.call(m, "attachListener", id)
        host.call(m, "play", id)
        // Waits until playback has actually moved forward, and only then asks for a preview.
        awaitEvent("onProgressUpdate") { it.getDouble("currentTimeInWindowMs") > 0 }
        // The preview may not be ready right away, so the call is repeated until it returns a
        // string.
        val preview = awaitValue { host.call(m, "getThumbnailPreview", id, 0.0)!!.value as String? }
        val png = Base64.getDecoder().decode(preview)
        // Bytes 1 to 3 of a PNG file spell PNG, so they show the decoded image really is a PNG.
        assertEquals("PNG", String(png, 1, 3))
    }

    /** A player composed with a heartbeat takes a new token; one without a heartbeat is refused. */
    @Test
    fun updatesTheHeartbeatTokenOfAHeartbeatPlayer() {
        // Authorizes the JS host against the platform before any heartbeat player is created.
        platform.authorize(host)
        val id = create(config("heartbeatToken", "hb-1", "deviceID", "rn-device-1",
            "heartbeatConfiguration", JavaOnlyMap.of("heartbeatEndPointURL", base)))
        assertNull(host.call(m, "updateHeartbeatToken", id, "hb-2")!!.error)
        // Here multi-stream mode is only checked to be accepted by a heartbeat player.
        assertNull(host.call(m, "setMultiStreamMode", id, true)!!.error)
        val plain = create(config())
        // A player built without heartbeatConfiguration has no heartbeat part, so the update is
        // refused with the code PLAYER_NOT_FOUND.
        assertEquals("PLAYER_NOT_FOUND", host.call(m, "updateHeartbeatToken", plain, "hb-2")!!.error!!.getString("code"))
    }

    /** A heartbeat player JS creates without a deviceID sends this device's ANDROID_ID in its heartbeats. */
    @Test
    fun aHeartbeatPlayerWithoutADeviceIdNamesThisDevice() {
        // Robolectric's secure settings give ANDROID_ID a known value, so the device part of the
        // heartbeat key can be predicted.
        Settings.Secure.putString(RuntimeEnvironment.getApplication().contentResolver, Settings.Secure.ANDROID_ID, "rn-device-7")
        platform.authorize(host)
        val id = create(config("heartbeatToken", "hb-1",
            "heartbeatConfiguration", JavaOnlyMap.of("heartbeatEndPointURL", base, "heartbeatSyncIntervalMs", 1000.0)))
        host.call(m, "attachListener", id)
        host.call(m, "load", id)
        awaitState(id, "LOADED")
        host.call(m, "play", id)
        awaitState(id, "STARTED")
        @Suppress("UNCHECKED_CAST")
        val heartbeats = awaitValue { (platform.backend.state["sdkPlayer.heartbeatTokens"] as? Map<String, String>)?.keys?.takeIf { it.isNotEmpty() } }
        assertEquals(setOf("rn-device-7/clip"), heartbeats)
    }

    /** The native-controls screen opens on the player and shows its view. */
    @Test
    fun playsWithNativeControls() {
        val id = create(config())
        host.call(m, "load", id)
        host.call(m, "playWithNativeControls", id)
        // playWithNativeControls only starts an intent from the host's activity, so the test reads
        // that intent from the activity's shadow.
        val started = shadowOf(host.activity.get()).nextStartedActivity
        assertEquals(PlayerActivity::class.java.name, started.component!!.className)
        // The screen is then built and set up by hand from that intent, which runs its creation
        // steps.
        val screen = Robolectric.buildActivity(PlayerActivity::class.java, started).setup().get()
        val content = screen.findViewById<ViewGroup>(android.R.id.content)!!.getChildAt(0)
        // The screen takes the player's existing view as its content, so the view's parent is the
        // content root's first child.
        assertSame(content, QpNxgPlayerModule.playerFor(id)!!.playerView!!.parent)
    }

    /**
     * With a Conviva key (its gateway here) the player starts Conviva sessions on the shared reporter; the
     * library's ExoPlayer monitor, attached to the loaded player, reports play and pause to the content session; the
     * reporter lets go of the player when it stops.
     */
    @Test
    fun bindsAConvivaReporterPerPlayer() {
        // This player gets a real customer key and a gateway on the backend, so it is bound to a
        // reporter.
        val id = create(config("isConvivaEnabled", true, "convivaOptions", JavaOnlyMap.of("convivaCustomerKey", "key-1",
            "convivaGatewayURL", base + "conviva", "viewerId", "viewer-1")))
        // A customer key of only whitespace leaves the second player with no reporter entry.
        val unbound = create(config("isConvivaEnabled", true, "convivaOptions", JavaOnlyMap.of("convivaCustomerKey", " ")))
        val reporter = QpNxgPlayerModule.convivaReporterList[id]!!
        assertSame(QPNxgConvivaReporter.getInstance(), reporter)
        assertNull(QpNxgPlayerModule.convivaReporterList[unbound])
        assertEquals("viewer-1", reporter.viewerId)
        // The Conviva library creates the content session asynchronously, so the test polls until
        // the session id can be read and is not negative.
        awaitValue { runCatching { reporter.videoAnalytics!!.sessionId }.getOrNull()?.takeIf { it >= 0 } }
        assertNotNull(reporter.adAnalytics)
        host.call(m, "attachListener", id)
        host.call(m, "load", id)
        awaitState(id, "LOADED")
        // The library's private fields are read by reflection. mModuleInterface holds the
        // ExoPlayer monitor once the loaded player is attached to it.
        val monitor = awaitValue { ConvivaExperienceAnalytics::class.java.getDeclaredField("mModuleInterface")
            .apply { isAccessible = true }.get(reporter.videoAnalytics) as CVMediaExoPlayerListener? }
        val reported = ConvivaSDKExoPlayer::class.java.getDeclaredField("mPrevPlaybackState").apply { isAccessible = true }
        host.call(m, "play", id)
        // mPrevPlaybackState is the last state the monitor reported, so it moves to PLAYING and
        // then to PAUSED as JS plays and pauses.
        awaitValue { reported.get(monitor).takeIf { it == ConvivaSdkConstants.PlayerState.PLAYING } }
        host.call(m, "pause", id)
        awaitValue { reported.get(monitor).takeIf { it == ConvivaSdkConstants.PlayerState.PAUSED } }
        host.call(m, "stop", id)
        // Stopping removes the player's entry from convivaReporterList.
        assertNull(QpNxgPlayerModule.convivaReporterList[id])
    }
}
