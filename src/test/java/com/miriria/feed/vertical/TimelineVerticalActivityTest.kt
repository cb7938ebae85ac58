/*
 * Robolectric tests for the vertical timeline activity, one for each way it is launched: a rail of
 * ids from the host, a deep-linked single video, an unknown deep-linked video, and an unreachable
 * backend. The launch origin is passed in the "from" extra, and it decides which pages the pager
 * receives. Pages load asynchronously, so checks poll through waitFor, which runs the main
 * looper's queued work until the condition holds or five seconds pass. The sdk reports internet on
 * the active network from the moment it is built, and it is stopped after each test.
 */
package com.miriria.feed.vertical

import android.app.Application
import android.content.Intent
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.os.Looper
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.widget.ViewPager2
import ck.SocialTestSdk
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
class TimelineVerticalActivityTest {
    /**
     * This marks the active network as having internet capability while the test instance is
     * built, before any activity starts, so the screen sees itself as online. JUnit builds a new
     * instance per test, so every test starts online.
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
     * waitFor returns without failing on timeout, leaving the assertion that follows to report the
     * failure. The final idle runs any work queued by the last poll, even when the check passed at
     * once.
     */
    private fun waitFor(check: () -> Boolean) {
        val deadline = System.currentTimeMillis() + 5000
        while (!check() && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(20)
        }
        shadowOf(Looper.getMainLooper()).idle()
    }

    private fun open(intent: Intent) = Robolectric.buildActivity(TimelineVerticalActivity::class.java, intent).setup().get()

    /**
     * Returns the text of the first video_title view found under the pager, or null while no page
     * is bound.
     */
    private fun shownTitle(activity: TimelineVerticalActivity): String? =
        activity.findViewById<ViewPager2>(res.R.id.pager)!!.findViewById<TextView>(res.R.id.video_title)?.text?.toString()

    /** From the host's rail: the rail's videos, then the feed; swiping moves to the next video. */
    @Test
    fun aRailOfVideosOpensAndSwipingMovesToTheNextVideo() {
        val activity = open(Intent(sdk.app, TimelineVerticalActivity::class.java)
            .putExtra("from", "DiscoverVideoRail")
            .putStringArrayListExtra("VIDEO_ID", arrayListOf("v3", "v4", "v5"))
            .putExtra("onlyShortsSubFeed", true))
        val pager = activity.findViewById<ViewPager2>(res.R.id.pager)!!
        // The wait is for more than the three rail ids, so the feed's videos must have been
        // appended as well.
        waitFor { (pager.adapter?.itemCount ?: 0) > 3 }
        // Three rail videos plus ten from the feed give 13 pages.
        assertEquals(13, pager.adapter!!.itemCount)
        assertEquals(View.VISIBLE, activity.findViewById<View>(res.R.id.close_button)!!.visibility)
        // Opening from the rail is expected to leave carouselDetails unset in the sdk config.
        assertEquals(null, sdk.config.carouselDetails)
        waitFor { shownTitle(activity) != null }
        assertEquals("Guitar riff", shownTitle(activity))

        // Jumping without animation binds page 1 straight away instead of after a scroll.
        pager.setCurrentItem(1, false)
        val pages = pager.getChildAt(0) as RecyclerView
        // This looks up the holder for position 1 in ViewPager2's inner RecyclerView. A plain
        // search under the pager could return the title of another page that is still attached.
        val shown = { pages.findViewHolderForAdapterPosition(1)?.itemView?.findViewById<TextView>(res.R.id.video_title)?.text }
        waitFor { shown() != null }
        assertEquals("Sunset timelapse", shown())
        // Position 1 holds v4, the second rail id, so showing it must bring the backend's view
        // count for v4 to 1.
        waitFor { sdk.backend.state["social.views.v4"] != null }
        assertEquals(1, sdk.backend.state["social.views.v4"])
    }

    /** From a deep link: the one video; an unknown one ends in the not-found dialog. */
    @Test
    fun aDeepLinkedVideoOpensAloneAndAnUnknownOneIsReported() {
        val activity = open(Intent(sdk.app, TimelineVerticalActivity::class.java)
            .putExtra("from", "DEEPLINK_VIDEO").putExtra("VIDEO_ID", "v2"))
        val pager = activity.findViewById<ViewPager2>(res.R.id.pager)!!
        // This first waits for any page to exist, then for its title to be bound.
        waitFor { (pager.adapter?.itemCount ?: 0) > 0 }
        waitFor { shownTitle(activity) != null }
        // A deep link opens just the one video, with no feed appended after it.
        assertEquals(1, pager.adapter!!.itemCount)
        assertEquals("Street food tour", shownTitle(activity))

        val missing = open(Intent(sdk.app, TimelineVerticalActivity::class.java)
            .putExtra("from", "DEEPLINK_VIDEO").putExtra("VIDEO_ID", "v99"))
        // For an unknown id the screen adds a dialog fragment tagged "Tag" and leaves the pager
        // empty.
        waitFor { missing.supportFragmentManager.findFragmentByTag("Tag") != null }
        val dialog = missing.supportFragmentManager.findFragmentByTag("Tag") as androidx.fragment.app.DialogFragment
        assertEquals(0, missing.findViewById<ViewPager2>(res.R.id.pager)!!.adapter!!.itemCount)
        assertTrue(dialog.dialog!!.isShowing)
    }

    /** The not-found dialog keeps its message when the screen is recreated. */
    @Test
    fun theNotFoundDialogStaysWhenTheScreenIsRecreated() {
        val screen = Robolectric.buildActivity(TimelineVerticalActivity::class.java, Intent(sdk.app, TimelineVerticalActivity::class.java)
            .putExtra("from", "DEEPLINK_VIDEO").putExtra("VIDEO_ID", "v99")).setup()
        // The dialog has to be added before recreate(), otherwise there would be nothing to
        // restore.
        waitFor { screen.get().supportFragmentManager.findFragmentByTag("Tag") != null }
        screen.recreate()
        // After recreation the dialog is found by type rather than by tag, and its rebuilt dialog
        // must still carry the not-found message.
        val dialog = screen.get().supportFragmentManager.fragments.filterIsInstance<androidx.fragment.app.DialogFragment>().first()
        assertEquals("Video not found.", dialog.dialog!!.findViewById<TextView>(android.R.id.message)!!.text.toString())
    }

    /** With the backend unreachable: the error view replaces the feed. */
    @Test
    fun anUnreachableBackendShowsTheErrorView() {
        // Stopping the backend before the screen opens makes its first load fail.
        sdk.backend.stop()
        val activity = open(Intent(sdk.app, TimelineVerticalActivity::class.java).putExtra("from", "fresh_arrival"))
        val error = activity.findViewById<View>(res.R.id.error_view)!!
        waitFor { error.visibility == View.VISIBLE }
        assertEquals(View.VISIBLE, error.visibility)
        // The error view replaces the content layout rather than sitting on top of it.
        assertEquals(View.GONE, activity.findViewById<View>(res.R.id.content_layout)!!.visibility)
    }
}
