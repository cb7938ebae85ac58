/*
 * Fills five text views of the parent-settings screen with localized strings obtained through the
 * view model. The suspend lookups run in a coroutine scoped to the view's lifecycle, so they are
 * cancelled if the view is destroyed before they finish.
 */
package tv.garrorel.app.presentation.setting.items

import android.os.Bundle
import android.view.View
import androidx.lifecycle.lifecycleScope
import org.koin.androidx.viewmodel.ext.android.viewModel
import tv.garrorel.app.databinding.FragmentParentSettingBinding
import tv.garrorel.app.presentation.base.BaseFragment

class ParentSettingFragment: BaseFragment<FragmentParentSettingBinding>(
    FragmentParentSettingBinding::inflate) {

    private val viewModel: ParentSettingViewModel by viewModel()

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        viewLifecycleOwner.lifecycleScope.launchWhenCreated {
            with(binding) {
                settingParentTitle.text = viewModel.getLocalizedText("set.viewing.restrictions")
                settingParentChangesTxt.text = viewModel.getLocalizedText("change.in.settings")
                settingParentTitle2.text = viewModel.getLocalizedText("instructions")
                // Every literal "{0}" in the localized text is replaced by the saved device-link
                // value, so "Visit {0}" becomes "Visit " followed by that link.
                settingParentText1.text = viewModel.getLocalizedText("go.to.video.app").replace("{0}", viewModel.getLink())
                settingParentText2.text = viewModel.getLocalizedText("open.device.management.to.manage.devices")
            }
        }


    }

}
