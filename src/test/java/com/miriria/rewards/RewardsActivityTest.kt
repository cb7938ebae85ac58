/*
 * Tests the rewards screen against the test SDK's backend. The user is first marked signed in, and
 * the activity is built before the SDK call, so it shows its empty text at first. The test then
 * pumps the main looper until the rail list has an adapter and lays the list out by hand. Finally
 * it checks the row titles, the hidden empty text and the screen title, and which activity the
 * first and third rows start.
 */
package com.miriria.rewards

import android.os.Looper
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import ck.SocialTestSdk
import com.miriria.creator.ui.CreatorActivity
import com.miriria.feed.vertical.TimelineVerticalActivity
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import res.R

@RunWith(RobolectricTestRunner::class)
@Config(application = tv.garrorel.app.MainApplication::class)
class RewardsActivityTest {
    private val sdk = SocialTestSdk()

    @After
    fun tearDown() = sdk.stop()

    /**
     * Opened before the SDK's init has the remote config, earn points lists its ways once the init's validation
     * loads it; a signed-in user's tap on "like a post" opens the feed, on "create a video" the creator.
     */
    @Test
    fun earnPointsListsTheConfiguredRewardsOnceLoadedAndOpensTheirScreens() {
        // commit() writes synchronously, so the signed-in flag is stored before the activity is
        // created on the next line.
        sdk.app.getSharedPreferences("miriria_session", 0).edit().putBoolean("is_login", true).commit()
        val activity = Robolectric.buildActivity(RewardsActivity::class.java).setup().get()
        assertEquals(View.VISIBLE, activity.findViewById<View>(R.id.empty_text)!!.visibility)
        // The chain is given the demo key, the secret, the backend's base URL and the application,
        // and it runs only after the empty text has been checked.
        ck.b_2.a_2.a_3().q("social-demo-key").z("social-demo-secret").r(sdk.backend.baseUrl).a().d(sdk.app, ub.b_2.c_2.APP)
        val list = activity.findViewById<RecyclerView>(R.id.rail_list)!!
        val deadline = System.currentTimeMillis() + 5000
        // Polls for up to 5 seconds. Each pass runs what is queued on the main looper, then sleeps
        // 20 ms so work on other threads can post its result. The loop ends as soon as the list
        // has an adapter.
        while (list.adapter == null && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(20)
        }
        // Measuring and laying out the list by hand at 1080 by 1920 makes it create its rows,
        // which childCount then counts; without this the list would have no children to check.
        list.measure(0, 0); list.layout(0, 0, 1080, 1920)
        val rows = (0 until list.childCount).map { list.getChildAt(it) }
        assertEquals(listOf("Like a post", "Join a challenge", "Create a video"), rows.map { it.findViewById<TextView>(R.id.title_text)!!.text.toString() })
        assertEquals(View.GONE, activity.findViewById<View>(R.id.empty_text)!!.visibility)
        assertEquals("Earn points", activity.findViewById<TextView>(R.id.title_text)!!.text.toString())
        // Reading nextStartedActivity removes that intent, so the second check sees only the
        // intent started by the third row's click.
        rows[0].performClick()
        assertEquals(TimelineVerticalActivity::class.java.name, shadowOf(activity).nextStartedActivity.component!!.className)
        rows[2].performClick()
        assertEquals(CreatorActivity::class.java.name, shadowOf(activity).nextStartedActivity.component!!.className)
    }
}
