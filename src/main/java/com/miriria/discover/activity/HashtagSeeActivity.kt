/*
 * Shows HashtagFragment for the intent's id and category name inside the fragment container. The
 * activity registers with ActivityRegistry on create and unregisters on destroy. It applies the
 * configured language when the base context is attached, and back always finishes the activity.
 */
package com.miriria.discover.activity

import android.content.Context
import android.os.Bundle
import base.AppBaseActivity
import config.ConfigModule
import databinding.ActivityHashtagSeeBinding
import fragment.HashtagFragment
import org.koin.android.ext.android.inject
import org.koin.core.qualifier.named
import util.ActivityRegistry
import util.LocaleHelper

class HashtagSeeActivity : AppBaseActivity() {
    private var binding: ActivityHashtagSeeBinding? = null
    private val configModule by inject<ConfigModule>(named("config_module"))
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityHashtagSeeBinding.inflate(layoutInflater)
        setContentView(binding?.root)
        ActivityRegistry.add(this)

        // An absent id, like an absent category_name below, becomes an empty string.
        val id = intent.extras?.getString("id") ?: ""

        val transaction = supportFragmentManager.beginTransaction()
        binding?.fragmentContainer?.let {
            // Both the tag here and the name below use HashtagFragment's own class name, not its
            // companion's.
            transaction.replace(
                it.id,
                HashtagFragment.newInstance(id, intent.extras?.getString("category_name") ?: ""),
                HashtagFragment::class.java.canonicalName
            )
        }

        transaction.addToBackStack(HashtagFragment::class.java.canonicalName)
        transaction.commit()

    }


    override fun onBackPressed() {
        // Back runs the default handling and then always finishes.
        super.onBackPressed()
        finish()
    }

    override fun attachBaseContext(newBase: Context) {
        // The language comes from the lazily injected config module.
        applyOverrideConfiguration(LocaleHelper.createConfiguration(configModule.getConfig().language))
        super.attachBaseContext(newBase)
    }


    override fun onDestroy() {
        super.onDestroy()
        // Clearing the binding releases the view hierarchy after destruction.
        binding = null
        ActivityRegistry.remove(this)
    }
}
