package com.ixletor.vstb7.cast

import android.app.Application
import com.ixletor.vstb7.error.Error
import com.ixletor.vstb7.player.ad.AdInfo
import com.ixletor.vstb7.player.awaitUntil
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config

/**
 * As far as it runs here: the RN cast module creates the manager and registers its state
 * listener; with no Google Play services on this device the cast framework does not start, and the
 * listener hears the initialization failure instead of a success, with no cast player.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class CastManagerTest {
    @Test
    fun withoutPlayServicesTheListenerHearsTheInitializationFailure() {
        val manager = CastManager(RuntimeEnvironment.getApplication())
        val heard = mutableListOf<Any>()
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
        awaitUntil(what = "the initialization outcome") {
            heard.clear()
            manager.registerCastManagerStateListener(listener)
            heard.firstOrNull() is Error
        }
        assertEquals(4194824, (heard.single() as Error).errorCode)
        assertNull(manager.castContext)
        assertNull(manager.castPlayer)
    }

    /** The content position a cast VOD session reports leaves out only the ad breaks that ended before it. */
    @Test
    fun onlyAdBreaksEndedBeforeThePositionAreLeftOut() {
        val breaks = listOf(AdInfo("a", 1, adStartTimeOffsetMs = 30_000.0, durationMs = 15_000.0),
            AdInfo("b", 2, adStartTimeOffsetMs = 120_000.0, durationMs = 30_000.0))
        assertEquals(15_000L, advertBreakDurationsPriorTo(90_000, breaks))
        assertEquals(45_000L, advertBreakDurationsPriorTo(150_000, breaks))
    }
}
