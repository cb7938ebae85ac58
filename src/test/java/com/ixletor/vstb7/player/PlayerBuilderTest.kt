/*
 * Drives a real player built by PlayerBuilder against a local HTTP backend that serves a generated
 * WAV tone, and checks the states, errors and track variants it reports. Every test builds its
 * player with the shared listener, which appends each playback state and error to a list. Each
 * test then calls load, play, pause, seek or stop and waits with awaitUntil, which advances the
 * shadow clock and runs the main looper between checks. setUp starts the backend and acquires the
 * global player resources before any player is built, and tearDown stops the backend.
 */
package com.ixletor.vstb7.player

import android.app.Application
import backend.Backend
import backend.Response
import com.ixletor.vstb7.error.Error
import com.ixletor.vstb7.player.model.BufferingState
import com.ixletor.vstb7.player.model.DRMScheme
import com.ixletor.vstb7.player.model.MediaType
import com.ixletor.vstb7.player.model.PlaybackState
import com.ixletor.vstb7.player.model.SeekingState
import com.ixletor.vstb7.player.model.TrackVariantInfo
import java.nio.ByteBuffer
import java.nio.ByteOrder
import java.util.concurrent.CopyOnWriteArrayList
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config

/**
 * A player built with PlayerBuilder plays a stream served on 127.0.0.1 and reports its tracks.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class PlayerBuilderTest {
    private lateinit var backend: Backend
    /**
     * States are kept in arrival order. The tests check membership, not order, so a state that
     * came and went between two polls of awaitUntil still counts.
     */
    private val states = CopyOnWriteArrayList<PlaybackState>()
    private val errors = CopyOnWriteArrayList<Error>()
    private val listener = object : Player.Listener {
        override fun onStateChange(playbackState: PlaybackState, bufferingState: BufferingState, seekingState: SeekingState) {
            states += playbackState
        }
        override fun onError(error: Error) { errors += error }
    }

    /**
     * Only GET /media/tone.wav is routed, and its body is the tone generated below, served as
     * audio/wav.
     */
    @Before fun setUp() {
        backend = Backend()
            .route("GET", "/media/tone.wav") { _, _ -> Response(200, "", "audio/wav").apply { bytes = tone() } }
            .start()
        // Acquired here, before build, so each test's player is built with the global resources in
        // place.
        PlayerGlobalResources.acquirePlayerResources()
    }
    @After fun tearDown() { backend.stop() }

    /** About eight seconds of 4 kHz, 8-bit mono PCM (a saw tone) in a WAV file. */
    private fun tone(samples: Int = 0x7F40): ByteArray = ByteBuffer.allocate(44 + samples).order(ByteOrder.LITTLE_ENDIAN).apply {
        // This is the 44-byte little-endian RIFF/WAV header. The RIFF size is 36 + the data bytes,
        // followed by a 16-byte fmt chunk.
        put("RIFF".toByteArray()); putInt(36 + samples); put("WAVEfmt ".toByteArray()); putInt(16)
        // The fmt fields are PCM format 1, one channel, 4096 samples per second, 4096 bytes per
        // second, block align 1 and 8 bits per sample. So 0x7F40 = 32576 samples last 32576 / 4096
        // ≈ 7.95 s.
        putShort(1); putShort(1); putInt(4096); putInt(4096); putShort(1); putShort(8)
        put("data".toByteArray()); putInt(samples)
        // Each 8-bit unsigned sample is it % 64 + 32. It climbs from 32 to 95 and drops back every
        // 64 samples, a saw wave at 4096 / 64 = 64 Hz.
        repeat(samples) { put((it % 0x40 + 0x20).toByte()) }
    }.array()

    /**
     * The listener is attached before any call on the player, so the LOADING that load reports is
     * recorded.
     */
    private fun build(url: String) = PlayerBuilder().mediaURL(url).mediaType(MediaType.OTHER).drmScheme(DRMScheme.NONE)
        .build(RuntimeEnvironment.getApplication()).also { it.addListener(listener) }

    @Test
    fun loadsPlaysPausesSeeksAndStops() {
        val player = build(backend.baseUrl + "media/tone.wav")
        player.load()
        awaitUntil(what = "LOADED") { player.playbackState == PlaybackState.LOADED }
        player.play()
        awaitUntil(what = "STARTED") { player.playbackState == PlaybackState.STARTED }
        player.pause()
        // Checked through the recorded states rather than playbackState, so a PAUSED that has been
        // reported is enough.
        awaitUntil(what = "PAUSED") { PlaybackState.PAUSED in states }
        // The seek is made while paused. The wait below needs STARTED and a position of at least
        // 1000 ms, which fits inside the tone's roughly 7.95 s.
        player.seek(1_000)
        player.play()
        awaitUntil(what = "position past the seek") { player.playbackState == PlaybackState.STARTED && player.currentTimeInWindowMs >= 1_000 }
        player.stop()
        awaitUntil(what = "IDLE after stop") { player.playbackState == PlaybackState.IDLE }
        // No error may have reached the listener at any point in the run.
        assertTrue(errors.isEmpty())
        // LOADED is not required here. Only these four states must each have been reported at some
        // point.
        assertTrue(states.containsAll(listOf(PlaybackState.LOADING, PlaybackState.STARTED, PlaybackState.PAUSED, PlaybackState.IDLE)))
    }

    @Test
    fun aMissingStreamIsReportedThroughTheListener() {
        // No route serves missing.wav, and play is called without load, so the failure must arrive
        // through onError.
        val player = build(backend.baseUrl + "media/missing.wav")
        player.play()
        awaitUntil(what = "the error") { errors.isNotEmpty() }
    }

    @Test
    fun reportsTheStreamsTrackVariants() {
        val player = build(backend.baseUrl + "media/tone.wav")
        player.load()
        awaitUntil(what = "LOADED") { player.playbackState == PlaybackState.LOADED }
        val audio = player.availableTrackVariants(TrackVariantInfo.Type.AUDIO)
        // The WAV's PCM track is reported as the single audio variant, with the MIME type
        // audio/raw, and it is also the active one.
        assertEquals(listOf("audio/raw"), audio.map { it.mimeType })
        assertEquals(audio[0].mimeType, player.activeTrackVariant(TrackVariantInfo.Type.AUDIO).mimeType)
        assertTrue(player.availableTrackVariants(TrackVariantInfo.Type.VIDEO).isEmpty())
    }
}
