package tv.garrorel.app.presentation.watchList

import android.widget.Button
import android.widget.TextView
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.koin.core.context.loadKoinModules
import org.robolectric.Robolectric
import tv.garrorel.app.R
import tv.garrorel.app.TvStandInTest
import tv.garrorel.app.di.applicationModule
import tv.garrorel.app.di.localizationModule
import tv.garrorel.app.presentation.browse.BrowseHost
import tv.garrorel.app.presentation.browse.idleUntil

/** As a guest: "my videos" without an account shows the sign-in prompt, whose button goes to the QR sign-in. */
class NotLoggedFragmentTest : TvStandInTest() {

    @Before
    fun screens() = loadKoinModules(listOf(localizationModule, applicationModule))

    @Test
    fun guestSeesTheSignInPromptAndGoesToSignIn() {
        bootstrap()
        val host = Robolectric.buildActivity(BrowseHost::class.java).setup().get()
        host.supportFragmentManager.beginTransaction().replace(R.id.main_browse_fragment, NotLoggedFragment()).commitNow()
        val button = host.findViewById<Button>(R.id.login_button)!!
        val title = host.findViewById<TextView>(R.id.guest_title)!!
        // The texts arrive one by one from the localized messages.
        idleUntil { button.text == "Link Account" && title.text.isNotEmpty() }
        assertEquals("My aha guest message", title.text.toString())
        button.performClick()
        assertEquals(listOf("qr"), host.navigations)
    }
}
