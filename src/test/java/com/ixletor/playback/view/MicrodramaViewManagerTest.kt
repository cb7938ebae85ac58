/*
 * Mounts the MicrodramaView component through JsHost with the data and config props JS would send,
 * attaches it to the host activity, and checks the onEpisodeChange event it sends back. Compose
 * drives the view, so frames come from Robolectric's Choreographer, and the test steps them with
 * the main looper's clock. View events arrive in jsCalls as receiveEvent entries: view tag, event
 * name, then payload.
 */
package com.ixletor.playback.view

import androidx.compose.ui.platform.ComposeView
import backend.socialRoutes
import com.facebook.react.bridge.JavaOnlyArray
import com.facebook.react.bridge.JavaOnlyMap
import com.facebook.react.bridge.ReadableMap
import com.ixletor.StandInPlatform
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowChoreographer
import org.robolectric.shadows.ShadowLooper
import tv.garrorel.app.JsHost
import tv.garrorel.app.MainApplication
import tv.garrorel.app.ShadowWidevine
import java.time.Duration
import java.util.concurrent.TimeUnit

@RunWith(RobolectricTestRunner::class)
@Config(application = MainApplication::class, shadows = [ShadowWidevine::class])
class MicrodramaViewManagerTest {
    private val platform = StandInPlatform().also { it.backend.socialRoutes() }

    @After
    fun tearDown() {
        platform.close()
        JsHost.stopProgram()
    }

    /** The MicrodramaView component gets its data and config props as JS sends them and reports the episode it shows. */
    @Test
    fun showsTheEpisodesItGetsAndReportsTheEpisode() {
        val host = JsHost()
        // Two episodes, numbered 1 and 2, each with a media URL on the backend and marked entitled
        // to play.
        val videos = JavaOnlyArray.of(*(1..2).map {
            JavaOnlyMap.of("mediaUrl", platform.backend.baseUrl + "media/ep$it.wav", "episodeNumber", it, "mediaType", "mp4", "isEntitledToPlay", true)
        }.toTypedArray())
        val data = JavaOnlyMap.of("videos", videos, "userStatus", JavaOnlyMap.of("isFavorite", false), "metadata", JavaOnlyMap.of(
            "id", "show-1", "title", "Show", "totalEpisodes", 2, "imageMetadata", JavaOnlyMap.of("cover", "", "background", "", "provider", "OTHER")))
        ShadowChoreographer.setPaused(true) // frames only as the clock advances (the view animates while loading)
        ShadowChoreographer.setFrameDelay(Duration.ofMillis(16))
        // View tag 7 is what the event below must carry at index 1. The config asks for the
        // "repeat" end behavior.
        val view = host.view<ComposeView>("MicrodramaView", 7, JavaOnlyMap.of("data", data, "config", JavaOnlyMap.of("endBehavior", "repeat")))
        // Setting the view as the activity's content attaches it, so composition and its effects
        // can run.
        host.activity.get().setContentView(view)
        // Runs one second of the paused clock, about 60 frames at 16 ms each, which is enough for
        // the first episode to be reported.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS)
        // Takes the last matching event, so any later change of episode during that second is what
        // gets checked.
        val event = host.jsCalls.last { it[0] == "receiveEvent" && it[2] == "onEpisodeChange" }
        assertEquals(7, event[1])
        val video = (event[3] as ReadableMap).getMap("microdramaVideo")!!
        // Episode 1 is reported first. Its mediaType comes back as OTHER even though the item sent
        // mp4.
        assertEquals("1 OTHER", "${video.getInt("episodeNumber")} ${video.getString("mediaType")}")
    }
}
