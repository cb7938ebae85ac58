/*
 * Robolectric tests for the timeline screen, run in-process. Each test builds a real activity, or
 * a fragment in a bare host, then drives it through clicks or recreation and checks the listed
 * rows and the intents it starts. JUnit creates a fresh instance for each test, so each test gets
 * its own sdk object, which tearDown stops.
 */
package com.miriria.feed

import android.app.Application
import android.content.Intent
import android.content.SharedPreferences
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView
import ck.SocialTestSdk
import ck.listRows
import com.miriria.domain.entities.feed.VideoInfo
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.java.KoinJavaComponent
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import timeline.TimelineFragment

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class TimelineActivityTest {
    private val sdk = SocialTestSdk()

    @After
    fun tearDown() = sdk.stop()

    /**
     * setup() runs the activity through create, start and resume, so the list is laid out before
     * the test reads its rows.
     */
    private fun open(intent: Intent) = Robolectric.buildActivity(TimelineActivity::class.java, intent).setup().get()

    /** Listed video ids are shown with their details; a hashtag id shows the challenge's videos. */
    @Test
    fun listedVideosAndAChallengesVideosAreShown() {
        // The access token is written to the Koin-provided preferences before the screen opens, so
        // it is already there when the activity starts.
        KoinJavaComponent.get<SharedPreferences>(SharedPreferences::class.java).edit().putString("access_token", "t").commit()
        val listed = open(Intent(sdk.app, TimelineActivity::class.java).putStringArrayListExtra("VIDEO_ID", arrayListOf("v5", "v1")))
        // The ids are passed as v5 then v1, and the titles are expected in that same order, so the
        // list keeps the order of the extra and does not sort it.
        assertEquals(listOf("Cat vs laser", "Morning run"), listed.listRows().map { it.text.toString() })
        listed.listRows()[0].performClick()
        // The first row is v5, so clicking it must start an activity whose VIDEO_ID extra is v5.
        assertEquals("v5", shadowOf(listed).nextStartedActivity.getStringExtra("VIDEO_ID"))

        val challenge = open(Intent(sdk.app, TimelineActivity::class.java).putExtra("hashtag_id", "shorts"))
        challenge.listRows()
        assertEquals(10, challenge.findViewById<RecyclerView>(res.R.id.rail_list)!!.adapter!!.itemCount)
        assertEquals("#shorts", challenge.findViewById<TextView>(res.R.id.title_text)!!.text.toString())
    }

    /** A timeline of handed-over videos still lists them after its screen is recreated. */
    @Test
    fun handedOverVideosStayListedWhenTheScreenIsRecreated() {
        val host = Robolectric.buildActivity(FragmentActivity::class.java).setup()
        // commitNow attaches the fragment synchronously, so it is in the fragment manager before
        // recreate() destroys and rebuilds the host.
        host.get().supportFragmentManager.beginTransaction().add(android.R.id.content,
            TimelineFragment.newInstanceForVideos(arrayListOf(VideoInfo(videoId = "v1", title = "Morning run")), 0, false)).commitNow()
        host.recreate()
        // After recreation the rows come from the restored fragment, so the handed-over video has
        // to survive without being passed in again.
        assertEquals(listOf("Morning run"), host.get().listRows().map { it.text.toString() })
    }
}
