/*
 * Shows a login prompt as an activity with two buttons that open the app's login screen through a
 * deep link, plus a close button. Both login paths build the same in-app ACTION_VIEW intent from
 * the login_url string and the configured appContext. They differ only in the redirect_login extra
 * and both start with request code 100. A RESULT_OK reply to that request finishes the dialog. The
 * activity is registered with ActivityRegistry in onCreate and unregistered in onDestroy.
 */
package com.miriria.presentation.dialog

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.View
import android.view.WindowManager
import androidx.core.content.ContextCompat
import base.AppBaseActivity
import databinding.LoginDialogBinding
import util.ActivityRegistry
import navigation.toUri
import org.koin.core.qualifier.named
import org.koin.java.KoinJavaComponent.inject
import res.R
import config.ConfigModule
import util.DrawingUtils

class LoginDialog : AppBaseActivity() {

    private var binding: LoginDialogBinding? = null
    private val configModule: Lazy<ConfigModule> = inject(
        ConfigModule::class.java,
        qualifier = named("config_module")
    )

    @Suppress("DEPRECATION")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // statusBarColor only takes effect when FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS is set and the
        // translucent status flag is cleared.
        window.apply {
            addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
            clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)
            statusBarColor = ContextCompat.getColor(this@LoginDialog, R.color.status_bar)
        }

        binding = LoginDialogBinding.inflate(layoutInflater)
        // binding was assigned on the line above, so the !! cannot fail here. Later uses go
        // through ?. instead.
        setContentView(binding!!.root)

        // Must stay paired with the unregister call in onDestroy.
        ActivityRegistry.add(this)
        bindClickListeners()
    }

    override fun onDestroy() {
        super.onDestroy()
        ActivityRegistry.remove(this)
    }

    @Suppress("DEPRECATION")
    private fun bindClickListeners() {
        binding?.loginWithRedirectButton?.setOnClickListener { launchLoginWithRedirect(it) }
        binding?.loginButton?.setOnClickListener { launchLogin(it) }
        binding?.closeButton?.setOnClickListener { closeDialog(it) }
        // Only the plain login button gets the rounded background, built with the 50F argument.
        binding?.loginButton?.setBackgroundDrawable(DrawingUtils.roundedBackground(this, 50F))
    }

    private fun launchLoginWithRedirect(view: View) {
        // setPackage limits resolution to this app's own activities, so the deep link cannot open
        // in another app.
        val intent = Intent(Intent.ACTION_VIEW).setPackage(packageName)
        val deeplink = resources.getString(R.string.login_url)
        val baseUrl = configModule.value.appConfig.appContext
        intent.setData(Uri.parse(deeplink.toUri(baseUrl)))
            .putExtra("login_req_code", 100)
            .putExtra("redirect_login", true)
        // Request code 100 must match the check in onActivityResult. The same value also travels
        // as the login_req_code extra.
        startActivityForResult(intent, 100)
    }

    private fun launchLogin(view: View) {
        val intent = Intent(Intent.ACTION_VIEW).setPackage(packageName)
        val deeplink = resources.getString(R.string.login_url)
        val baseUrl = configModule.value.appConfig.appContext
        intent.setData(Uri.parse(deeplink.toUri(baseUrl)))
            .putExtra("login_req_code", 100)
            .putExtra("redirect_login", false)
        startActivityForResult(intent, 100)
    }

    private fun closeDialog(view: View) {
        finish()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, intent: Intent?) {
        super.onActivityResult(requestCode, resultCode, intent)

        // A cancelled result or any other request code leaves the dialog open, so the user can
        // retry or close it.
        if (requestCode == 100 && resultCode == RESULT_OK) {
            finish()
        }
    }
}
