package com.ixletor.cast

import android.os.Looper
import com.facebook.react.bridge.JavaOnlyMap
import com.facebook.react.bridge.ReadableMap
import com.ixletor.StandInPlatform
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import tv.garrorel.app.JsHost
import tv.garrorel.app.MainApplication
import tv.garrorel.app.ShadowWidevine

@RunWith(RobolectricTestRunner::class)
@Config(application = MainApplication::class, shadows = [ShadowWidevine::class])
class QPNxgCastAuthorizerModuleTest {
    private val platform = StandInPlatform()
    private val m = "QPNxgCastAuthorizer"

    @After
    fun tearDown() {
        platform.close()
        JsHost.stopProgram()
    }

    /**
     * As far as it runs without Play services: JS configures the cast manager, whose failure to start
     * the cast framework reaches JS as a device event; the user's token comes from the program's platform
     * authorizer; there is no cast device or playback to report.
     */
    @Test
    fun configuresCastAndAuthorizesTheUser() {
        val host = JsHost()
        assertEquals(false, host.call(m, "isConfigured")!!.value)
        assertNull(host.call(m, "initWithConfig")!!.error)
        assertEquals(true, host.call(m, "isConfigured")!!.value)
        shadowOf(Looper.getMainLooper()).idle()
        val failure = host.jsCalls.single { it[0] == "emit" && it[1] == "onCastManagerInitializationFailure" }[2] as ReadableMap
        assertEquals(4194824, failure.getMap("error")!!.getInt("errorCode"))
        platform.authorize(host)
        assertNull(host.call(m, "authorizeUserData", JavaOnlyMap.of("castDeviceID", "cast-1"))!!.error)
        assertNull(host.call(m, "getCastState")!!.value)
        assertEquals("", host.call(m, "getCastPlaybackState")!!.value)
        assertNull(host.call(m, "dispose")!!.error)
    }

    /** A cast request without its media fields is dropped; the program does not crash. */
    @Test
    fun aCastRequestWithoutItsMediaIsDropped() {
        val host = JsHost()
        assertNull(host.call(m, "initWithConfig")!!.error)
        val raised = mutableListOf<Throwable>()
        val previous = Thread.getDefaultUncaughtExceptionHandler()
        Thread.setDefaultUncaughtExceptionHandler { _, e -> raised += e }
        try {
            host.call(m, "castMedia", JavaOnlyMap.of("title", "Clip"), null, null, null, null, timeoutMs = 200)
            shadowOf(Looper.getMainLooper()).idle()
        } finally {
            Thread.setDefaultUncaughtExceptionHandler(previous)
        }
        assertEquals(listOf<Throwable>(), raised)
    }
}
