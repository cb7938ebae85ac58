/*
 * Robolectric test for the notifications screen. It checks the listed texts, and checks that only
 * a notification about a video starts the vertical timeline, carrying that video's id.
 */
package com.miriria.notification

import android.app.Application
import ck.SocialTestSdk
import ck.listRows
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
class NotificationActivityTest {
    private val sdk = SocialTestSdk()

    @After
    fun tearDown() = sdk.stop()

    /** The notifications list; one about a video opens it, one without a video opens nothing. */
    @Test
    fun notificationsAreListedAndOpenTheirVideo() {
        val activity = Robolectric.buildActivity(NotificationActivity::class.java).setup().get()
        val rows = activity.listRows()
        assertEquals(listOf("Creator 2 liked your video", "Creator 3 started following you"), rows.map { it.text.toString() })
        // The row with no video is clicked first. If it started anything, nextStartedActivity
        // would return that intent and the class check below would fail.
        rows[1].performClick()
        rows[0].performClick()
        val opened = shadowOf(activity).nextStartedActivity
        assertEquals(TimelineVerticalActivity::class.java.name, opened.component!!.className)
        assertEquals("v2", opened.getStringExtra("VIDEO_ID"))
        // No second intent exists, so the follow notification opened nothing.
        assertEquals(null, shadowOf(activity).nextStartedActivity)
    }
}
