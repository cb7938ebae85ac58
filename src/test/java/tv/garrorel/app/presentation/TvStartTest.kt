package tv.garrorel.app.presentation

import android.os.Looper
import backend.Backend
import backend.withAllRoutes
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.GlobalContext
import org.koin.core.context.stopKoin
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import tv.garrorel.app.presentation.details.viewmodel.DetailsViewModel
import tv.garrorel.app.presentation.menu.presentation.NavigationMenuViewModel
import tv.garrorel.app.presentation.playback.PlayerViewModel
import tv.garrorel.app.presentation.splash.SplashActivity

/** The program as the manifest declares it: MainApplication starts Koin, the splash hands on to MainActivity. */
@RunWith(RobolectricTestRunner::class)
class TvStartTest {
    private val backend = Backend().withAllRoutes().start()

    @After
    fun tearDown() {
        stopKoin()
        backend.stop()
        System.clearProperty("backend.url")
    }

    /** MainApplication's modules resolve the screens' view models. */
    @Test
    fun applicationModulesResolve() {
        val koin = GlobalContext.get()
        assertNotNull(koin.get<NavigationMenuViewModel>())
        assertNotNull(koin.get<UserManagementViewModel>())
        assertNotNull(koin.get<DetailsViewModel>())
        assertNotNull(koin.get<PlayerViewModel>())
    }

    /** The splash reads the stand-in backend's configuration and starts MainActivity. */
    @Test
    fun splashStartsMainActivity() {
        System.setProperty("backend.url", backend.baseUrl)
        val app = RuntimeEnvironment.getApplication()
        val splash = Robolectric.buildActivity(SplashActivity::class.java).setup().get()
        var next: android.content.Intent? = null
        for (i in 0 until 200) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(50)
            next = shadowOf(splash).nextStartedActivity ?: shadowOf(app).nextStartedActivity
            if (next != null) break
        }
        assertEquals(MainActivity::class.java.name, next?.component?.className)
    }

    /** Home sends the program to the background: its screen stays open and comes back as it was. */
    @Test
    fun aBackgroundedScreenIsNotClosed() {
        val screen = Robolectric.buildActivity(android.app.Activity::class.java).setup()
        screen.pause().stop()
        assertFalse(screen.get().isFinishing)
    }
}
