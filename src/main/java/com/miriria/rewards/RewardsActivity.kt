/*
 * Hosts the rewards screens (rewards_graph) and answers their questions about the host: whether the user is
 * signed in, and where each way to earn points leads.
 */
package com.miriria.rewards

import android.content.Context
import android.content.Intent
import android.os.Bundle
import base.AppBaseActivity
import com.miriria.creator.ui.CreatorActivity
import com.miriria.discover.activity.ChallengesSeeActivity
import com.miriria.feed.vertical.TimelineVerticalActivity
import config.ConfigModule
import di.FeedModules
import nq.RewardsActivityListener
import org.koin.core.context.loadKoinModules
import org.koin.core.qualifier.named
import org.koin.java.KoinJavaComponent
import res.R
import util.ActivityRegistry
import util.LocaleHelper

/**
 * Each earning action of the rewards screens starts an activity: the feed, challenges or the
 * creator.
 */
class RewardsActivity : AppBaseActivity(), RewardsActivityListener {
    // The session store (sessionManager()) comes with the feed's module.
    init { loadKoinModules(listOf(FeedModules.feedModule(), RewardsModules.rewardsModule())) }

    /**
     * Resolved on first read, which happens in attachBaseContext, before onCreate.
     */
    private val configLazy: Lazy<ConfigModule> =
        KoinJavaComponent.inject(ConfigModule::class.java, named("config_module"))

    override fun attachBaseContext(newBase: Context) {
        // The SDK's language is applied before super.attachBaseContext, so the screen's resources
        // load in that locale.
        applyOverrideConfiguration(LocaleHelper.createConfiguration(configLazy.value.config().language))
        super.attachBaseContext(newBase)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_rewards)
        // Added here and removed in onDestroy, so the registry holds the activity only while it
        // exists.
        ActivityRegistry.add(this)
    }

    override fun onDestroy() {
        super.onDestroy()
        ActivityRegistry.remove(this)
    }

    /**
     * Read from the base activity's sessionManager(), the session store that comes with the feed
     * module.
     */
    fun isLoggedIn(): Boolean = sessionManager().value.isLoggedIn()

    /**
     * Gives the same answer as isLoggedIn.
     */
    fun isSignedIn(): Boolean = isLoggedIn()

    private fun openFeed() = startActivity(Intent(this, TimelineVerticalActivity::class.java))

    /**
     * Liking, commenting, sharing and following all lead to the vertical feed.
     */
    override fun onLikeViewer() = openFeed()
    override fun onLikePost() = openFeed()
    override fun onCommentViewer() = openFeed()
    override fun onShareViewer() = openFeed()
    override fun onFollowCreator() = openFeed()
    override fun onJoinChallenge() = startActivity(Intent(this, ChallengesSeeActivity::class.java))

    override fun onCreateContent() = startActivity(Intent(this, CreatorActivity::class.java))
}
