package com.miriria.rewards

import android.app.Application
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import ck.SocialTestSdk
import com.miriria.feed.vertical.TimelineVerticalActivity
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.java.KoinJavaComponent
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import res.R
import settings.SessionConfig
import store.ConfigStore

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class RewardsActivityTest {
    private val sdk = SocialTestSdk()

    @After
    fun tearDown() = sdk.stop()

    /** S15: the remote config's ways to earn points are listed; a signed-in user's tap on "like a post" opens the feed. */
    @Test
    fun earnPointsListsTheConfiguredRewardsAndOpensTheFeed() {
        runBlocking { SessionConfig(KoinJavaComponent.get(ConfigStore::class.java)).loadConfig() }
        sdk.app.getSharedPreferences("miriria_session", 0).edit().putBoolean("is_login", true).commit()
        val activity = Robolectric.buildActivity(RewardsActivity::class.java).setup().get()
        val list = activity.findViewById<RecyclerView>(R.id.rail_list)
        list.measure(0, 0); list.layout(0, 0, 1080, 1920)
        val rows = (0 until list.childCount).map { list.getChildAt(it) }
        assertEquals(listOf("Like a post", "Join a challenge"), rows.map { it.findViewById<TextView>(R.id.title_text).text.toString() })
        assertEquals("Earn points", activity.findViewById<TextView>(R.id.title_text).text.toString())
        rows[0].performClick()
        assertEquals(TimelineVerticalActivity::class.java.name, shadowOf(activity).nextStartedActivity.component!!.className)
    }
}
