package com.miriria.discover.activity

import android.content.Context
import android.os.Bundle
import base.AppBaseActivity
import config.ConfigModule
import databinding.ActivityChallengesSeeBinding
import fragment.ChallengesFragment
import org.koin.android.ext.android.inject
import org.koin.core.qualifier.named
import util.ActivityRegistry
import util.LocaleHelper

class ChallengesSeeActivity : AppBaseActivity() {
    private var binding: ActivityChallengesSeeBinding? = null
    private val configModule by inject<ConfigModule>(named("config_module"))
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityChallengesSeeBinding.inflate(layoutInflater)
        setContentView(binding?.root)
        ActivityRegistry.add(this)

        // An absent extras bundle or id falls back to an empty string.
        val id = intent.extras?.getString("id") ?: ""

        val transaction = supportFragmentManager.beginTransaction()
        binding?.fragmentContainer?.let {
            // Shows ChallengesFragment for the intent's id inside the fragment container. The
            // activity registers with ActivityRegistry on create and unregisters on destroy, and
            // it applies the configured language when the base context is attached. Unlike the
            // categories screen, back always runs the default handling and then finishes.
            transaction.replace(
                it.id,
                ChallengesFragment.newInstance(id),
                ChallengesFragment.Companion::class.java.canonicalName
            )
        }

        // This name comes from the companion object's class, the same class used for the tag
        // above.
        transaction.addToBackStack(ChallengesFragment.Companion.javaClass.canonicalName)
        transaction.commit()

    }


    override fun onBackPressed() {
        // Back never checks the fragment manager; it always finishes this activity.
        super.onBackPressed()
        finish()
    }

    override fun attachBaseContext(newBase: Context) {
        // The configured language is applied before super.attachBaseContext runs.
        applyOverrideConfiguration(LocaleHelper.createConfiguration(configModule.getConfig().language))
        super.attachBaseContext(newBase)
    }


    override fun onDestroy() {
        super.onDestroy()
        // Clearing the binding drops the view reference once the activity is destroyed.
        binding = null
        ActivityRegistry.remove(this)
    }
}
