/*
 * Tests cast behaviour under Robolectric with no cast device present. It covers the manager's
 * initialization outcome, the ad-break arithmetic used for cast VOD positions, and the cast player
 * adapter. castAdapterOn wraps a RecordingClient in a session, builds the adapter on it and drains
 * the main looper so that work done during construction has run. Each adapter test then sets
 * adapter properties or fires the client's captured callback. It compares either the requests the
 * client recorded or the event codes the adapter's listener heard.
 */
package com.ixletor.vstb7.cast

import android.app.Application
import com.google.android.gms.cast.MediaInfo
import com.google.android.gms.cast.MediaStatus
import com.google.android.gms.cast.MediaTrack
import com.google.android.gms.cast.framework.CastOptions
import com.google.android.gms.cast.framework.CastSession
import com.google.android.gms.cast.framework.media.RemoteMediaClient
import com.google.android.gms.cast.internal.zzar as MediaControlChannel
import com.google.android.gms.common.api.PendingResult
import com.google.android.gms.common.api.PendingResults
import com.google.android.gms.common.api.Status
import com.ixletor.vstb7.cast.internal.CastPlayerAdapter
import com.ixletor.vstb7.error.Error
import com.ixletor.vstb7.player.ad.AdInfo
import com.ixletor.vstb7.player.ad.brightcove.defaultPlayerLogger
import com.ixletor.vstb7.player.awaitUntil
import com.ixletor.vstb7.player.model.TrackVariantInfo
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowLooper

