/*
 * Drives the discover screen inside the home activity on the test SDK, covering rail display, rail
 * taps, search suggestions, opening a suggestion in the vertical player, and back from search
 * results. Connectivity is reported as online when the SDK is built, and the waitFor helper polls
 * the main looper until the asynchronous loads show up.
 */
package com.miriria.discover.fragment

import android.app.Application
import android.content.Intent
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.os.Looper
import android.view.View
import android.widget.AutoCompleteTextView
import android.widget.FrameLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.widget.ViewPager2
import ck.SocialTestSdk
import com.miriria.domain.entities.curation.Hashtag
import com.miriria.domain.entities.feed.VideoInfo
import com.miriria.feed.vertical.TimelineVerticalActivity
import com.miriria.home.HomeActivity
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowNetworkCapabilities

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class DiscoverFragmentTest {
    /**
     * Gives the active network the internet capability, so code querying connectivity sees a
     * working connection.
     */
    private val sdk = SocialTestSdk().also {
        val connectivity = it.app.getSystemService(ConnectivityManager::class.java)!!
        val internet = ShadowNetworkCapabilities.newInstance()
        shadowOf(internet).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
        shadowOf(connectivity).setNetworkCapabilities(connectivity.activeNetwork, internet)
    }

    @After
    fun tearDown() = sdk.stop()

    /**
     * Returns quietly on timeout, leaving the failure to the assertion that follows; the final
     * idle runs any work the last check scheduled.
     */
    private fun waitFor(check: () -> Boolean) {
        val deadline = System.currentTimeMillis() + 5000
        while (!check() && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(20)
        }
        shadowOf(Looper.getMainLooper()).idle()
    }

    /** The home, then discover as the feed's discover button opens it. */
    private fun openHome() = Robolectric.buildActivity(HomeActivity::class.java, Intent(sdk.app, HomeActivity::class.java)).setup().get()
        .also { it.openDiscover(); shadowOf(Looper.getMainLooper()).idle() }

    /** Discover shows its rails; a video tapped in a rail opens the player on it, then the rail. */
    @Test
    fun theRailsShowAndATappedRailVideoOpensThePlayerOnIt() {
        val home = openHome()
        val rails = home.findViewById<RecyclerView>(res.R.id.feed_recycler)!!
        waitFor { (rails.adapter?.itemCount ?: 0) > 0 }
        // The discover feed holds four rails.
        assertEquals(4, rails.adapter!!.itemCount)

        // The first rail's inner list, whose second item is tapped.
        val music = rails.findViewHolderForAdapterPosition(0)!!.itemView.findViewById<RecyclerView>(res.R.id.rail_list)!!
        music.findViewHolderForAdapterPosition(1)!!.itemView.performClick()
        val open = shadowOf(home).nextStartedActivity
        assertEquals("DiscoverVideoRail", open.getStringExtra("from"))
        // The tapped video, v4, comes first, followed by the rail's other videos.
        assertEquals(listOf("v4", "v3", "v5"), open.getStringArrayListExtra("VIDEO_ID"))
        // Resolving the intent through the package manager checks that it reaches the vertical
        // feed activity.
        assertEquals(TimelineVerticalActivity::class.java.name, sdk.app.packageManager.resolveActivity(open, 0)!!.activityInfo.name)
    }

    /** Suggestions: at most five videos, none of a blocked user, then the hashtags found. */
    @Test
    fun typedTextSuggestsUpToFiveUnblockedVideosAndTheHashtags() {
        // The blocked set is written before home opens, so the suggestion filter reads it.
        sdk.app.getSharedPreferences("miriria_session", 0).edit().putStringSet("blocked_users", setOf("creator-2")).commit()
        val input = openHome().findViewById<AutoCompleteTextView>(res.R.id.search_input)!!
        input.setText("short")
        waitFor { (input.adapter?.count ?: 0) > 0 }
        val items = (0 until input.adapter.count).map { input.adapter.getItem(it) }
        // Exactly five videos are offered and none is by creator-2; the hashtags follow the
        // videos.
        assertEquals(listOf("v2", "v3", "v5", "v6", "v8"), items.filterIsInstance<VideoInfo>().map { it.videoId })
        assertEquals(listOf("shorts"), items.filterIsInstance<Hashtag>().map { it.title })
    }

    /** A video tapped among the suggestions opens the player on it alone; once closed, a challenge opens on its own videos. */
    @Test
    fun aTappedSuggestedVideoOpensThePlayerOnIt() {
        val home = openHome()
        val input = home.findViewById<AutoCompleteTextView>(res.R.id.search_input)!!
        input.setText("short")
        waitFor { (input.adapter?.count ?: 0) > 0 }
        // Builds the first suggestion's row view with a throwaway parent and taps it, as the
        // dropdown would.
        input.adapter.getView(0, null, FrameLayout(home)).performClick()
        // Launches the player from the intent the tap started, so it gets the same extras.
        val player = Robolectric.buildActivity(TimelineVerticalActivity::class.java, shadowOf(home).nextStartedActivity).setup()
        val pager = player.get().findViewById<ViewPager2>(res.R.id.pager)!!
        waitFor { (pager.adapter?.itemCount ?: 0) > 0 }
        // A tapped suggestion opens a pager with that single video.
        assertEquals(1, pager.adapter!!.itemCount)
        waitFor { pager.findViewById<TextView>(res.R.id.video_title) != null }
        assertEquals((input.adapter.getItem(0) as VideoInfo).title, pager.findViewById<TextView>(res.R.id.video_title)!!.text.toString())

        // Finishing the player and taking it through pause, stop and destroy keeps it from running
        // while the challenge screen is tested.
        player.get().finish(); player.pause().stop().destroy()
        val challenge = Robolectric.buildActivity(TimelineVerticalActivity::class.java,
            Intent(sdk.app, TimelineVerticalActivity::class.java).putExtra("hashtag_id", "shorts")).setup().get()
        val videos = challenge.findViewById<ViewPager2>(res.R.id.pager)!!
        // More than one page shows the challenge loaded its own list of videos, not a single
        // video.
        waitFor { (videos.adapter?.itemCount ?: 0) > 1 }
        assertTrue(videos.adapter!!.itemCount > 1)
    }

    /** Back on a search's results closes them and stays on discover. */
    @Test
    fun backOnSearchResultsClosesThemAndStaysOnDiscover() {
        val home = openHome()
        home.findViewById<AutoCompleteTextView>(res.R.id.search_input)!!.setText("short")
        // The search icon submits the typed text and shows the results container.
        home.findViewById<View>(res.R.id.search_icon)!!.performClick()
        shadowOf(Looper.getMainLooper()).idle()
        val results = home.findViewById<View>(res.R.id.search_container)!!
        assertEquals(View.VISIBLE, results.visibility)
        home.onBackPressedDispatcher.onBackPressed()
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(View.GONE, results.visibility)
        // After back, the fragment container still holds discover, so back closed only the
        // results.
        assertTrue(home.supportFragmentManager.findFragmentById(res.R.id.fragment_container) is DiscoverFragment)
    }
}
