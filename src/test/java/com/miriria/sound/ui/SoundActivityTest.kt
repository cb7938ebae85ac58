/*
 * Opens the sound screen for the id sound-1, passed as an intent extra. It checks the title shown,
 * the first three video rows in order, and the VIDEO_ID extra of the activity started when the
 * first row is clicked.
 */
package com.miriria.sound.ui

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
class SoundActivityTest {
    private val sdk = SocialTestSdk()

    @After
    fun tearDown() = sdk.stop()

    /** A sound's title and the videos that use it; a video opens in the vertical feed. */
    @Test
    fun theSoundShowsTheVideosUsingIt() {
        val intent = Intent(sdk.app, SoundActivity::class.java).putExtra("sound_id", "sound-1")
        val activity = Robolectric.buildActivity(SoundActivity::class.java, intent).setup().get()
        val rows = activity.listRows()
        assertEquals("Lo-fi morning", activity.findViewById<TextView>(res.R.id.title_text)!!.text.toString())
        // Only the first three rows are compared, so the list may hold more rows without failing
        // the test.
        assertEquals(listOf("Street food tour", "Sunset timelapse", "Quick pasta"), rows.take(3).map { it.text.toString() })
        // The first row is Street food tour, and its click must carry v2, so both the row order
        // and the ids come from the backend's data.
        rows[0].performClick()
        assertEquals("v2", shadowOf(activity).nextStartedActivity.getStringExtra("VIDEO_ID"))
    }
}
