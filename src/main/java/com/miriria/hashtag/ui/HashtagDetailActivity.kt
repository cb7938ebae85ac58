/*
 * Hosts the hashtag detail screen. Construction loads the isolated feed modules, attachBaseContext
 * applies the stored language before the base context is set, and onCreate inflates the layout,
 * registers it in ActivityRegistry and starts listening for close requests. A close request finishes
 * the activity through the companion helper, and onDestroy removes it from the registry.
 */
package com.miriria.hashtag.ui

import android.content.Context
import android.os.Bundle

import androidx.lifecycle.lifecycleScope

import base.AppBaseActivity

import kotlinx.coroutines.launch

import databinding.HashtagDetailBinding

import events.ScreenCloseEvents

import org.koin.java.KoinJavaComponent

import org.koin.core.context.loadKoinModules

import org.koin.core.qualifier.named

import config.ConfigModule

import util.ActivityRegistry
import util.LocaleHelper

import di.FeedModules

class HashtagDetailActivity : AppBaseActivity() {
    /**
     * attachBaseContext reads this before onCreate runs, so the lookup under the named qualifier
     * has to work that early in the lifecycle.
     */
    private val config: ConfigModule by KoinJavaComponent.inject(ConfigModule::class.java, named("config_module"))

    /**
     * Property initializers and init blocks run in declaration order, so this runs in the
     * constructor after the config delegate is set up and before any lifecycle callback.
     */
    init { loadKoinModules(FeedModules.feedModule()) }

    companion object {
        /** Finishes the activity when a close request arrives while it is still alive. */
        @JvmStatic
        fun finishIfAlive(activity: HashtagDetailActivity, isFinish: Boolean) {
            // Both conditions must hold: a false value, or an already destroyed activity, leaves
            // it untouched.
            if (!activity.isDestroyed && isFinish) {
                activity.lifecycleScope.launch {  }
                activity.finish()
            }
        }
    }

    fun observeResult() {
        val observer = ScreenCloseEvents.closeRequests()
        // The activity is passed to observe along with the callback, and every emitted Boolean is routed
        // through finishIfAlive.
        observer.observe(this) { isFinish: Boolean ->
            finishIfAlive(this, isFinish)
        }
    }

    override fun attachBaseContext(newBase: Context) {
        // The stored config's language value is what selects the locale override built on the next
        // line.
        val dir = config.getConfig().language
        // This local config shadows the injected property for the rest of the method.
        val config = LocaleHelper.createConfiguration(dir)
        // The override is applied before super.attachBaseContext because ContextThemeWrapper
        // rejects an override once its resources exist.
        applyOverrideConfiguration(config)
        super.attachBaseContext(newBase)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(HashtagDetailBinding.inflate(layoutInflater).root)
        // Paired with ActivityRegistry.remove in onDestroy.
        ActivityRegistry.add(this)
        observeResult()
    }

    override fun onDestroy() {
        super.onDestroy()
        ActivityRegistry.remove(this)
    }
}
