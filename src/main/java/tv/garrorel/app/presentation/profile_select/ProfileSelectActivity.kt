/*
 * Lets the user pick a profile and hands the outcome back to the calling screen as an activity
 * result. Profiles arrive as a parcelable list extra and go into the view model, and a hosted
 * fragment displays them. When the view model's profile becomes non-null, the activity returns
 * that profile and finishes. Managing profiles, adding a profile and logging out each finish with
 * RESULT_OK and a true flag under its own key, so the caller tells these outcomes apart by which
 * extra is present. On an error, the container's content is replaced by an error screen, and
 * confirming that screen rebuilds the activity.
 */
package tv.garrorel.app.presentation.profile_select

import android.content.Intent
import android.os.Bundle
import androidx.core.os.bundleOf
import androidx.fragment.app.FragmentManager
import org.koin.android.ext.android.inject
import org.koin.androidx.viewmodel.ext.android.viewModel
import tv.garrorel.app.R
import tv.garrorel.app.databinding.ActivityProfileSelectBinding
import tv.garrorel.app.network.model.EvergenGetContactResponse
import tv.garrorel.app.presentation.base.BaseActivity
import tv.garrorel.app.presentation.error.ErrorFragment
import tv.garrorel.app.presentation.error.ErrorResponseFragment
import tv.garrorel.app.presentation.utils.clevertap.IClevertap

/**
 * The caller puts the list of profiles to show under this key.
 */
const val PROFILE_SELECT_ACTIVITY_EXTRA_ITEM = "tv.garrorel.app.presentation.profile_select.PROFILE_EXTRA_ITEM"
/**
 * The chosen profile is returned under this key, and the next two keys each carry a true flag.
 */
const val PROFILE_SELECT_ACTIVITY_EXTRA_ITEM_RETURN = "tv.garrorel.app.presentation.profile_select.PROFILE_EXTRA_ITEM_RETURN"
const val PROFILE_SELECT_ACTIVITY_MANAGE_RETURN = "tv.garrorel.app.presentation.profile_select.PROFILE_MANAGE_RETURN"
const val PROFILE_SELECT_ACTIVITY_ADD_PROFILE = "tv.garrorel.app.presentation.profile_select.ADD_PROFILE"

class ProfileSelectActivity :
    BaseActivity<ActivityProfileSelectBinding>(ActivityProfileSelectBinding::inflate) {

    val viewModel by viewModel<ProfileSelectViewModel>()

    private val clevertap: IClevertap by inject()

    override fun setUpActivityUI(data: Intent, savedInstanceState: Bundle?) {
        // If the extra is missing, no profiles are passed to the view model here.
        data.getParcelableArrayListExtra<EvergenGetContactResponse.GetContactResponseMessage.ContactMessage>(
            PROFILE_SELECT_ACTIVITY_EXTRA_ITEM
        )?.let {
            viewModel.setProfiles(it)
        }

        // Only a non-null error opens the error screen, and a null value is ignored.
        viewModel.error.observe(this) {
            if (it != null) {
                showErrorFragment()
            }
        }

        // The list fragment is added only on a fresh start, because after recreation the fragment
        // manager restores the fragments that were already there.
        if (savedInstanceState == null) {
            supportFragmentManager.beginTransaction()
                .replace(R.id.profile_select_activity_container, ProfileSelectFragment())
                .commit()
        }

        // A non-null profile ends the activity at once with that profile as the result.
        viewModel.profile.observe(this) {
            it?.let { selectedItemReturn(it) }
        }

        clevertap.onPageView("", "profileSelectScreen")
    }

    override fun showErrorFragment() {
        supportFragmentManager.beginTransaction()
            .replace(
                R.id.profile_select_activity_container, ErrorFragment(),
                ErrorFragment::class.simpleName
            )
            .commit()
    }

    /**
     * The error fragment is found by the same tag that showErrorFragment used. recreate then
     * rebuilds the activity from its original intent, so setUpActivityUI reads the profiles extra
     * again.
     */
    override fun confirmActionErrorFragment() {
        viewModel.resetError()
        supportFragmentManager.findFragmentByTag(ErrorFragment::class.simpleName)?.let { fragment ->
            supportFragmentManager.beginTransaction().remove(fragment).commit()
        }
        recreate()
    }

    fun selectedItemReturn(profile: EvergenGetContactResponse.GetContactResponseMessage.ContactMessage) {
        setResult(
            RESULT_OK,
            Intent().putExtra(PROFILE_SELECT_ACTIVITY_EXTRA_ITEM_RETURN, profile)
        )
        finish()
    }

    fun onManageProfile() {
        setResult(
            RESULT_OK,
            Intent().putExtra(PROFILE_SELECT_ACTIVITY_MANAGE_RETURN, true)
        )
        finish()
    }

    fun addProfile() {
        setResult(
            RESULT_OK,
            Intent().putExtra(PROFILE_SELECT_ACTIVITY_ADD_PROFILE, true)
        )
        finish()
    }

    /**
     * Unlike showErrorFragment, this fragment goes on the back stack under its class name, so
     * closeErrorRespFragment can pop it and bring back the earlier content.
     */
    override fun showErrorRespFragment(errorCode: String?) {
        supportFragmentManager.beginTransaction().replace(
            R.id.profile_select_activity_container,
            ErrorResponseFragment().apply {
                arguments = bundleOf(
                    "tv.garrorel.app.presentation.error.ERROR_CODE_RESPONSE" to errorCode
                )
            }
        ).addToBackStack(ErrorResponseFragment::class.simpleName).commit()
    }

    override fun closeErrorRespFragment() {
        // POP_BACK_STACK_INCLUSIVE removes the named entry itself as well as every entry above it.
        supportFragmentManager.popBackStack(
            ErrorResponseFragment::class.simpleName,
            FragmentManager.POP_BACK_STACK_INCLUSIVE
        )
    }

    /**
     * The logout flag uses a literal key instead of one of the constants above, so the caller must
     * check for that exact string.
     */
    override fun cleanSession() {
        setResult(
            RESULT_OK,
            Intent().putExtra("tv.garrorel.app.presentation.seting.ACTION_LOGOUT_RETURN", true)
        )
        finish()
    }
}
