/*
 * Checks the two calls of QPNxgImmersiveController on the window of the host's current activity.
 * setupImmersiveMode must set FLAG_LAYOUT_NO_LIMITS and let the system bars reappear briefly on a
 * swipe. revertImmersiveMode must clear that flag and restore the default bar behavior.
 */
package com.ixletor

import android.view.WindowManager
import androidx.core.view.WindowCompat
import androidx.core.view.WindowInsetsControllerCompat
import org.junit.Assert.assertEquals
import org.junit.After
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import tv.garrorel.app.JsHost
import tv.garrorel.app.MainApplication
import tv.garrorel.app.ShadowWidevine

@RunWith(RobolectricTestRunner::class)
@Config(application = MainApplication::class, shadows = [ShadowWidevine::class])
class QPNxgImmersiveControllerModuleTest {

    @After
    fun tearDown() = JsHost.stopProgram()

    /** Immersive mode lays the current activity out past the bars and hides them by swipe; revert undoes it. */
    @Test
    fun setupThenRevertImmersiveMode() {
        val host = JsHost()
        val window = host.activity.get().window
        val bars = WindowCompat.getInsetsController(window, window.decorView)
        host.call("QPNxgImmersiveController", "setupImmersiveMode")
        // Masking with the flag isolates it from any other window flags the activity sets.
        assertEquals(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS, window.attributes.flags and WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS)
        assertEquals(WindowInsetsControllerCompat.BEHAVIOR_SHOW_TRANSIENT_BARS_BY_SWIPE, bars.systemBarsBehavior)

        host.call("QPNxgImmersiveController", "revertImmersiveMode")
        // After revert the masked flag reads 0, so the flag is cleared.
        assertEquals(0, window.attributes.flags and WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS)
        assertEquals(WindowInsetsControllerCompat.BEHAVIOR_DEFAULT, bars.systemBarsBehavior)
    }
}
