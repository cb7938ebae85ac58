/*
 * Exercises ProfileActivity screens, chosen either by its extras or by a profile deep link,
 * against sdk.backend. open marks the network as connected and loads the session config before
 * building the activity. openLink first proves that the manifest routes the link to
 * ProfileActivity, and waitFor polls the main looper for asynchronous results. When a screen
 * starts another ProfileActivity, the test builds a new activity from the recorded started intent.
 * Results written by the app are read back from sdk.backend.state.
 */
package com.miriria.profile

import android.app.Application
import android.content.Intent
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.net.Uri
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.DialogFragment
import cache.FeedStore
import com.google.gson.JsonParser
import ck.SocialTestSdk
import com.miriria.feed.vertical.TimelineVerticalActivity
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

    /**
     * The internet capability and the loaded config must be in place before setup(), because
     * buildActivity(...).setup() creates and starts the activity. The settings rows the tests
     * check follow that config.
     */
    private fun open(target: String): ProfileActivity {
        val connectivity = sdk.app.getSystemService(ConnectivityManager::class.java)!!
        val internet = ShadowNetworkCapabilities.newInstance()
        shadowOf(internet).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
        shadowOf(connectivity).setNetworkCapabilities(connectivity.activeNetwork, internet)
        // runBlocking waits until loadConfig finishes on the ConfigStore that Koin provides.
        runBlocking { SessionConfig(KoinJavaComponent.get(ConfigStore::class.java)).loadConfig() }
        val intent = Intent(sdk.app, ProfileActivity::class.java).putExtra("USER_ID", "u1").putExtra("my_profile_to", target)
        return Robolectric.buildActivity(ProfileActivity::class.java, intent).setup().get()
    }

    /**
     * Polls the condition, running queued main-looper tasks and sleeping 20 ms per pass. After
     * five seconds it returns without failing, so the caller's assertion reports the miss.
     */
    private fun waitFor(condition: () -> Boolean) {
        val deadline = System.currentTimeMillis() + 5000
        while (!condition() && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(20)
        }
    }

    /** "more" opens the settings: rows follow the remote config's links; terms opens the served page. */
    @Test
    fun settingsShowTheConfiguredRowsAndTermsOpenTheServedPage() {
        val activity = open("more")
        fun shown(id: Int) = activity.findViewById<View>(id)!!.visibility == View.VISIBLE
        assertEquals("Settings", activity.findViewById<TextView>(R.id.title_text)!!.text.toString())
        // The terms and privacy rows are visible; the help and Facebook rows are not.
        assertEquals(listOf(true, true, false, false), listOf(R.id.terms_option, R.id.privacy_option, R.id.help_option, R.id.facebook_option).map(::shown))
        assertEquals("Version 5000.1.3-demo", activity.findViewById<TextView>(R.id.version_text)!!.text.toString())

        activity.findViewById<View>(R.id.terms_option)!!.performClick()
        shadowOf(Looper.getMainLooper()).idle()
        val web = activity.findViewById<WebView>(R.id.web_view)!!
        // The page load may land after the click, so the test waits for a URL before comparing it.
        waitFor { shadowOf(web).lastLoadedUrl != null }
        assertEquals("Terms of use", activity.findViewById<TextView>(R.id.title_text)!!.text.toString())
        assertEquals(sdk.backend.baseUrl + "pages/terms.html", shadowOf(web).lastLoadedUrl)
    }

    /** Logging out, once confirmed, leaves through the host's login deep link. */
    @Test
    fun logoutAfterConfirmationOpensTheLoginDeepLink() {
        val activity = open("more")
        activity.findViewById<View>(R.id.logout_button)!!.performClick()
        shadowOf(Looper.getMainLooper()).idle()
        // The confirmation is the DialogFragment added under the tag "TAG"; its positive button
        // confirms the logout.
        val dialog = activity.supportFragmentManager.findFragmentByTag("TAG") as DialogFragment
        (dialog.dialog as AlertDialog).getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        val started = shadowOf(activity).nextStartedActivity
        assertEquals("miriria://app/login", started.dataString)
        assertEquals(true, started.getBooleanExtra("redirect_login", false))
    }

    /** The profile link as the SDK sends it, resolved through the manifest, opened in ProfileActivity. */
    private fun openLink(link: String, userId: String? = null): ProfileActivity {
        val intent = Intent(Intent.ACTION_VIEW, Uri.parse(link)).setPackage(sdk.app.packageName).putExtra("USER_ID", userId)
        // Resolving the implicit intent proves that the manifest's intent filter sends this link
        // to ProfileActivity. The explicit class is set afterwards for buildActivity.
        assertEquals(ProfileActivity::class.java.name, sdk.app.packageManager.resolveActivity(intent, 0)!!.activityInfo.name)
        return Robolectric.buildActivity(ProfileActivity::class.java, intent.setClass(sdk.app, ProfileActivity::class.java)).setup().get()
    }

    /**
     * Collects the text of every child; it throws ClassCastException if any child is not a
     * TextView.
     */
    private fun ViewGroup.texts() = (0 until childCount).map { (getChildAt(it) as TextView).text.toString() }

    /** A creator's profile link shows their name and videos (no settings); a tapped video opens the feed on them. */
    @Test
    fun aCreatorsProfileShowsTheirVideosAndOpensOneInTheFeed() {
        val activity = openLink("miriria://app/profile/user", "creator-2")
        val videos = activity.findViewById<ViewGroup>(R.id.video_list)!!
        // The videos arrive asynchronously, so the assertions wait for the first row.
        waitFor { videos.childCount > 0 }
        assertEquals("Creator 2", activity.findViewById<TextView>(R.id.title_text)!!.text.toString())
        assertEquals(listOf("Morning run", "Sunset timelapse", "Skate trick", "Tiny garden"), videos.texts())
        assertEquals(View.GONE, activity.findViewById<View>(R.id.settings_button)!!.visibility)

        videos.getChildAt(1).performClick()
        val feed = shadowOf(activity).nextStartedActivity
        assertEquals(TimelineVerticalActivity::class.java.name, feed.component!!.className)
        // The tapped row index, 1, is passed as VIDEO_POSITION together with the creator's ID.
        assertEquals(listOf("creator-2", 1), listOf(feed.getStringExtra("USER_ID"), feed.getIntExtra("VIDEO_POSITION", -1)))
    }

    /** The own profile's following opens the followers screen on the followed users; one opens their profile. */
    @Test
    fun theOwnProfilesFollowingListsTheFollowedUsers() {
        // Seeds the followed IDs before the profile opens, so one entry yields "1 Following" and
        // one user row.
        FeedStore.followingIds().value = listOf("creator-1")
        val profile = openLink("miriria://app/profile/me")
        profile.findViewById<View>(R.id.following_button)!!.performClick()
        val next = shadowOf(profile).nextStartedActivity
        // The following list opens as a new ProfileActivity, built here from the intent that the
        // profile recorded.
        val activity = Robolectric.buildActivity(ProfileActivity::class.java, next).setup().get()
        assertEquals(listOf("Followers", "1 Following"), listOf(R.id.followers_button, R.id.following_button).map {
            activity.findViewById<TextView>(it)!!.text.toString() })
        val users = activity.findViewById<ViewGroup>(R.id.user_list)!!
        assertEquals(listOf("creator-1"), users.texts())

        // Tapping a user emits the same user-profile deep link that openLink checks, carrying that
        // user's ID.
        users.getChildAt(0).performClick()
        val link = shadowOf(activity).nextStartedActivity
        assertEquals(listOf("miriria://app/profile/user", "creator-1"), listOf(link.dataString, link.getStringExtra("USER_ID")))
    }

    /** The own profile's edit shows the handle and an empty name (the session holds none); a typed name saves with the handle. */
    @Test
    fun theOwnProfilesEditShowsNoNameAndSavesATypedOne() {
        // Sets up a logged-in session with a user name but no full name. commit writes it
        // synchronously, before the activity is built.
        sdk.app.getSharedPreferences("miriria_session", 0).edit().putBoolean("is_login", true).putString("uuid", "u1").putString("user_name", "asha1").commit()
        val profile = openLink("miriria://app/profile/me")
        profile.findViewById<View>(R.id.edit_profile_button)!!.performClick()
        val edit = Robolectric.buildActivity(ProfileActivity::class.java, shadowOf(profile).nextStartedActivity).setup().get()
        fun field(id: Int) = edit.findViewById<TextView>(id)!!
        // The handle is shown as "@", the name and a trailing space, while the saved JSON holds
        // the bare user name.
        assertEquals(listOf("", "@asha1 "), listOf(field(R.id.name_input).text.toString(), field(R.id.user_name_input).text.toString()))
        field(R.id.name_input).text = "Asha Rao"
        field(R.id.save_button).performClick()
        // Saving is asynchronous; the saved profile appears in the backend state as a JSON string.
        waitFor { sdk.backend.state["socialprofile.profile"] != null }
        val saved = JsonParser.parseString(sdk.backend.state["socialprofile.profile"] as String).asJsonObject
        assertEquals(listOf("Asha Rao", "asha1"), listOf("fullName", "userName").map { saved.get(it).asString })
    }
}
