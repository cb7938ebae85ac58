/*
 * Shows the profile list on the settings screen. Once the view exists, it sets the title from
 * localized text and then observes the profile list. On each emission it rebuilds the list's
 * adapter with localized labels and a click callback. A clicked profile is passed to the settings
 * view model that is shared with the host activity.
 */
package tv.garrorel.app.presentation.setting.items

import android.os.Bundle
import android.view.View
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import org.koin.androidx.viewmodel.ext.android.sharedViewModel
import org.koin.androidx.viewmodel.ext.android.viewModel
import tv.garrorel.app.databinding.FragmentUserSettingBinding
import tv.garrorel.app.presentation.base.BaseFragment
import tv.garrorel.app.presentation.setting.SettingViewModel

class UserSettingFragment :
    BaseFragment<FragmentUserSettingBinding>(FragmentUserSettingBinding::inflate) {
    private val viewModel by viewModel<UserSettingViewModel>()
    /**
     * Koin scopes this view model to the activity, so sibling fragments share the same instance.
     */
    private val settingViewModel by sharedViewModel<SettingViewModel>()
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        viewLifecycleOwner.lifecycleScope.launchWhenCreated {
            binding.settingUserTitle.text =
                viewModel.getLocalizedText("settings.list.user_profiles.title")
            viewModel.getProfiles().observe(viewLifecycleOwner) { profiles ->
                viewLifecycleOwner.lifecycleScope.launchWhenCreated {
                    binding.settingUserRv.apply {
                        layoutManager = LinearLayoutManager(requireContext())
                        isFocusable = true
                        isFocusableInTouchMode = true
                        visibility = View.VISIBLE
                        adapter = UserAdapter(
                            profiles ?: arrayListOf(),
                            viewModel.getLocalizedText("contentLanguage"),
                            viewModel.getLocalizedText("display.language"),
                            viewModel.getLocalizedText("manageProfile"),
                            {
                                settingViewModel.setProfileForEdit(it)
                            }
                        )
                    }
                }
            }
            // This container is kept out of focus, while the list above is made focusable.
            binding.settingUserFrameLayout9.apply {
                isFocusable = false
                isFocusableInTouchMode = false
            }
        }
    }
}
