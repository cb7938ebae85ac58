package com.ixletor.vstb7.player.triton

import android.app.Application
import backend.Backend
import backend.sdkExtrasRoutes
import com.ixletor.vstb7.player.Player
import com.ixletor.vstb7.player.PlayerGlobalResources
import com.ixletor.vstb7.player.audio.browser.notification.PlayerNotificationProperties
import com.ixletor.vstb7.player.awaitUntil
import com.ixletor.vstb7.player.event.Action
import com.ixletor.vstb7.player.event.StreamTimelineEvent
import com.ixletor.vstb7.player.event.StreamTimelineMetadata
import com.ixletor.vstb7.player.model.MediaType
import com.ixletor.vstb7.player.model.PlaybackProperties
import com.ixletor.vstb7.player.triton.model.AdCuePointMetadata
import com.ixletor.vstb7.player.triton.model.TrackCuePointMetadata
import com.ixletor.vstb7.player.triton.model.TritonAudioPlaybackSessionConfig
import com.ixletor.vstb7.player.triton.model.TritonAudioStreamConnectionConfig
import java.util.concurrent.CopyOnWriteArrayList
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/**
 * J20: a Triton audio stream from the stand-in plays, and the cue points of its sideband metadata
 * stream reach the player's listeners as display and hide events as the stream advances.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class TritonPlayerFactoryTest {
    private val backend = Backend().sdkExtrasRoutes().start()

    @After fun tearDown() = backend.stop()

    @Test
    fun theStreamPlaysWithItsSidebandMetadataEvents() {
        PlayerGlobalResources.acquirePlayerResources()
        val events = CopyOnWriteArrayList<Triple<StreamTimelineEvent, Action, StreamTimelineMetadata?>>()
        val player = TritonPlayerFactory.createTritonAudioPlayer(
            TritonAudioStreamConnectionConfig(backend.baseUrl + "triton/stream.wav?sbmid=~sbmid~", backend.baseUrl + "triton/sbm?sbmid=~sbmid~"),
            TritonAudioPlaybackSessionConfig(PlaybackProperties(), MediaType.OTHER),
            PlayerNotificationProperties(),
        )
        player.addListener(object : Player.Listener {
            override fun onEventReceived(streamTimelineEvent: StreamTimelineEvent, suggestedAction: Action, streamTimelineMetadata: StreamTimelineMetadata?) {
                events += Triple(streamTimelineEvent, suggestedAction, streamTimelineMetadata)
            }
        })
        assertFalse(player.contentURL!!.contains("~sbmid~"))
        player.load()
        player.play()
        awaitUntil(what = "the sweeper") { events.any { it.first == StreamTimelineEvent.TRITON_SWEEPER } }
        assertEquals(
            listOf(
                StreamTimelineEvent.TRITON_AUDIO_MEDIA_TRACK to Action.DISPLAY, StreamTimelineEvent.TRITON_AUDIO_MEDIA_TRACK to Action.HIDE,
                StreamTimelineEvent.TRITON_AD to Action.DISPLAY, StreamTimelineEvent.TRITON_AD to Action.HIDE,
                StreamTimelineEvent.TRITON_SWEEPER to Action.DISPLAY,
            ),
            events.map { it.first to it.second },
        )
        assertEquals("The Stand-ins", (events[0].third as TrackCuePointMetadata).artistName)
        assertEquals("/triton/vast/ad-1", (events[2].third as AdCuePointMetadata).vastRemote)
    }
}
