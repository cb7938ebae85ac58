package com.miriria.feed.vertical

import android.app.Application
import android.content.Intent
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.os.Looper
import android.view.View
import androidx.viewpager2.widget.ViewPager2
import ck.SocialTestSdk
import com.miriria.home.HomeActivity
import com.miriria.presentation.service.PreCachingManager
import ln.FeedPagerAdapter
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowNetworkCapabilities

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class VerticalFeedFragmentTest {
    private val sdk = SocialTestSdk()

    private fun online() {
        val connectivity = sdk.app.getSystemService(ConnectivityManager::class.java)!!
        val internet = ShadowNetworkCapabilities.newInstance()
        shadowOf(internet).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
        shadowOf(connectivity).setNetworkCapabilities(connectivity.activeNetwork, internet)
    }

    private fun openHome() = Robolectric.buildActivity(HomeActivity::class.java, Intent(sdk.app, HomeActivity::class.java)).setup().get()

    @After
    fun tearDown() = sdk.stop()

    private fun waitFor(check: () -> Boolean) {
        val deadline = System.currentTimeMillis() + 5000
        while (!check() && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(20)
        }
        shadowOf(Looper.getMainLooper()).idle()
    }

    /** S2: the home feed loads two pages (the second pre-cached); the following tab shows the followed users' videos. */
    @Test
    fun theHomeFeedLoadsTwoPagesAndTheFollowingTabShowsTheFollowedUsersVideos() {
        online()
        val home = openHome()
        val pager = home.findViewById<ViewPager2>(res.R.id.view_pager)!!
        val videos = { (pager.adapter as FeedPagerAdapter?)?.currentItems().orEmpty().map { it.videoId } }
        waitFor { videos().size == 12 }
        assertEquals((1..12).map { "v$it" }, videos())
        val precache = shadowOf(home).nextStartedService
        assertEquals(PreCachingManager::class.java.name, precache.component!!.className)
        assertEquals((7..12).map { sdk.backend.baseUrl + "media/v$it.mp4" }, precache.getStringArrayListExtra("VIDEO_LIST"))

        home.findViewById<View>(res.R.id.following_tab)!!.performClick()
        waitFor { videos().size == 4 }
        assertEquals(listOf("v3", "v6", "v9", "v12"), videos())
        assertEquals(1f, home.findViewById<View>(res.R.id.following_tab)!!.alpha)
        assertEquals(0.5f, home.findViewById<View>(res.R.id.for_you_tab)!!.alpha)
    }

    /** Offline with nothing stored, the feed shows its error; closing it tells the host that the start failed. */
    @Test
    fun offlineWithNothingStoredTheFeedFailsItsStartAndClosing() {
        val events = mutableListOf<Pair<lk.c_2, Boolean>>()
        sdk.config.gISdkCallback = object : lk.b_2 {
            override fun a(activityId: String, position: Int) {}
            override fun b(shareData: com.miriria.domain.entities.config.ShareData) {}
            override fun c(deeplink: String) {}
            override fun e(actionType: lk.d_2, videoInfo: com.miriria.domain.entities.feed.VideoInfo) {}
            override fun f() {}
            override fun g(eventName: lk.c_2, errorResponse: bn.b_2?) {
                events += eventName to eventName.b()
            }
        }
        val home = openHome()
        val error = home.findViewById<View>(res.R.id.error_layout)!!
        waitFor { error.visibility == View.VISIBLE }
        assertEquals(View.VISIBLE, error.visibility)
        error.findViewById<View>(res.R.id.close_button)!!.performClick()
        assertEquals(listOf(lk.c_2.SDK_INIT to false), events)
        assertEquals(true, home.isFinishing)
    }
}
