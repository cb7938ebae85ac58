/*
 * Hosts the profile navigation graph and chooses which screen it opens on. At construction it
 * loads the profile Koin modules, and attachBaseContext then applies the configured language.
 * onCreate reads the launch Intent's extras into fields, inflates the graph and sets its start
 * destination from the target extra. It then hands the matching extras to that destination as
 * graph arguments. onDestroy releases the binding, clears those fields and unregisters from
 * ActivityTracker, reversing the registration made in onCreate.
 */
package com.miriria.profile

import android.content.Context
import android.os.Bundle
import android.os.PersistableBundle
import androidx.navigation.fragment.NavHostFragment
import baseui.AppBaseActivity
import com.miriria.profile.viewstate.FollowersFollowingDetail
import com.miriria.profile.viewstate.UserDetailParcelable
import org.koin.android.ext.android.inject
import org.koin.core.context.loadKoinModules
import org.koin.core.qualifier.named
import profilebinding.ActivityProfileBinding
import profiledi.profileModules
import res.R
import sdkconfig.ConfigRepository
import sdkutils.ActivityTracker
import sdkutils.LocaleHelper

/**
 * Shell Activity that hosts the profile navigation graph.
 *
 * It hosts a [NavHostFragment], picks the start destination based on
 * [navigationTarget], and forwards incoming Intent extras as the graph's
 * arguments.
 */
class ProfileActivity : AppBaseActivity() {

    private var binding: ActivityProfileBinding? = null
    /**
     * These fields are filled from the launch Intent in onCreate and only read there; onDestroy
     * resets them.
     */
    private var userId: String? = null
    private var navigationTarget: String? = null
    private var userInfo: UserDetailParcelable? = null
    private var followersFollowingInfo: FollowersFollowingDetail? = null

    private val configLazy = inject<ConfigRepository>(named("config_module"))

    /**
     * Runs when the Activity is constructed, before attachBaseContext, so the profile modules are
     * loaded before configLazy is first resolved in attachBaseContext.
     */
    init {
        loadKoinModules(profileModules())
    }


    override fun attachBaseContext(newBase: Context?) {
        // The override is applied before the base context is attached, so the Activity's resources
        // are created with the configured language rather than the device one.
        applyOverrideConfiguration(LocaleHelper.createConfiguration(configLazy.value.getConfig().language))
        super.attachBaseContext(newBase)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityProfileBinding.inflate(layoutInflater)
        setContentView(binding!!.root)
        ActivityTracker.register(this)

        // A missing target extra matches none of the named cases in the when below, so the default
        // profile screen becomes the start destination.
        intent.apply {
            userId = getStringExtra("USER_ID")
            navigationTarget = getStringExtra("my_profile_to").toString()
            userInfo = getParcelableExtra("user_info")
            followersFollowingInfo = getParcelableExtra("followers_following_info")
        }

        val navHostFragment =
            supportFragmentManager.findFragmentById(R.id.nav_host_fragment) as NavHostFragment
        val inflater = navHostFragment.navController.navInflater
        val mainGraph = inflater.inflate(R.navigation.profile_graph)
        val navController = navHostFragment.navController

        // Each branch passes only the extras its start destination reads. "more" and the default
        // branch get USER_ID, "edit_profile" also gets user_info, and "followers_following" gets
        // only followers_following_info.
        when (navigationTarget) {
            "more" -> {
                mainGraph.setStartDestination(R.id.moreFragment)
                val args = Bundle().apply { putString("USER_ID", userId) }
                navController.setGraph(mainGraph, args)
            }
            "edit_profile" -> {
                mainGraph.setStartDestination(R.id.editProfileFragment)
                val args = Bundle().apply {
                    putString("USER_ID", userId)
                    putParcelable("user_info", userInfo)
                }
                navController.setGraph(mainGraph, args)
            }
            "followers_following" -> {
                mainGraph.setStartDestination(R.id.followersFollowingFragment)
                val args = Bundle().apply {
                    putParcelable("followers_following_info", followersFollowingInfo)
                }
                navController.setGraph(mainGraph, args)
            }
            else -> {
                mainGraph.setStartDestination(R.id.profileFragment)
                val args = Bundle().apply { putString("USER_ID", userId) }
                navController.setGraph(mainGraph, args)
            }
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        binding?.unbind()
        binding = null
        userId = null
        navigationTarget = null
        userInfo = null
        followersFollowingInfo = null
        ActivityTracker.unregister(this)
    }

    override fun onSaveInstanceState(outState: Bundle, outPersistentState: PersistableBundle) {
        // Saved state is discarded; the screen is rebuilt from the intent extras.
        super.onSaveInstanceState(outState, outPersistentState)
        outState.clear()
    }
}
