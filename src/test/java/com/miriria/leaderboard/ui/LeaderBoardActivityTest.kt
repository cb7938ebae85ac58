/*
 * Robolectric test that opens the leaderboard and expects each row to show rank, creator name and
 * score, ordered by descending score.
 */
package com.miriria.leaderboard.ui

import android.app.Application
import ck.SocialTestSdk
import ck.listRows
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class LeaderBoardActivityTest {
    private val sdk = SocialTestSdk()

    @After
    fun tearDown() = sdk.stop()

    /** The leaderboard, best creator first. */
    @Test
    fun theLeaderboardIsRankedBestFirst() {
        val activity = Robolectric.buildActivity(LeaderBoardActivity::class.java).setup().get()
        // Scores of 1200, 950 and 400 give ranks 1, 2 and 3.
        assertEquals(listOf("1. Creator 2 · 1200", "2. Creator 1 · 950", "3. Creator 3 · 400"), activity.listRows().map { it.text.toString() })
    }
}
