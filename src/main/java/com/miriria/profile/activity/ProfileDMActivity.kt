/*
 * Direct-message screen that opens either the inbox or a single chat, depending on the launch
 * extras, and routes profile taps to deep links. onCreate registers with ActivityTracker and
 * onDestroy unregisters it. openProfile resolves UserRepository on the first tap and compares the
 * tapped id with the logged-in user to choose the own-profile or the other-profile link.
 */
package com.miriria.profile.activity

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import com.miriria.directmessage.DirectMessageActivity
import res.R
import org.koin.android.ext.android.getKoin
import org.koin.android.ext.android.inject
import org.koin.core.qualifier.named
import sdkconfig.ConfigRepository
import sdkutils.ActivityTracker
import session.UserRepository
import uiutils.DeepLinkBuilder

class ProfileDMActivity : DirectMessageActivity() {

    private val sessionLazy = lazy(LazyThreadSafetyMode.SYNCHRONIZED) {
        getKoin().get<UserRepository>()
    }
    private val configLazy = inject<ConfigRepository>(named("config_module"))

    override fun openProfile(userId: String) {
        // With no logged-in user the comparison is false, so the tap opens the other-user profile
        // link. The own-profile branch adds my_profile_fragment = true alongside USER_ID.
        if (sessionLazy.value.getLoggedInUser()?.userId == userId) {
            startActivity(
                Intent(Intent.ACTION_VIEW)
                    .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                    .setPackage(packageName)
                    .setData(Uri.parse(DeepLinkBuilder.build(getString(R.string.deeplink_my_profile), configLazy.value.getConfig().appContext)))
                    .setPackage(packageName)
                    .putExtra("USER_ID", userId)
                    .putExtra("my_profile_fragment", true)
            )
        } else {
            startActivity(
                Intent(Intent.ACTION_VIEW).setPackage(packageName)
                    .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                    .setData(Uri.parse(DeepLinkBuilder.build(getString(R.string.deeplink_user_profile), configLazy.value.getConfig().appContext)))
                    .putExtra("USER_ID", userId)
            )
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_profile_dm)
        ActivityTracker.register(this)

        val bundle = intent.extras
        // When isLoggedByMe is true, the inbox opens and any chat extras are ignored. Otherwise a
        // chat opens only when user_name is present; USER_ID may be null, and a missing full name
        // becomes an empty string. With no user_name, nothing is opened.
        if (bundle?.getBoolean("isLoggedByMe") == true) {
            openInbox()
        } else {
            val userName = bundle?.getString("user_name")
            val id = bundle?.getString("USER_ID")
            val fullName = bundle?.getString("user_full_name")
            if (userName != null) {
                openChat(
                    otherUserName = userName,
                    userId = id,
                    userFullName = fullName.orEmpty()
                )
            }
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        ActivityTracker.unregister(this)
    }

}
