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
    private val sdk = SocialTestSdk().also {
        val connectivity = it.app.getSystemService(ConnectivityManager::class.java)!!
        val internet = ShadowNetworkCapabilities.newInstance()
        shadowOf(internet).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
        shadowOf(connectivity).setNetworkCapabilities(connectivity.activeNetwork, internet)
    }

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
        val home = Robolectric.buildActivity(HomeActivity::class.java, Intent(sdk.app, HomeActivity::class.java)).setup().get()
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
}
