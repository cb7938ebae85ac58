/*
 * Shows the splash screen while SplashViewModel loads configuration, then opens MainActivity once
 * configData reports true. On setup it records a start time, sets both content and viewing
 * language to "en", and keeps the view model's network flag in step with connectivity. A non-null
 * error shows ErrorFragment in splashContainer. Confirming that fragment clears the error and
 * recreates the activity, which runs setup and the config load again.
 */
package tv.garrorel.app.presentation.splash

import android.content.Intent
import android.os.Bundle
import androidx.core.os.bundleOf
import androidx.fragment.app.FragmentManager
import androidx.lifecycle.lifecycleScope
import kotlinx.coroutines.launch
import org.koin.android.ext.android.inject
import org.koin.androidx.viewmodel.ext.android.viewModel
import tv.garrorel.app.R
import tv.garrorel.app.databinding.ActivitySplashBinding
import tv.garrorel.app.presentation.MainActivity
import tv.garrorel.app.presentation.UserManagementViewModel
import tv.garrorel.app.presentation.base.BaseActivity
import tv.garrorel.app.presentation.base.isConnected
import tv.garrorel.app.presentation.error.ErrorFragment
import tv.garrorel.app.presentation.error.ErrorResponseFragment
import tv.garrorel.app.presentation.playback.PlayerViewModel
import tv.garrorel.app.presentation.setting.ContentFragmentViewModel
import tv.garrorel.app.presentation.utils.clevertap.IClevertap
import tv.garrorel.app.presentation.utils.new_relic.INewRelicUtil
import tv.garrorel.app.presentation.utils.new_relic.NewRelicManager

class SplashActivity : BaseActivity<ActivitySplashBinding>(ActivitySplashBinding::inflate) {

    val viewModel: SplashViewModel by viewModel()
    private val clevertap: IClevertap by inject()
    private val playerViewModel: PlayerViewModel by viewModel()

    private val newRelicManager: NewRelicManager by inject()

    override fun setUpActivityUI(data: Intent, savedInstanceState: Bundle?) {
        newRelicUtil.setTimetoSplash(System.currentTimeMillis())
        isAppStart = true
        clevertap.onPageView("", "splashScreen")
        getConnectionLiveData().observe(this) {
            viewModel.isNetworkAvailable = it
            isDisConnected = !it
        }
        newRelicUtil.reset()
        viewModel.isNetworkAvailable = isConnected()
        langViewModel.setContentLanguage("en")
        langViewModel.setViewingLanguage("en")
        viewModel.loadConfigData()

        viewModel.configData.observe(this@SplashActivity) { success ->
            if (success) {
                val main = Intent(this, MainActivity::class.java)
                // finish() follows startActivity so the splash screen is not left under
                // MainActivity on the back stack.
                lifecycleScope.launch {
                    startActivity(main)
                    finish()
                }
            }
        }

        // Any non-null value shows ErrorFragment, whatever its contents; a null value is ignored.
        viewModel.error.observe(this) { error ->
            if (error != null) {
                showErrorFragment()
            }
        }

        playerViewModel.notifyAmazonLauncher(applicationContext, "")
    }
    /**
     * Koin's viewModel() and inject() delegates are lazy, so declaring these below setUpActivityUI
     * is fine: each resolves on first access.
     */
    private val userManagementViewModel: UserManagementViewModel by viewModel()
    private val langViewModel: ContentFragmentViewModel by viewModel()
    private val newRelicUtil: INewRelicUtil by inject()

    override fun showErrorFragment() {
        supportFragmentManager.beginTransaction()
            .replace(
                R.id.splashContainer,
                ErrorFragment(),
                ErrorFragment::class.simpleName
            ).commit()
    }

    override fun confirmActionErrorFragment() {
        // The view model outlives recreate(), so an error still set would reach the new observer
        // and show the fragment again.
        viewModel.resetError()
        supportFragmentManager.findFragmentByTag(ErrorFragment::class.simpleName)?.also {
            supportFragmentManager.beginTransaction().remove(it).commit()
        }
        recreate()
    }

    override fun showErrorRespFragment(errorCode: String?) {
        supportFragmentManager
            .beginTransaction()
            .replace(
                R.id.splashContainer,
                ErrorResponseFragment().apply {
                    arguments = bundleOf("tv.garrorel.app.presentation.error.ERROR_CODE_RESPONSE" to errorCode)
                }
            ).addToBackStack(ErrorResponseFragment::class.simpleName).commit()
    }

    override fun closeErrorRespFragment() {
        // POP_BACK_STACK_INCLUSIVE also pops the entry named ErrorResponseFragment, restoring the
        // fragment that showErrorRespFragment replaced.
        supportFragmentManager.popBackStack(
            ErrorResponseFragment::class.simpleName,
            FragmentManager.POP_BACK_STACK_INCLUSIVE
        )

    }

    override fun cleanSession() {
        recreate()
    }
    companion object {
        /**
         * Lives in the companion, so it is shared process-wide, and every setup sets it back to
         * true.
         */
        var isAppStart = true
    }

    private var isDisConnected = false
}