/**
 * As far as it runs here: the RN cast module creates the manager and registers its state
 * listener; with no Google Play services on this device the cast framework does not start, and the
 * listener hears the initialization failure instead of a success, with no cast player. The cast
 * player adapter is driven against a client that records what it would send to the receiver.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class CastManagerTest {
    @Test
    fun withoutPlayServicesTheListenerHearsTheInitializationFailure() {
        val manager = CastManager(RuntimeEnvironment.getApplication())
        val heard = mutableListOf<Any>()
        // Only the two initialization callbacks record anything: a success adds a marker string, a
        // failure adds the Error itself. Every other callback is a no-op.
        val listener = object : CastManagerStateListener {
            override fun onCastManagerInitializationSuccess() { heard += "success" }
            override fun onCastManagerInitializationFailure(error: Error) { heard += error }
            override fun onCastDeviceAvailable() {}
            override fun onSessionStarted(deviceId: String) {}
            override fun onSessionResumed(deviceId: String) {}
            override fun onSessionSuspended() {}
            override fun onSessionEnded(error: Error) {}
            override fun onSessionStartError(error: Error) {}
            override fun onDeviceRegistered() {}
            override fun onDeviceRegistrationError(error: Error) {}
            override fun onPlaybackAuthorised() {}
            override fun onPlaybackAuthorisationError(error: Error) {}
            override fun onCustomError(error: Error) {}
        }
        // Each attempt clears heard and registers the listener again, so the condition passes only
        // when an Error is the first thing recorded after that registration.
        awaitUntil(what = "the initialization outcome") {
            heard.clear()
            manager.registerCastManagerStateListener(listener)
            heard.firstOrNull() is Error
        }
        // single() also fails the test if anything else, such as a success marker, was recorded
        // after the last registration.
        assertEquals(4194824, (heard.single() as Error).errorCode)
        // After the failure the manager has neither a cast context nor a cast player.
        assertNull(manager.castContext)
        assertNull(manager.castPlayer)
    }

    /** The content position a cast VOD session reports leaves out only the ad breaks that ended before it. */
    @Test
    fun onlyAdBreaksEndedBeforeThePositionAreLeftOut() {
        // Break a runs from 30 s to 45 s and break b from 120 s to 150 s. At 90 s only a has
        // ended, giving 15000. At 150 s both have ended, giving 15000 + 30000 = 45000, so a break
        // that ends exactly at the position is counted.
        val breaks = listOf(AdInfo("a", 1, adStartTimeOffsetMs = 30_000.0, durationMs = 15_000.0),
            AdInfo("b", 2, adStartTimeOffsetMs = 120_000.0, durationMs = 30_000.0))
        assertEquals(15_000L, advertBreakDurationsPriorTo(90_000, breaks))
        assertEquals(45_000L, advertBreakDurationsPriorTo(150_000, breaks))
    }

    /** Records what the cast adapter asks of the receiver instead of sending it. */
    private class RecordingClient(private val status: MediaStatus? = null) : RemoteMediaClient(MediaControlChannel("test")) {
        /**
         * Requests are recorded as short strings in the order the adapter made them.
         */
        val sent = mutableListOf<String>()
        lateinit var lastCallback: Callback // the client's own constructor registers one too
        /**
         * This override never calls the base class, so only the most recently registered callback
         * is kept and the base client's own callback list goes unused.
         */
        override fun registerCallback(callback: Callback) { lastCallback = callback }
        /**
         * Returns the status given to the constructor; the default null stands for a client with
         * no media loaded.
         */
        override fun getMediaStatus() = status
        override fun setStreamMute(muted: Boolean) = record("mute $muted")
        override fun setStreamVolume(volume: Double) = record("volume $volume")
        override fun setActiveMediaTracks(ids: LongArray) = record("tracks ${ids.toList()}")

        /**
         * Hands back an already completed success result, so the adapter sees every request
         * succeed at once without any receiver.
         */
        private fun record(request: String): PendingResult<MediaChannelResult> {
            sent += request
            return PendingResults.immediatePendingResult(object : MediaChannelResult {
                override fun getStatus() = Status.RESULT_SUCCESS
                override fun getCustomData() = null
                override fun getMediaError() = null
            })
        }
    }

    /**
     * The session is subclassed only so that getRemoteMediaClient returns the given client. The
     * listener appends each event code to heard, and the caller can pass its own list to inspect
     * it. Idling the main looper after construction runs anything the adapter posted there before
     * the test acts.
     */
    private fun castAdapterOn(client: RemoteMediaClient, heard: MutableList<Int> = mutableListOf()): CastPlayerAdapter {
        val app = RuntimeEnvironment.getApplication()
        val session = object : CastSession(app, "cast", "session", CastOptions.Builder().build(), null, null) {
            override fun getRemoteMediaClient() = client
        }
        val listener = object : CastPlayerAdapter.RemoteMediaEventListener {
            override fun onRemoteMediaEvent(event: Int, lArg1: Long, lArg2: Long, lArg3: Long, sArg1: String?, sArg2: String?) { heard += event }
        }
        return CastPlayerAdapter(session, listener, defaultPlayerLogger).also { ShadowLooper.idleMainLooper() }
    }

    /**
     * Setting the volume to 0 should mute the stream. A later non-zero volume should send an
     * unmute before the new volume, in that order.
     */
    @Test
    fun aVolumeSetAfterMutingUnmutesTheStream() {
        val client = RecordingClient()
        val adapter = castAdapterOn(client)
        adapter.audioVolume = 0f
        adapter.audioVolume = 0.5f
        // The looper is drained before checking, so that any requests the adapter posted to the
        // main thread have been made.
        ShadowLooper.idleMainLooper()
        assertEquals(listOf("mute true", "mute false", "volume 0.5"), client.sent)
    }

    /**
     * With getMediaStatus returning null, a status update must not be reported as any remote media
     * event.
     */
    @Test
    fun aStatusWithNoMediaLoadedIsNotTheEndOfTheStream() {
        val client = RecordingClient()
        val heard = mutableListOf<Int>()
        castAdapterOn(client, heard)
        // Fires the callback the adapter registered, as a receiver status change would.
        client.lastCallback.onStatusUpdated()
        assertEquals(emptyList<Int>(), heard)
    }

    @Test
    fun allTracksOfThePreferredLanguageGoInOneRequest() {
        // Two text tracks, ids 3 and 4, share the language "en".
        val tracks = listOf(3L, 4L).map { MediaTrack.Builder(it, MediaTrack.TYPE_TEXT).setLanguage("en").build() }
        val client = RecordingClient(MediaStatus.Builder().setMediaInfo(MediaInfo.Builder("asset").setMediaTracks(tracks).build()).build())
        val adapter = castAdapterOn(client)
        // Track variants come from the receiver's status only after this call. The last test shows
        // that without it the adapter knows no tracks.
        adapter.getAllAvailableTracksFromReceiver()
        // Choosing the first "en" text variant must produce a single request carrying both ids,
        // not one request per track.
        adapter.setPreferredTrackVariant(TrackVariantInfo.Type.TEXT, adapter.availableTrackVariants(TrackVariantInfo.Type.TEXT).first())
        assertEquals(listOf("tracks [3, 4]"), client.sent)
    }

    /** Before a load has succeeded (a receiver already playing when the session joins) the adapter knows no tracks. */
    @Test
    fun trackQueriesBeforeALoadFindNoTracks() {
        // The status has an active track id but no media info, as when joining a receiver that is
        // already playing.
        val client = RecordingClient(MediaStatus.Builder().setActiveTrackIds(longArrayOf(3L)).build())
        val adapter = castAdapterOn(client)
        assertEquals(0, adapter.availableTrackVariants(TrackVariantInfo.Type.TEXT).size)
        assertEquals(TrackVariantInfo.UNKNOWN, adapter.activeTrackVariant(TrackVariantInfo.Type.TEXT))
        adapter.setPreferredTrackVariant(TrackVariantInfo.Type.TEXT, TrackVariantInfo.Builder().type(TrackVariantInfo.Type.TEXT).languageCode("en").build())
        // With no known tracks, the preference sends no request to the receiver.
        assertEquals(emptyList<String>(), client.sent)
    }
}
