/*
 * The social SDK's home: the vertical feed with its home and following tabs, and the discover screen that the
 * feed's discover button opens on top (extra soundTracks "true": discover opens on the search results of its
 * search box). It opens the user's own profile for the screens it hosts.
 */
package com.miriria.home

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import base.AppBaseActivity
import com.miriria.discover.fragment.DiscoverFragment
import com.miriria.feed.vertical.VerticalFeedFragment
import config.ConfigModule
import home.FeedListener
import org.koin.core.qualifier.named
import org.koin.java.KoinJavaComponent
import res.R
import session.UserRepository
import uiutils.DeepLinkBuilder
import util.ActivityRegistry

class HomeActivity : AppBaseActivity(), FeedListener {
    private val configModule: Lazy<ConfigModule> = KoinJavaComponent.inject(ConfigModule::class.java, named("config_module"))

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_home)
        ActivityRegistry.add(this)
        if (savedInstanceState == null) {
            supportFragmentManager.beginTransaction().replace(R.id.fragment_container, VerticalFeedFragment()).commit()
        }
    }

    override fun openDiscover() {
        val discover = DiscoverFragment().apply {
            arguments = Bundle().apply { putString("soundTracks", intent.getStringExtra("soundTracks")) }
        }
        supportFragmentManager.beginTransaction().replace(R.id.fragment_container, discover).addToBackStack(null).commit()
    }

    override fun openOwnProfile() {
        startActivity(Intent(Intent.ACTION_VIEW).setPackage(packageName)
            .setData(Uri.parse(DeepLinkBuilder.build(getString(R.string.deeplink_my_profile), configModule.value.config().appContext))))
    }

    override fun openProfile() = openOwnProfile()

    /** The host's own menu entry: the host handles it, the SDK has nothing to open. */
    override fun openCustomMenu() {}

    /** The home shows no user details of its own; the feed's header does. */
    override fun onUserUpdated(userRepository: UserRepository) {}

    override fun onDestroy() {
        super.onDestroy()
        ActivityRegistry.remove(this)
    }
}
