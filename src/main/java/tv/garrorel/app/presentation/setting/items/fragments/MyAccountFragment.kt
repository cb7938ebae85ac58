/*
 * Shows an account's subscription status and profile details, reading both from the
 * SettingViewModel shared with the hosting activity. It asks the view model to load entitlements,
 * then observes two LiveData streams, and each emission rewrites the bound views. Profile updates
 * run in a view-lifecycle coroutine and use the N/A string wherever a field is missing.
 */
package tv.garrorel.app.presentation.setting.items.fragments

import android.os.Bundle
import android.view.View
import androidx.lifecycle.Observer
import androidx.lifecycle.lifecycleScope
import java.util.Locale
import org.koin.androidx.viewmodel.ext.android.sharedViewModel
import tv.garrorel.app.R
import tv.garrorel.app.databinding.FragmentMyAccountBinding
import tv.garrorel.app.presentation.base.BaseFragment
import tv.garrorel.app.presentation.setting.SettingViewModel

class MyAccountFragment : BaseFragment<FragmentMyAccountBinding>(
    FragmentMyAccountBinding::inflate
) {

    /**
     * Koin's sharedViewModel scopes this instance to the activity, so other fragments there see
     * the same state.
     */
    val viewModel by sharedViewModel<SettingViewModel>()

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        binding.frameLayoutMyAccount.isFocusable = false
        binding.frameLayoutMyAccount.isFocusableInTouchMode = false

        // Loading is started here; the result arrives later through the entitlements observer
        // below.
        viewModel.getEntitlements()
        viewModel.entitlements.observe(viewLifecycleOwner, Observer {
            // A null value or an empty list shows lite access; otherwise only the first message's
            // name is used, falling back to N/A when that name is null.
            if (it?.accountServiceMessage.isNullOrEmpty()) {
                binding.subscriptionStatus.text = resources.getString(R.string.lite_access)
            } else {
                binding.subscriptionStatus.text =
                    it?.accountServiceMessage?.first()?.name ?: resources.getString(R.string.na)
            }
        })

        viewModel.accountProfile.observe(viewLifecycleOwner, Observer {
            viewLifecycleOwner.lifecycleScope.launchWhenCreated {
                it ?: return@launchWhenCreated
                binding.tvAccountHelp.text = viewModel.getLocalizedText("my_account_help")

                // An empty first name hides tvField1 along with the name view, rather than showing
                // N/A.
                if (it.customerFirstName.isNullOrEmpty()) {
                    binding.tvField1.visibility = View.GONE
                    binding.tvAccountName.visibility = View.GONE
                } else {
                    binding.tvAccountName.text = it.customerFirstName
                }

                if (it.email.isNullOrEmpty()) {
                    binding.tvAccountEmail.text = resources.getString(R.string.na)
                } else {
                    binding.tvAccountEmail.text = viewModel.getLocalizedText("label.email")
                    binding.tvAccountEmail.text = it.email?.lowercase()
                }

                binding.tvAccountNo.text = it.accountId ?: resources.getString(R.string.na)

                val countryCode = it.countryOfRegistration
                // Locale("", code) is never null, so N/A appears only when the code itself is
                // null; displayCountry uses the device locale.
                val countryName = countryCode?.let { code ->
                    Locale("", code)
                }

                if (countryName != null) {
                    binding.registeredCountry.text = countryName.displayCountry.uppercase()
                } else {
                    binding.registeredCountry.text = resources.getString(R.string.na)
                }

                // When the time is null or not positive, tvLastDate keeps whatever text it already
                // had.
                if (it.lastLoginTime != null && it.lastLoginTime > 0) {
                    binding.tvLastDate.text = getDateTime(it.lastLoginTime)
                }
            }
        })
    }
}
