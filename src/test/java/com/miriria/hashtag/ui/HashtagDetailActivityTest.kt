package com.miriria.hashtag.ui

import android.app.Application
import android.content.Intent
import android.widget.TextView
import ck.SocialTestSdk
import ck.listRows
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
class HashtagDetailActivityTest {
    private val sdk = SocialTestSdk()

    @After
    fun tearDown() = sdk.stop()

    /** S8: a hashtag and its videos; a video opens in the vertical feed. */
    @Test
    fun theHashtagShowsItsVideos() {
        val intent = Intent(sdk.app, HashtagDetailActivity::class.java).putExtra("hashtag", "shorts")
        val activity = Robolectric.buildActivity(HashtagDetailActivity::class.java, intent).setup().get()
        val rows = activity.listRows()
        assertEquals("#shorts", activity.findViewById<TextView>(res.R.id.title_text)!!.text.toString())
        assertEquals(12, activity.findViewById<androidx.recyclerview.widget.RecyclerView>(res.R.id.rail_list)!!.adapter!!.itemCount)
        rows[2].performClick()
        assertEquals("v3", shadowOf(activity).nextStartedActivity.getStringExtra("VIDEO_ID"))
    }
}
