/*
 * Robolectric test for the hashtag screen. It first resolves the hashtag deep link through the
 * package manager to show that the link reaches HashtagDetailActivity. It then launches that class
 * with the link's data and a hashtag_title extra, and checks the title, the row count and the
 * intent a row click starts. The sdk is stopped after the test.
 */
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

    /** The hashtag deep link (as discover sends it) opens the hashtag and its videos; a video opens in the vertical feed. */
    @Test
    fun theHashtagShowsItsVideos() {
        val link = Intent(Intent.ACTION_VIEW, android.net.Uri.parse("miriria://app/hashtag/feed")).setPackage(sdk.app.packageName)
        val target = sdk.app.packageManager.resolveActivity(link, 0)!!.activityInfo.name
        assertEquals(HashtagDetailActivity::class.java.name, target)
        // Copies the link, points it at the resolved class and adds the title extra, the same way
        // discover sends it.
        val intent = Intent(link).setClassName(sdk.app, target).putExtra("hashtag_title", "#shorts")
        val activity = Robolectric.buildActivity(HashtagDetailActivity::class.java, intent).setup().get()
        val rows = activity.listRows()
        assertEquals("#shorts", activity.findViewById<TextView>(res.R.id.title_text)!!.text.toString())
        // The rail lists twelve videos for #shorts.
        assertEquals(12, activity.findViewById<androidx.recyclerview.widget.RecyclerView>(res.R.id.rail_list)!!.adapter!!.itemCount)
        rows[2].performClick()
        // The third row is v3, so clicking it must pass v3 as VIDEO_ID.
        assertEquals("v3", shadowOf(activity).nextStartedActivity.getStringExtra("VIDEO_ID"))
    }
}
