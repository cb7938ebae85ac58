/*
 * Fills the device-management settings screen with its labels once the view exists. Each label is
 * fetched by key through the view model's suspending lookup inside one coroutine, so the texts are
 * set one after another in the order written. One line is built from the app name resource instead
 * of a lookup.
 */
package tv.garrorel.app.presentation.setting.items

import android.os.Bundle
import android.view.View
import androidx.lifecycle.lifecycleScope
import org.koin.androidx.viewmodel.ext.android.viewModel
import tv.garrorel.app.R
import tv.garrorel.app.databinding.FragmentDeviceSettingBinding
import tv.garrorel.app.presentation.base.BaseFragment

class DeviceSettingFragment :
	BaseFragment<FragmentDeviceSettingBinding>(FragmentDeviceSettingBinding::inflate) {

	private val viewModel: DeviceSettingViewModel by viewModel()

	override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
		super.onViewCreated(view, savedInstanceState)
		// The coroutine is tied to the view lifecycle, so binding is touched only while the view
		// exists and pending lookups are cancelled when it is destroyed.
		viewLifecycleOwner.lifecycleScope.launchWhenCreated {
			binding.settingDeviceTitle.text = viewModel.getLocalizedText("settings.list.device_management.title")
			binding.settingDeviceChangesTxt.text = viewModel.getLocalizedText("change.in.settings")
			binding.settingDeviceTitle2.text = viewModel.getLocalizedText("instructions")
			// Composed from the app name string resource here, not looked up by key.
			binding.settingDeviceText1.text = "Go to ${getString(R.string.app_name)} app"
			binding.settingDeviceText2.text = viewModel.getLocalizedText("open.setting.from.profile")
			binding.settingDeviceText3.text = viewModel.getLocalizedText("open.device.management.to.manage.devices")

			// Clearing both flags keeps focus off this layout whether or not the device is in
			// touch mode.
			binding.settingDeviceFrameLayout9.isFocusable = false
			binding.settingDeviceFrameLayout9.isFocusableInTouchMode = false
		}

	}

}
