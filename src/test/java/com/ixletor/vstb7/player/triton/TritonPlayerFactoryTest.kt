/*
 * Plays an audio stream through the audio player factory and checks the cue-point events that its
 * sideband metadata stream sends to the player's listeners. One local server sends the audio, and
 * a second sends the metadata, the VAST and the companion resources. setUp acquires the global
 * player resources and registers the app's media library service with Robolectric, so binding to
 * it returns the in-process service. The play helper then builds the player, adds the listener,
 * and calls load and play in that order. tearDown releases the controller adapter and the service
 * before it stops both servers.
 */
package com.ixletor.vstb7.player.triton

import android.app.Application
import android.content.ComponentName
import android.content.Intent
import android.content.IntentFilter
import androidx.media3.session.MediaLibraryService
import backend.Backend
import backend.sdkExtrasRoutes
import com.ixletor.vstb7.player.Player
import com.ixletor.vstb7.player.PlayerGlobalResources
import com.ixletor.vstb7.player.audio.browser.internal.AudioContentMediaControllerAdapter
import com.ixletor.vstb7.player.audio.browser.notification.PlayerNotificationProperties
import tv.garrorel.app.AudioLibraryService
import com.ixletor.vstb7.player.awaitUntil
import com.ixletor.vstb7.player.event.Action
import com.ixletor.vstb7.player.event.StreamTimelineEvent
import com.ixletor.vstb7.player.event.StreamTimelineMetadata
import com.ixletor.vstb7.player.model.MediaType
import com.ixletor.vstb7.player.model.PlaybackState
import com.ixletor.vstb7.player.model.PlaybackProperties
import com.ixletor.vstb7.player.triton.ad.CompanionAdEventProcessor
import com.ixletor.vstb7.player.triton.model.AdCuePointMetadata
import com.ixletor.vstb7.player.triton.model.ad.CompanionAd
import com.ixletor.vstb7.player.triton.model.TrackCuePointMetadata
import com.ixletor.vstb7.player.triton.model.TritonAudioPlaybackSessionConfig
import com.ixletor.vstb7.player.triton.model.TritonAudioStreamConnectionConfig
import java.util.concurrent.CopyOnWriteArrayList
import org.junit.After
import org.junit.Before
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config


/**
 * A Triton audio stream from the stand-in plays, and the cue points of its sideband metadata
 * stream reach the player's listeners as display and hide events as the stream advances.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class TritonPlayerFactoryTest {
    /**
     * Serves the sideband metadata, the VAST and the companion banner; the player's audio comes
     * from streamBackend.
     */
    private val backend = Backend().sdkExtrasRoutes().start()
    // A second server sends the stream at its playing rate while the first sends the metadata.
    private val streamBackend = Backend().sdkExtrasRoutes().start()

    /**
     * Only a controller here; setUp creates the service and takes its binder.
     */
    private val service = Robolectric.buildService(AudioLibraryService::class.java)

    @After
    fun tearDown() {
        AudioContentMediaControllerAdapter.destroy()
        service.destroy()
        backend.stop()
        streamBackend.stop()
    }

    /**
     * Each event keeps its type, its suggested action and any metadata, so the tests can check the
     * order of events and read their payloads.
     */
    private val events = CopyOnWriteArrayList<Triple<StreamTimelineEvent, Action, StreamTimelineMetadata?>>()
    private val listener = object : Player.Listener {
        override fun onEventReceived(streamTimelineEvent: StreamTimelineEvent, suggestedAction: Action, streamTimelineMetadata: StreamTimelineMetadata?) {
            events += Triple(streamTimelineEvent, suggestedAction, streamTimelineMetadata)
        }
    }

    @Before
    fun setUp() {
        // Acquired before any player is built in the test.
        PlayerGlobalResources.acquirePlayerResources()
        // The program's media library service plays the audio; Robolectric binds it in process.
        val app = RuntimeEnvironment.getApplication()
        val name = ComponentName(app, AudioLibraryService::class.java)
        shadowOf(app.packageManager).apply {
            addServiceIfNotPresent(name)
            addIntentFilterForService(name, IntentFilter(MediaLibraryService.SERVICE_INTERFACE))
        }
        // A bind to the library service's component gets the binder that the service returns for
        // the MediaLibraryService interface, so the player's controller talks to this service
        // object.
        shadowOf(app).setComponentNameAndServiceForBindService(name, service.create().get().onBind(Intent(MediaLibraryService.SERVICE_INTERFACE)))
    }

    /**
     * Both URLs carry the ~sbmid~ placeholder, and the listener is added before load so that no
     * early event is missed.
     */
    private fun play(sidebandMetadataURL: String) = TritonPlayerFactory.createTritonAudioPlayer(
        TritonAudioStreamConnectionConfig(streamBackend.baseUrl + "triton/stream.wav?sbmid=~sbmid~&rate=4096", sidebandMetadataURL, 0),
        TritonAudioPlaybackSessionConfig(PlaybackProperties(), MediaType.OTHER),
        PlayerNotificationProperties(),
    ).apply {
        addListener(listener)
        load()
        play()
    }

    @Test
    fun theStreamPlaysWithItsSidebandMetadataEvents() {
        val player = play(backend.baseUrl + "triton/sbm?sbmid=~sbmid~")
        // The player fills in the placeholder with a session id before it uses the URL.
        assertFalse(player.contentURL!!.contains("~sbmid~"))
        // The sweeper is the last expected event, so waiting for it means the events before it
        // have arrived.
        awaitUntil(what = "the sweeper") { events.any { it.first == StreamTimelineEvent.TRITON_SWEEPER } }
        // Each cue point is shown and then hidden before the next one: track, then ad, then the
        // sweeper, which is still showing.
        assertEquals(
            listOf(
                StreamTimelineEvent.TRITON_AUDIO_MEDIA_TRACK to Action.DISPLAY, StreamTimelineEvent.TRITON_AUDIO_MEDIA_TRACK to Action.HIDE,
                StreamTimelineEvent.TRITON_AD to Action.DISPLAY, StreamTimelineEvent.TRITON_AD to Action.HIDE,
                StreamTimelineEvent.TRITON_SWEEPER to Action.DISPLAY,
            ),
            events.map { it.first to it.second },
        )
        assertEquals("The Stand-ins", (events[0].third as TrackCuePointMetadata).artistName)
        // The ad cue point's VAST, fetched as given, brings its companion banner.
        var companions: List<CompanionAd>? = null
        // The ad event's metadata goes to the companion processor, whose callback gives back the
        // companion ads it parsed.
        CompanionAdEventProcessor().processCompanionAdEvent(events[2].third as AdCuePointMetadata) { ads, _ -> companions = ads }
        awaitUntil(what = "the companion banner") { companions != null }
        // The single companion's resource URL points back at the first server, with fmt=htmlpage.
        assertEquals(backend.baseUrl + "ads/companion/ad-1?fmt=htmlpage", companions!!.single().resourceURL)
    }

    @Test
    fun anUnavailableMetadataStreamIsReportedWhileTheAudioPlays() {
        // A metadata path on the first server, which the unavailable event shows cannot be read.
        val player = play(backend.baseUrl + "triton/sbm/missing?sbmid=~sbmid~")
        awaitUntil(what = "the unavailable event") { events.isNotEmpty() }
        // The only event is the unavailable notice, with no display action.
        assertEquals(StreamTimelineEvent.TRITON_SBM_UNAVAILABLE to Action.NONE, events.single().first to events.single().second)
        // The audio keeps playing even though its metadata cannot be read.
        assertEquals(PlaybackState.STARTED, player.playbackState)
    }
}
