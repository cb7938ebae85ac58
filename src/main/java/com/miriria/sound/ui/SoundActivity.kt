/*
 * Hosts the sound screen. Its Koin module is registered when the instance is constructed, and the
 * language from the injected configuration is applied as an override configuration while the base
 * context is attached. onCreate then inflates the view-binding layout as the content view.
 */
package com.miriria.sound.ui

import android.content.Context
import android.os.Bundle
import base.AppBaseActivity
import config.ConfigModule
import util.LocaleHelper
import modules.SoundModule
import org.koin.core.context.loadKoinModules
import org.koin.core.qualifier.named
import org.koin.java.KoinJavaComponent
import soundbinding.SoundActivityBinding

class SoundActivity : AppBaseActivity() {

    /** Application configuration provided by Koin */
    private val appConfig by KoinJavaComponent.inject<ConfigModule>(ConfigModule::class.java, named("config_module"))

    /**
     * Runs during construction, before the framework calls attachBaseContext, so the module is
     * loaded ahead of the first use of appConfig.
     */
    init {
        // Register Koin module for dependency injection
        loadKoinModules(SoundModule.create())
    }

    /**
     * Applies locale-based configuration overrides before attaching the base context.
     *
     * @param newBase The context to wrap with the updated configuration.
     */
    override fun attachBaseContext(newBase: Context) {
        // Must come before super.attachBaseContext, because an override configuration is refused
        // once the context's resources exist.
        applyOverrideConfiguration(
            LocaleHelper.createConfiguration(appConfig.config.language)
        )
        super.attachBaseContext(newBase)
    }

    /**
     * Inflates the layout and sets it as the content view.
     *
     * @param savedInstanceState Bundle that contains the activity's previously saved state, if any.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Inflate the layout using view binding and set it as the content view.
        val binding = SoundActivityBinding.inflate(layoutInflater)
        setContentView(binding?.root)
    }

    override fun onDestroy() {
        super.onDestroy()
    }
}
