/*
 * Opens the challenge detail screen for the "shorts" hashtag on the test SDK, then checks the
 * title, the first two video rows and the video a row click opens.
 */
package com.miriria.challenges.ui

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
class ChallengesDetailActivityTest {
    /**
     * The SDK is created per test instance and stopped after each test.
     */
    private val sdk = SocialTestSdk()

    @After
    fun tearDown() = sdk.stop()

    /** A challenge and its videos; a video opens in the vertical feed. */
    @Test
    fun theChallengeShowsItsVideos() {
        val intent = Intent(sdk.app, ChallengesDetailActivity::class.java).putExtra("hashtag_id", "shorts")
        val activity = Robolectric.buildActivity(ChallengesDetailActivity::class.java, intent).setup().get()
        val rows = activity.listRows()
        assertEquals("#shorts", activity.findViewById<TextView>(res.R.id.title_text)!!.text.toString())
        assertEquals(listOf("Morning run", "Street food tour"), rows.take(2).map { it.text.toString() })
        // The second row's click should start a screen whose VIDEO_ID extra is that row's id,
        // "v2".
        rows[1].performClick()
        assertEquals("v2", shadowOf(activity).nextStartedActivity.getStringExtra("VIDEO_ID"))
    }
}
