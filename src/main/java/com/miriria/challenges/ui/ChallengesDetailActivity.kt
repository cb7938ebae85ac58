/*
 * Hosts the challenge detail screen. The challenges module is loaded during construction, and the
 * configured app language is applied while the base context attaches. onCreate then inflates the
 * detail layout, and the activity stays listed in ActivityRegistry from onCreate until onDestroy.
 */
package com.miriria.challenges.ui

import android.content.Context
import android.os.Bundle

import base.AppBaseActivity

import challengesdi.challengesModule


import config.ConfigModule
import org.koin.core.context.loadKoinModules
import org.koin.core.qualifier.named
import org.koin.java.KoinJavaComponent
import res.R

import util.ActivityRegistry
import util.LocaleHelper

internal class ChallengesDetailActivity : AppBaseActivity() {

    // The challenges module has to be loaded before the config is injected
    init {
        loadKoinModules(challengesModule())
    }

    private val config = KoinJavaComponent.inject<ConfigModule>(ConfigModule::class.java, named("config_module"))

    override fun attachBaseContext(newBase: Context?) {
        // The override has to be applied before super.attachBaseContext, so the locale is already
        // set when the activity's resources are first created.
        applyOverrideConfiguration(LocaleHelper.createConfiguration(config.value.getConfig().language))
        super.attachBaseContext(newBase)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        ActivityRegistry.add(this)

        setContentView(R.layout.activity_challenges_detail)
    }

    override fun onDestroy() {
        super.onDestroy()
        ActivityRegistry.remove(this)
    }
}
