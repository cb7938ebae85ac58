package com.miriria.profile

import android.app.Application
import android.content.Intent
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.os.Looper
import android.view.View
import android.webkit.WebView
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.DialogFragment
import ck.SocialTestSdk
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.java.KoinJavaComponent
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowNetworkCapabilities
import res.R
import settings.SessionConfig
import store.ConfigStore

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class ProfileActivityTest {
    private val sdk = SocialTestSdk()

    @After
    fun tearDown() = sdk.stop()

    private fun open(target: String): ProfileActivity {
        val connectivity = sdk.app.getSystemService(ConnectivityManager::class.java)!!
        val internet = ShadowNetworkCapabilities.newInstance()
        shadowOf(internet).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
        shadowOf(connectivity).setNetworkCapabilities(connectivity.activeNetwork, internet)
        runBlocking { SessionConfig(KoinJavaComponent.get(ConfigStore::class.java)).loadConfig() }
        val intent = Intent(sdk.app, ProfileActivity::class.java).putExtra("USER_ID", "u1").putExtra("my_profile_to", target)
        return Robolectric.buildActivity(ProfileActivity::class.java, intent).setup().get()
    }

    private fun waitFor(condition: () -> Boolean) {
        val deadline = System.currentTimeMillis() + 5000
        while (!condition() && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(20)
        }
    }

    /** S13: "more" opens the settings: rows follow the remote config's links; terms opens the served page. */
    @Test
    fun settingsShowTheConfiguredRowsAndTermsOpenTheServedPage() {
        val activity = open("more")
        fun shown(id: Int) = activity.findViewById<View>(id)!!.visibility == View.VISIBLE
        assertEquals("Settings", activity.findViewById<TextView>(R.id.title_text)!!.text.toString())
        assertEquals(listOf(true, true, false, false), listOf(R.id.terms_option, R.id.privacy_option, R.id.help_option, R.id.facebook_option).map(::shown))
        assertEquals("Version 5000.1.3-demo", activity.findViewById<TextView>(R.id.version_text)!!.text.toString())

        activity.findViewById<View>(R.id.terms_option)!!.performClick()
        shadowOf(Looper.getMainLooper()).idle()
        val web = activity.findViewById<WebView>(R.id.web_view)!!
        waitFor { shadowOf(web).lastLoadedUrl != null }
        assertEquals("Terms of use", activity.findViewById<TextView>(R.id.title_text)!!.text.toString())
        assertEquals(sdk.backend.baseUrl + "pages/terms.html", shadowOf(web).lastLoadedUrl)
    }

    /** S13: logging out, once confirmed, leaves through the host's login deep link. */
    @Test
    fun logoutAfterConfirmationOpensTheLoginDeepLink() {
        val activity = open("more")
        activity.findViewById<View>(R.id.logout_button)!!.performClick()
        shadowOf(Looper.getMainLooper()).idle()
        val dialog = activity.supportFragmentManager.findFragmentByTag("TAG") as DialogFragment
        (dialog.dialog as AlertDialog).getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        val started = shadowOf(activity).nextStartedActivity
        assertEquals("miriria://app/login", started.dataString)
        assertEquals(true, started.getBooleanExtra("redirect_login", false))
    }
}
