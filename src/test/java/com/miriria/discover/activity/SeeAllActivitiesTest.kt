/*
 * Opens each of the three see-all list screens for one rail, reads the titles of the rows it
 * shows, taps the first row, and checks the feed intent that tap starts. The shared helper handles
 * launch, waiting and layout, so each screen differs only in its class and extras.
 */
package com.miriria.discover.activity

import android.app.Activity
import android.app.Application
import android.content.Intent
import android.os.Looper
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import ck.SocialTestSdk
import com.miriria.feed.vertical.TimelineVerticalActivity
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class SeeAllActivitiesTest {
    private val sdk = SocialTestSdk()

    @After
    fun tearDown() = sdk.stop()

    /** Opens the list, waits for its entries, taps the first and returns (entry titles, the feed it opened). */
    private fun <A : Activity> tapFirst(screen: Class<A>, vararg extras: Pair<String, String>): Pair<List<String>, Intent> {
        // Every pair becomes a String extra on the launch intent.
        val intent = Intent(sdk.app, screen).apply { extras.forEach { putExtra(it.first, it.second) } }
        val activity = Robolectric.buildActivity(screen, intent).setup().get()
        val list = activity.findViewById<RecyclerView>(res.R.id.rail_list)!!
        // Polls for up to 5 s, running the main looper's queued work between sleeps, until the
        // adapter reports at least one item; on timeout the later reads fail instead.
        val deadline = System.currentTimeMillis() + 5000
        while ((list.adapter?.itemCount ?: 0) == 0 && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(20)
        }
        // The RecyclerView creates child views only during layout, so measuring and laying it out
        // at 1080 by 1920 attaches the visible rows to read and click.
        list.measure(1080, 1920)
        list.layout(0, 0, 1080, 1920)
        // Each row view is taken to be a TextView holding the entry's title.
        val titles = (0 until list.childCount).map { (list.getChildAt(it) as TextView).text.toString() }
        list.getChildAt(0).performClick()
        return titles to shadowOf(activity).nextStartedActivity
    }

    /** Categories, challenges and hashtags of a rail, each opening its videos in the vertical feed. */
    @Test
    fun eachListShowsTheRailsEntriesAndOpensTheirVideos() {
        val (categories, categoryFeed) = tapFirst(AllCategoriesActivity::class.java, "id" to "rail-1")
        assertEquals(listOf("Music", "Everyday"), categories)
        assertEquals(TimelineVerticalActivity::class.java.name, categoryFeed.component!!.className)
        // A category opens its feed with "from" set to "category" and the rail's id as
        // category_id.
        assertEquals("category" to "rail-1", categoryFeed.getStringExtra("from") to categoryFeed.getStringExtra("category_id"))

        val (challenges, challengeFeed) = tapFirst(ChallengesSeeActivity::class.java, "id" to "rail-1")
        assertEquals(listOf("#shorts challenge"), challenges)
        assertEquals("shorts", challengeFeed.getStringExtra("hashtag_id"))

        // The hashtag screen also needs the category name extra.
        val (hashtags, hashtagFeed) = tapFirst(HashtagSeeActivity::class.java, "id" to "rail-1", "category_name" to "Music")
        assertEquals(listOf("#shorts"), hashtags)
        assertEquals("shorts", hashtagFeed.getStringExtra("hashtag_id"))
    }
}
