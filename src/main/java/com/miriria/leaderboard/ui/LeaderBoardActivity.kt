/*
 * Hosts the leader board screen. Construction loads the screen's injection module and then builds
 * a lazy ConfigRepository request. That repository's language setting drives the locale override
 * applied in attachBaseContext. onCreate inflates the layout, registers the activity and starts
 * app initialization if the app state is not ready, and onDestroy undoes the registration.
 */
package com.miriria.leaderboard.ui

import android.content.Context
import android.os.Bundle

import base.AppBaseActivity
import config.ConfigModule
import util.ActivityRegistry
import util.LocaleHelper
import org.koin.java.KoinJavaComponent
import org.koin.core.context.loadKoinModules
import org.koin.core.qualifier.named
import res.R
import modules.LeaderBoardModules
import startup.SdkInitializer
import sdk.SdkState

import java.lang.ref.WeakReference

class LeaderBoardActivity : AppBaseActivity() {

    // The screen's module has to be loaded before its dependencies are resolved
    init {
        loadKoinModules(LeaderBoardModules.leaderBoardModule())
    }

    /**
     * Declared after the init block, so the module is loaded before this request is built; the
     * value is first read in attachBaseContext.
     */
    val configLazy: Lazy<ConfigModule> =
        KoinJavaComponent.inject(ConfigModule::class.java, named("config_module"))

    override fun attachBaseContext(newBase: Context) {
        // The override has to be applied before super.attachBaseContext, because the base
        // context's resources are created after that.
        applyOverrideConfiguration(LocaleHelper.createConfiguration(configLazy.value.config().language))
        super.attachBaseContext(newBase)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_board)
        ActivityRegistry.add(this)
        // The initializer runs only while the app state is not ready; the application is held
        // through a weak reference.
        if (!SdkState.isInitialized())
            SdkInitializer.initialize(WeakReference(this.application), false)
    }

    override fun onDestroy() {
        super.onDestroy()
        // Pairs with the register call in onCreate.
        ActivityRegistry.remove(this)
    }
}
