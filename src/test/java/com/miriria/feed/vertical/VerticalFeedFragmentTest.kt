/*
 * Robolectric tests that run the whole HomeActivity and check its feed. They cover paging and
 * pre-caching, the following tab for guest and signed-in users, the offline start failure reported
 * to the host callback, header navigation, the links on a video page, recreation of the coach
 * mark, and unliking. Tests that need a network call online() before the home screen opens; the
 * offline test skips it. Loads are asynchronous, so checks poll through waitFor with a
 * fifteen-second limit. The pager's videos are read through FeedPagerAdapter.currentItems, and
 * launched screens through the shadow's next started intent or service.
 */
package com.miriria.feed.vertical

import android.app.Application
import android.content.Intent
import android.content.SharedPreferences
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import androidx.viewpager2.widget.ViewPager2
import adapter.VideoPage
import ck.SocialTestSdk
import com.miriria.discover.fragment.DiscoverFragment
import com.miriria.hashtag.ui.HashtagDetailActivity
import com.miriria.home.HomeActivity
import com.miriria.profile.ProfileActivity
import com.miriria.sound.ui.SoundActivity
import gn.TabCoachMarkDialog
import com.miriria.presentation.service.PreCachingManager
import ln.FeedPagerAdapter
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.java.KoinJavaComponent
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowNetworkCapabilities

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class VerticalFeedFragmentTest {
    private val sdk = SocialTestSdk()

    /**
     * Gives the active network internet capability. It is called before openHome so that the
     * capability is already in place when the activity starts.
     */
    private fun online() {
        val connectivity = sdk.app.getSystemService(ConnectivityManager::class.java)!!
        val internet = ShadowNetworkCapabilities.newInstance()
        shadowOf(internet).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
        shadowOf(connectivity).setNetworkCapabilities(connectivity.activeNetwork, internet)
    }

    /**
     * setup() creates and resumes the home activity before the test looks up any views.
     */
    private fun openHome() = Robolectric.buildActivity(HomeActivity::class.java, Intent(sdk.app, HomeActivity::class.java)).setup().get()

    @After
    fun tearDown() = sdk.stop()

    /**
     * This is the same polling as the other test classes use, but with a 15-second limit. It
     * returns quietly on timeout, and the following assertion fails instead.
     */
    private fun waitFor(check: () -> Boolean) {
        val deadline = System.currentTimeMillis() + 15000
        while (!check() && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(20)
        }
        shadowOf(Looper.getMainLooper()).idle()
    }

    /** The home feed loads two pages (the second pre-cached); the following tab shows the followed users' videos. */
    @Test
    fun theHomeFeedLoadsTwoPagesAndTheFollowingTabShowsTheFollowedUsersVideos() {
        online()
        val home = openHome()
        val pager = home.findViewById<ViewPager2>(res.R.id.view_pager)!!
        // The nullable cast turns a missing adapter into an empty list, so polling can start
        // before the pager has an adapter.
        val videos = { (pager.adapter as FeedPagerAdapter?)?.currentItems().orEmpty().map { it.videoId } }
        // Twelve ids mean the second page has arrived as well as the first.
        waitFor { videos().size == 12 }
        assertEquals((1..12).map { "v$it" }, videos())
        // nextStartedService returns the first service the activity started, which here is
        // expected to be the pre-caching service.
        val precache = shadowOf(home).nextStartedService
        assertEquals(PreCachingManager::class.java.name, precache.component!!.className)
        // Only the media of v7 to v12, the later six of the twelve videos, are handed over for
        // pre-caching.
        assertEquals((7..12).map { sdk.backend.baseUrl + "media/v$it.mp4" }, precache.getStringArrayListExtra("VIDEO_LIST"))

        home.findViewById<View>(res.R.id.following_tab)!!.performClick()
        waitFor { videos().size == 4 }
        // The following tab holds every third video of the twelve: v3, v6, v9 and v12.
        assertEquals(listOf("v3", "v6", "v9", "v12"), videos())
        // The chosen tab is drawn at full alpha and the other tab at half.
        assertEquals(1f, home.findViewById<View>(res.R.id.following_tab)!!.alpha)
        assertEquals(0.5f, home.findViewById<View>(res.R.id.for_you_tab)!!.alpha)
    }

    /** For a signed-in user the following tab shows the followed users' videos as well. */
    @Test
    fun aSignedInUsersFollowingTabShowsTheFollowedUsersVideos() {
        online()
        // A signed-in session is written into the miriria_session preferences before the home
        // screen opens.
        sdk.app.getSharedPreferences("miriria_session", 0).edit().putBoolean("is_login", true).putString("uuid", "u1").commit()
        val home = openHome()
        val pager = home.findViewById<ViewPager2>(res.R.id.view_pager)!!
        val videos = { (pager.adapter as FeedPagerAdapter?)?.currentItems().orEmpty().map { it.videoId } }
        waitFor { videos().size == 12 }
        home.findViewById<View>(res.R.id.following_tab)!!.performClick()
        waitFor { videos().size == 4 }
        assertEquals(listOf("v3", "v6", "v9", "v12"), videos())
    }

    /** Offline with nothing stored, the feed shows its error; closing it tells the host that the start failed. */
    @Test
    fun offlineWithNothingStoredTheFeedFailsItsStartAndClosing() {
        // Collects each reported event paired with the value its b() returns. The callback is set
        // before openHome, so events raised during startup are caught too.
        val events = mutableListOf<Pair<lk.c_2, Boolean>>()
        sdk.config.gISdkCallback = object : lk.b_2 {
            override fun a(activityId: String, position: Int) {}
            override fun b(shareData: com.miriria.domain.entities.config.ShareData) {}
            override fun c(deeplink: String) {}
            override fun e(actionType: lk.d_2, videoInfo: com.miriria.domain.entities.feed.VideoInfo) {}
            override fun f() {}
            // Only this callback records anything; all the others are left empty.
            override fun g(eventName: lk.c_2, errorResponse: bn.b_2?) {
                events += eventName to eventName.b()
            }
        }
        val home = openHome()
        val error = home.findViewById<View>(res.R.id.error_layout)!!
        // online() is not called in this test, so the home screen starts without a network.
        waitFor { error.visibility == View.VISIBLE }
        assertEquals(View.VISIBLE, error.visibility)
        error.findViewById<View>(res.R.id.close_button)!!.performClick()
        // Exactly one event, SDK_INIT paired with false, must have been reported once close is
        // pressed, and the activity must be finishing.
        assertEquals(listOf(lk.c_2.SDK_INIT to false), events)
        assertEquals(true, home.isFinishing)
    }

    /**
     * Resolves an implicit intent through the package manager to the activity class that would
     * handle it. The !! throws if no activity matches.
     */
    private fun resolved(intent: Intent) = sdk.app.packageManager.resolveActivity(intent, 0)!!.activityInfo.name

    /** The feed's header shows discover and profile; profile opens the own profile by its link, discover opens on the feed. */
    @Test
    fun theHeadersProfileAndDiscoverButtonsOpenTheOwnProfileAndDiscover() {
        online()
        val home = openHome()
        val discover = home.findViewById<View>(res.R.id.discover_button)!!
        val profile = home.findViewById<View>(res.R.id.profile_image)!!
        waitFor { discover.visibility == View.VISIBLE }
        // Both header buttons must be visible once discover has appeared.
        assertEquals(listOf(View.VISIBLE, View.VISIBLE), listOf(discover.visibility, profile.visibility))

        profile.performClick()
        val link = shadowOf(home).nextStartedActivity
        assertEquals(listOf("miriria://app/profile/me", ProfileActivity::class.java.name), listOf(link.dataString, resolved(link)))
        discover.performClick()
        // Discover replaces the feed in fragment_container inside the same activity.
        waitFor { home.supportFragmentManager.findFragmentById(res.R.id.fragment_container) is DiscoverFragment }
        assertTrue(home.supportFragmentManager.findFragmentById(res.R.id.fragment_container) is DiscoverFragment)
    }

    /** A page's creator, hashtag and sound open the profile, hashtag and sound screens; its comments open the sheet. */
    @Test
    fun aPagesCreatorHashtagSoundAndCommentsOpenTheirScreens() {
        online()
        val home = openHome()
        val feed = home.supportFragmentManager.findFragmentById(res.R.id.fragment_container)!!
        // page() finds the VideoPage child fragment currently showing v2. It queries again on
        // every call, because the pager can rebuild its child pages.
        fun page() = feed.childFragmentManager.fragments.filterIsInstance<VideoPage>().firstOrNull { it.video?.videoId == "v2" }?.view
        waitFor { page() != null }
        // tap() clicks the view, lets the main looper run the resulting work, then returns the
        // next activity intent the home screen started.
        fun tap(view: View): Intent {
            view.performClick()
            shadowOf(Looper.getMainLooper()).idle()
            return shadowOf(home).nextStartedActivity
        }
        val profile = tap(page()!!.findViewById(res.R.id.user_name_text)!!)
        // The creator of v2 is creator-3, which must arrive as the USER_ID extra.
        assertEquals(listOf(ProfileActivity::class.java.name, "creator-3"), listOf(resolved(profile), profile.getStringExtra("USER_ID")))
        val hashtag = tap(page()!!.findViewById<ViewGroup>(res.R.id.hashtag_list)!!.getChildAt(0))
        assertEquals(listOf(HashtagDetailActivity::class.java.name, "shorts"), listOf(resolved(hashtag), hashtag.getStringExtra("hashtag_title")))
        val sound = tap(page()!!.findViewById(res.R.id.sound_button)!!)
        // The sound screen is checked through the intent's explicit component, not resolved like
        // the other screens.
        assertEquals(listOf(SoundActivity::class.java.name, "sound-1"), listOf(sound.component!!.className, sound.getStringExtra("sound_id")))

        page()!!.findViewById<View>(res.R.id.comment_button)!!.performClick()
        shadowOf(Looper.getMainLooper()).idle()
        // Comments open a bottom sheet tagged TAG in the activity's fragment manager.
        assertTrue(home.supportFragmentManager.findFragmentByTag("TAG") is CommentsBottomSheet)
    }

    /** The feed's coach mark is back with its hint when its screen is recreated. */
    @Test
    fun theCoachMarkStaysWhenTheScreenIsRecreated() {
        val host = Robolectric.buildActivity(FragmentActivity::class.java).setup()
        TabCoachMarkDialog {}.show(host.get().supportFragmentManager, "TAG")
        // Idling runs the pending show transaction, so the dialog is in the fragment manager
        // before recreate().
        shadowOf(Looper.getMainLooper()).idle()
        host.recreate()
        // After recreation the restored dialog is found under the same tag.
        val hint = host.get().supportFragmentManager.findFragmentByTag("TAG") as TabCoachMarkDialog
        assertEquals("Tap Following for videos of the people you follow", hint.dialog!!.findViewById<TextView>(android.R.id.message)!!.text.toString())
    }

    /** Unliking a video the user liked before takes one off its count. */
    @Test
    fun unlikingALikedVideoTakesOneOffItsCount() {
        // Preconditions: the backend state marks v2 as liked with one like, and the user is signed
        // in through the Koin-provided preferences.
        sdk.backend.state["social.liked.v2"] = true
        sdk.backend.state["social.likes.v2"] = 1
        KoinJavaComponent.get<SharedPreferences>(SharedPreferences::class.java).edit().putBoolean("is_login", true).commit()
        online()
        val home = openHome()
        val feed = home.supportFragmentManager.findFragmentById(res.R.id.fragment_container)!!
        fun like() = feed.childFragmentManager.fragments.filterIsInstance<VideoPage>().firstOrNull { it.video?.videoId == "v2" }
            ?.view?.findViewById<TextView>(res.R.id.like_button)
        waitFor { like() != null }
        // Before the tap, the label reads 21 and the button is selected.
        assertEquals(listOf("21", true), listOf(like()!!.text.toString(), like()!!.isSelected))
        like()!!.performClick()
        // The lower count and the cleared selection are checked right after the click, without
        // idling the looper, so the view must change within the click itself.
        assertEquals(listOf("20", false), listOf(like()!!.text.toString(), like()!!.isSelected))
    }
}
