/*
 * The social SDK's home: hosts the discover screen (extra soundTracks "true": open on the search results of
 * the search box) and opens the user's own profile for the screens it hosts.
 */
package com.miriria.home

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import base.AppBaseActivity
import com.miriria.discover.fragment.DiscoverFragment
import config.ConfigModule
import home.FeedListener
import org.koin.core.qualifier.named
import org.koin.java.KoinJavaComponent
import res.R
import uiutils.DeepLinkBuilder
import util.ActivityRegistry

class HomeActivity : AppBaseActivity(), FeedListener {
    private val configModule: Lazy<ConfigModule> = KoinJavaComponent.inject(ConfigModule::class.java, named("config_module"))

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_home)
        ActivityRegistry.add(this)
        if (savedInstanceState == null) {
            val discover = DiscoverFragment().apply {
                arguments = Bundle().apply { putString("soundTracks", intent.getStringExtra("soundTracks")) }
            }
            supportFragmentManager.beginTransaction().replace(R.id.fragment_container, discover).commit()
        }
    }

    override fun openOwnProfile() {
        startActivity(Intent(Intent.ACTION_VIEW).setPackage(packageName)
            .setData(Uri.parse(DeepLinkBuilder.build(getString(R.string.deeplink_my_profile), configModule.value.config().appContext))))
    }

    override fun onDestroy() {
        super.onDestroy()
        ActivityRegistry.remove(this)
    }
}
