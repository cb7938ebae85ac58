/*
 * Shows AllCategoriesFragment for the id passed in the launching intent, inside the activity's
 * fragment container. The activity registers with ActivityRegistry on create and unregisters on
 * destroy. It applies the configured language before the base context is attached, and it clears
 * its view binding when it is destroyed.
 */
package com.miriria.discover.activity

import android.content.Context
import android.os.Bundle
import base.AppBaseActivity
import config.ConfigModule
import databinding.ActivityAllCategoriesBinding
import fragment.AllCategoriesFragment
import org.koin.android.ext.android.inject
import org.koin.core.qualifier.named
import util.ActivityRegistry
import util.LocaleHelper

class AllCategoriesActivity : AppBaseActivity() {
    private var binding: ActivityAllCategoriesBinding? = null
    private val configModule by inject<ConfigModule>(named("config_module"))
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityAllCategoriesBinding.inflate(layoutInflater)
        setContentView(binding?.root)
        ActivityRegistry.add(this)


        // A missing extras bundle or id becomes an empty string, so the fragment is still
        // created on a fresh start.
        val id = intent.extras?.getString("id") ?: ""

        if (savedInstanceState != null) return
        val transaction = supportFragmentManager.beginTransaction()
        // If the binding is null nothing is passed to transaction, but the calls below still run.
        binding?.fragmentContainer?.let {
            transaction.add(
                it.id,
                AllCategoriesFragment.newInstance(id),
                AllCategoriesFragment.Companion::class.java.canonicalName
            )
        }

        // This name and the tag above both come from the companion object's class, so they match.
        transaction.addToBackStack(AllCategoriesFragment.Companion.javaClass.canonicalName)
        transaction.commit()

    }

    override fun onBackPressed() {
        // Only when one entry is on the back stack does the default back handling run and the activity finish;
        // otherwise the fragment manager pops the top entry.
        if (supportFragmentManager.backStackEntryCount == 1) {
            super.onBackPressed()
            finish()
        } else supportFragmentManager.popBackStack()
    }

    override fun attachBaseContext(newBase: Context) {
        // The language is read from the injected config module, which is resolved lazily at this
        // first use.
        applyOverrideConfiguration(LocaleHelper.createConfiguration(configModule.getConfig().language))
        super.attachBaseContext(newBase)
    }


    override fun onDestroy() {
        super.onDestroy()
        binding = null
        ActivityRegistry.remove(this)
    }
}
