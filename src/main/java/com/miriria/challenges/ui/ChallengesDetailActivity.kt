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

import challengesres.ChallengesLayouts

import config.SdkConfigProvider

import util.ActivityRegistry
import util.LocaleHelper

internal class ChallengesDetailActivity : AppBaseActivity() {

    // The challenges module has to be loaded before the config is injected
    init {
        di0.b_2.a(challengesModule())
    }

    private val config = qi0.a_2.d(SdkConfigProvider::class.java, ki0.b_2.b("config_module"))

    override fun attachBaseContext(newBase: Context?) {
        // The override has to be applied before super.attachBaseContext, so the locale is already
        // set when the activity's resources are first created.
        applyOverrideConfiguration(LocaleHelper.createConfiguration(config.value.getAppSpecificConfig().language))
        super.attachBaseContext(newBase)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        ActivityRegistry.register(this)

        setContentView(ChallengesLayouts.activityChallengesDetail)
    }

    override fun onDestroy() {
        super.onDestroy()
        ActivityRegistry.unregister(this)
    }
}
