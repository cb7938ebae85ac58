/*
 * Tests MainActivity under the full MainApplication with Widevine shadowed. The first test checks
 * the window flags, portrait orientation, the deep link passed on to CleverTap, the lifecycle
 * events sent to JS, and that launchTime changes on destroy. The second compares
 * SplashTimeAnalytics with launchTime. tearDown clears the program's process-wide state after each
 * test.
 */
package tv.garrorel.app

import android.content.Intent
import android.content.pm.ActivityInfo
import android.net.Uri
import android.view.WindowManager
import com.clevertap.react.CleverTapModule
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.After
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = MainApplication::class, shadows = [ShadowWidevine::class])
class MainActivityTest {

    @After
    fun tearDown() = JsHost.stopProgram()

    /** The program starts, the activity sets its window and tells JS about resume and stop. */
    @Test
    fun startSetsWindowAndEmitsLifecycleEvents() {
        // level is a shared companion field, so it is set for this test and put back to L1 at its
        // end.
        ShadowWidevine.level = "L3"
        val uri = Uri.parse("plive://watch/42")
        val controller = Robolectric.buildActivity(MainActivity::class.java, Intent(Intent.ACTION_VIEW, uri)).setup()
        val activity = controller.get()
        val flags = activity.window.attributes.flags
        assertTrue(flags and WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON != 0)
        assertTrue(flags and WindowManager.LayoutParams.FLAG_SECURE != 0)
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, activity.requestedOrientation)
        assertEquals(uri, CleverTapModule.getInitialUri())

        controller.pause().stop()
        val app = activity.application as MainApplication
        val context = app.reactNativeHost.reactInstanceManager.currentReactContext
        // Exactly two emits are expected, resume then stop; the pause step adds nothing to this
        // list.
        assertEquals(listOf(listOf("emit", "lifecycleEvent", "onResume"), listOf("emit", "lifecycleEvent", "onStop")), context.jsCalls)

        val launch = app.launchTime
        // The 2 ms sleep lets the clock move on, so a launchTime recorded during destroy is
        // strictly larger than the earlier one.
        Thread.sleep(2)
        controller.destroy()
        assertTrue(app.launchTime > launch)
        ShadowWidevine.level = "L1"
    }

    /** SplashTimeAnalytics reports the milliseconds since the recorded launch. */
    @Test
    fun timeSinceStartupCountsFromLaunch() {
        val host = JsHost()
        val elapsed = host.call("SplashTimeAnalytics", "getTimeSinceStartup")!!.value as Int
        // The Int result must be at least 0 and at most currentTime minus launchTime, both read
        // from the application after the call has settled.
        assertTrue(elapsed >= 0 && elapsed <= host.app.currentTime - host.app.launchTime)
    }
}
