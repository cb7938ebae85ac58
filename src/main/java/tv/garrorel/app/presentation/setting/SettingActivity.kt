/*
 * Hosts the settings screens in one container, set up from the launching Intent. The selected
 * profile and the manage and add flags go to SettingViewModel. SettingFragment is shown unless a
 * profile is being added, and two deep links map to view-model actions. Error hooks swap error
 * fragments into the same container, and results go back to the caller as boolean extras keyed by
 * the ACTION_* constants.
 */
package tv.garrorel.app.presentation.setting

import android.content.Intent
import android.os.Bundle
import androidx.core.os.bundleOf
import org.koin.android.ext.android.inject
import org.koin.androidx.viewmodel.ext.android.viewModel
import tv.garrorel.app.R
import tv.garrorel.app.databinding.ActivitySettingBinding
import tv.garrorel.app.network.model.EvergenGetContactResponse
import tv.garrorel.app.presentation.base.BaseActivity
import tv.garrorel.app.presentation.error.ErrorFragment
import tv.garrorel.app.presentation.error.ErrorResponseFragment
import tv.garrorel.app.presentation.utils.clevertap.IClevertap

/**
 * Intent extra keys shared with callers: the ACTION_* flags are read as boolean extras here or set
 * as result extras.
 */
const val PROFILE_SELECT_SETTING_ACTIVITY = "tv.garrorel.app.presentation.seting.PROFILE"
const val ACTION_MANAGE_PROFILE = "tv.garrorel.app.presentation.seting.ACTION_MANAGE_PROFILE"
const val ACTION_ADD_PROFILE = "tv.garrorel.app.presentation.seting.ACTION_ADD_PROFILE"
const val ACTION_LOGOUT_RETURN = "tv.garrorel.app.presentation.seting.ACTION_LOGOUT_RETURN"
const val ACTION_SUBSCRIPTION_SCREEN = "tv.garrorel.app.presentation.seting.ACTION_SUBSCRIPTION_SCREEN"

class SettingActivity : BaseActivity<ActivitySettingBinding>(ActivitySettingBinding::inflate) {

    private val viewModel: SettingViewModel by viewModel()
    private val clevertap: IClevertap by inject()

    override fun setUpActivityUI(data: Intent, savedInstanceState: Bundle?) {
        val manageProfile = data.getBooleanExtra(ACTION_MANAGE_PROFILE, false)
        val addProfile = data.getBooleanExtra(ACTION_ADD_PROFILE, false)
        // If the profile extra is absent, selectProfile receives null.
        viewModel.selectProfile(
            data.getParcelableExtra<EvergenGetContactResponse.GetContactResponseMessage.ContactMessage>(
                PROFILE_SELECT_SETTING_ACTIVITY
            )
        )
        viewModel.onManageProfile(manageProfile)
        viewModel.addProfile(addProfile)

        // In add-profile mode no SettingFragment is placed, so the container's content is left to
        // the add flow.
        if (!addProfile) {
            supportFragmentManager
                .beginTransaction()
                .replace(R.id.setting_container, SettingFragment())
                .commit()
        }
        // Only an exact match of the bundle's deep_link string triggers an action; a missing key
        // gives an empty string, which matches neither branch.
        data.getBundleExtra("aha_bundle")?.let {
            val getBundleCheck = it.getString("deep_link", "")
            when {
                getBundleCheck == "https://www.streaming.example/account/parental-controls" -> {
                    viewModel.onParentControlAction()
                }
                getBundleCheck == "https://www.streaming.example/settings/tc" -> {
                    viewModel.onTermsAndConditionAction()
                }
            }
        }

        clevertap.onPageView("", "settingScreen")
    }

    override fun showErrorFragment() {
        supportFragmentManager.beginTransaction().replace(R.id.setting_container, ErrorFragment(), ErrorFragment::class.simpleName).commit()
    }

    /**
     * Removes the tagged ErrorFragment if present, then recreates the activity so setUpActivityUI
     * runs again with the same Intent.
     */
    override fun confirmActionErrorFragment() {
        supportFragmentManager.findFragmentByTag(ErrorFragment::class.simpleName)?.let {
            supportFragmentManager
                .beginTransaction()
                .remove(it)
                .commit()
        }
        recreate()
    }

    override fun onBackPressed() {
        // In add-profile mode, back from EditLanguageFragment only pops the stack. Otherwise the
        // caller gets ACTION_ADD_PROFILE true before finish, and super.onBackPressed still runs
        // afterward.
        if (viewModel.addProfileAction.value == true) {
            supportFragmentManager.findFragmentById(R.id.setting_container)?.let {
                if (it is EditLanguageFragment) {
                    supportFragmentManager.popBackStack()
                    return
                }
            }
            setResult(
                RESULT_OK,
                Intent().putExtra(ACTION_ADD_PROFILE, true)
            )
            finish()
        }
        super.onBackPressed()
    }

    override fun showErrorRespFragment(errorCode: String?) {
        val transaction = supportFragmentManager.beginTransaction()
        transaction.replace(R.id.setting_container, ErrorResponseFragment().apply {
            arguments = bundleOf("tv.garrorel.app.presentation.error.ERROR_CODE_RESPONSE" to errorCode)
        })
        // Putting the transaction on the back stack lets closeErrorRespFragment return to the
        // previous screen with one pop.
        transaction.addToBackStack(null)
        transaction.commit()
    }

    override fun closeErrorRespFragment() {
        supportFragmentManager.popBackStack()
    }

    override fun cleanSession() {
        // Tells the caller that a logout happened, through the ACTION_LOGOUT_RETURN extra.
        setResult(
            RESULT_OK,
            Intent().putExtra(ACTION_LOGOUT_RETURN, true)
        )
        finish()
    }
}
