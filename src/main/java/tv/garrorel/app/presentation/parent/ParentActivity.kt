/*
 * Hosts the parent PIN screen. setUpActivityUI copies the resource model from the launching intent
 * into ParentPinViewModel and then puts ParentPinFragment in the container. When the dialog calls
 * goBackFromDialog, the activity returns that model under the same extra key with RESULT_OK and
 * finishes. The error hooks from the base class are empty here, and cleanSession only triggers a
 * token refresh on the user view model.
 */
package tv.garrorel.app.presentation.parent

import android.app.Activity
import android.content.Intent
import android.os.Bundle

import org.koin.androidx.viewmodel.ext.android.viewModel

import tv.garrorel.app.R
import tv.garrorel.app.databinding.ActivityParentBinding
import tv.garrorel.app.domain.model.ResourceDomainModel
import tv.garrorel.app.presentation.UserManagementViewModel
import tv.garrorel.app.presentation.base.BaseActivity

class ParentActivity : BaseActivity<ActivityParentBinding>(ActivityParentBinding::inflate), IParentDialogInteraction {

    private val viewModel: ParentPinViewModel by viewModel()
    private val viewModelUser: UserManagementViewModel by viewModel()

    override fun goBackFromDialog(resourceDomainModel: ResourceDomainModel) {
        setResult(Activity.RESULT_OK, Intent().putExtra(PARENT_PIN_FRAGMENT_RESOURCE_DOMAIN_MODEL, resourceDomainModel))
        finish()
    }

    override fun setUpActivityUI(data: Intent, savedInstanceState: Bundle?) {
        // Set before the fragment is added; it is null when the intent lacks the extra.
        viewModel.resourceDomainModel = data.getParcelableExtra(PARENT_PIN_FRAGMENT_RESOURCE_DOMAIN_MODEL)

        supportFragmentManager.beginTransaction()
            .replace(
                R.id.parent_container,
                ParentPinFragment()
            )
            .commit()
    }

    override fun showErrorRespFragment(errorCode: String?) {

    }

    override fun showErrorFragment() {
    }

    override fun cleanSession() {
        viewModelUser.refreshEvergenTokenAndGetCredential()
    }

    override fun confirmActionErrorFragment() {
    }

    override fun closeErrorRespFragment() {
    }
}
