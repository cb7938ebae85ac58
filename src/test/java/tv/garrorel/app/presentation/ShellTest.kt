/*
 * Base for Robolectric screen tests: before each test it starts a new local Backend and the
 * program's Koin modules, and after each it stops both. Subclasses drive screens with host, add
 * and settle, which drain the main looper so that results posted from background threads reach the
 * views.
 */
package tv.garrorel.app.presentation

import android.os.Looper
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import backend.Backend
import backend.withAllRoutes
import org.junit.After
import org.junit.Before
import org.junit.runner.RunWith
import org.koin.android.ext.koin.androidContext
import org.koin.core.context.startKoin
import org.koin.core.context.stopKoin
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import tv.garrorel.app.R
import tv.garrorel.app.di.applicationModule
import tv.garrorel.app.di.clevertapModule
import tv.garrorel.app.di.configModule
import tv.garrorel.app.di.convivaModule
import tv.garrorel.app.di.domainModule
import tv.garrorel.app.di.localizationModule
import tv.garrorel.app.di.serviceModule
import tv.garrorel.app.di.sharedPreferencesModule
import tv.garrorel.app.network.di.networkModule

/**
 * The program's Koin modules (those in the build) against the stand-in backend on 127.0.0.1.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = MainApplication::class)
abstract class ShellTest {
    lateinit var backend: Backend

    @Before
    fun startShell() {
        backend = Backend().withAllRoutes().start()
        // The backend's address becomes a JVM-wide system property before the modules load;
        // stopShell clears it so it does not leak into later tests.
        System.setProperty("backend.url", backend.baseUrl)
        // startKoin fails while a global context is still running, for instance one left by an
        // earlier test, so any old one is stopped first.
        stopKoin()
        startKoin {
            androidContext(RuntimeEnvironment.getApplication())
            modules(networkModule, sharedPreferencesModule, localizationModule, configModule, domainModule,
                applicationModule, clevertapModule, serviceModule, convivaModule)
        }
    }

    @After
    fun stopShell() {
        stopKoin()
        backend.stop()
        System.clearProperty("backend.url")
    }

    /** Runs the main looper until the coroutines the screens started have delivered. */
    fun settle() {
        // 20 rounds of a 20 ms sleep and a looper drain, about 400 ms in all; anything posted
        // later is not waited for.
        repeat(20) { Thread.sleep(20); shadowOf(Looper.getMainLooper()).idle() }
    }

    fun <A : AppCompatActivity> host(cls: Class<A>): A = Robolectric.buildActivity(cls).setup().get().also {
        it.setTheme(R.style.AppTheme)
    }

    fun AppCompatActivity.add(fragment: Fragment) {
        // commitNow attaches the fragment synchronously to the activity's content view; settle
        // then lets its loads deliver.
        supportFragmentManager.beginTransaction().add(android.R.id.content, fragment).commitNow()
        settle()
    }
}
