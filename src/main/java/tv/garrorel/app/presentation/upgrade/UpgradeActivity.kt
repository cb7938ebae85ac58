/*
 * Hosts the upgrade screen in one container, showing the gold or the standard upgrade fragment
 * depending on an Intent flag, and swaps error fragments into that same container. The generic
 * error fragment is added with a tag, so confirmActionErrorFragment can find and remove it before
 * recreating the activity. The response error fragment goes on the back stack, so
 * closeErrorRespFragment can pop back to the previous content. closeActivity and cleanSession both
 * just finish the activity.
 */
package tv.garrorel.app.presentation.upgrade

import android.annotation.SuppressLint
import android.content.Intent
import android.os.Bundle
import org.koin.android.ext.android.inject
import tv.garrorel.app.R
import tv.garrorel.app.databinding.ActivityUpgradeBinding
import tv.garrorel.app.presentation.base.BaseActivity
import tv.garrorel.app.presentation.error.ErrorFragment
import tv.garrorel.app.presentation.error.ErrorResponseFragment
import tv.garrorel.app.presentation.utils.clevertap.IClevertap

/**
 * Intent extra key: true shows UpgradeGoldFragment, while false or absent shows UpgradeFragment.
 */
const val IS_UPDATE_GOLD = "tv.garrorel.app.presentation.upgrade.GOLD"
class UpgradeActivity : BaseActivity<ActivityUpgradeBinding>(ActivityUpgradeBinding::inflate) {

    private val clevertap: IClevertap by inject()

    @SuppressLint("CommitTransaction")
    override fun setUpActivityUI(data: Intent, savedInstanceState: Bundle?) {
        if (data.getBooleanExtra(IS_UPDATE_GOLD, false)){
            supportFragmentManager.beginTransaction()
                .replace(R.id.upgrade_activity_container, UpgradeGoldFragment()).commit()
        } else {
            supportFragmentManager.beginTransaction()
                .replace(R.id.upgrade_activity_container, UpgradeFragment()).commit()
        }
        // Runs on each call to setUpActivityUI, so a recreate reports the page view again.
        clevertap.onPageView("", "upgradeScreen")
    }

    override fun showErrorFragment() {
        // The tag set here is what confirmActionErrorFragment looks up; with no back stack entry,
        // the upgrade content is replaced outright.
        supportFragmentManager
            .beginTransaction()
            .replace(R.id.upgrade_activity_container, ErrorFragment(), ErrorFragment::class.simpleName)
            .commit()
    }

    @SuppressLint("CommitTransaction")
    override fun confirmActionErrorFragment() {
        val errorFragment = supportFragmentManager.findFragmentByTag(ErrorFragment::class.simpleName)
        if (errorFragment != null) {
            supportFragmentManager.beginTransaction()
                .remove(errorFragment).commit()
        }
        // Recreating reruns setup, which puts the upgrade fragment back in the container.
        recreate()
    }

    override fun showErrorRespFragment(errorCode: String?) {
        val frag = ErrorResponseFragment()
        val bundle = Bundle().apply {
            putString("tv.garrorel.app.presentation.error.ERROR_CODE_RESPONSE", errorCode)
        }
        frag.arguments = bundle
        // Adding to the back stack lets the popBackStack in closeErrorRespFragment restore the
        // fragment that was replaced.
        supportFragmentManager
            .beginTransaction()
            .replace(R.id.upgrade_activity_container, frag)
            .addToBackStack(null)
            .commit()
    }

    override fun closeErrorRespFragment() {
        supportFragmentManager.popBackStack()
    }

    fun closeActivity() {
        finish()
    }

    override fun cleanSession() {
        finish()
    }
}
