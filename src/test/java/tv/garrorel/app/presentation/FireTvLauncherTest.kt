/*
 * Resolves the launcher events receiver from a Koin context holding only serviceModule, calls its
 * onReceive directly with a capability request, and reads the reply from the broadcasts
 * Robolectric recorded on the application.
 */
package tv.garrorel.app.presentation

import android.app.Application
import android.content.Intent
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import tv.garrorel.app.di.serviceModule
import tv.garrorel.app.presentation.amazon.receiver.FireTVLauncherEventsReceiver
import org.koin.core.context.startKoin
import org.koin.core.context.stopKoin

/** The launcher's capability request is answered with a capabilities broadcast to the Fire TV launcher. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class FireTvLauncherTest {
    @Test
    fun capabilityRequestIsAnswered() {
        val app = RuntimeEnvironment.getApplication()
        // startKoin sets a process-wide context, so the finally block's stopKoin must run even
        // when an assertion fails, or the next test's startKoin fails.
        val receiver = startKoin { modules(serviceModule) }.koin.get<FireTVLauncherEventsReceiver>()
        try {
            receiver.onReceive(app, Intent("com.amazon.device.REQUEST_CAPABILITIES"))
            // last() takes the most recent recorded broadcast and throws if onReceive sent none.
            val sent = shadowOf(app).broadcastIntents.last()
            assertEquals("com.amazon.device.CAPABILITIES", sent.action)
            assertEquals("com.amazon.tv.launcher", sent.`package`)
        } finally {
            stopKoin()
        }
    }
}
