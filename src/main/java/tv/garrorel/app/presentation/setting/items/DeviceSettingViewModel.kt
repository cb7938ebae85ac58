/*
 * Supplies the device settings screen with localized text and a saved configuration value by
 * passing keys to two injected use cases.
 */
package tv.garrorel.app.presentation.setting.items

import androidx.lifecycle.ViewModel
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.withContext
import tv.garrorel.app.domain.usecase.GetLocalizedMessageUseCase
import tv.garrorel.app.domain.usecase.GetSavedSystemConfigurationParamUseCase

class DeviceSettingViewModel(
	private val coroutineDispatcher: CoroutineDispatcher,
	private val getLocalizedMessageUseCase: GetLocalizedMessageUseCase,
	private val getSavedSystemConfigurationParamUseCase: GetSavedSystemConfigurationParamUseCase
) : ViewModel() {

	/**
	 * Switches to the injected dispatcher for the lookup and resumes in the caller's context with
	 * the resulting text.
	 */
	suspend fun getLocalizedText(key: String): String = withContext(coroutineDispatcher) {
		getLocalizedMessageUseCase.execute(key)
	}

	/**
	 * Unlike getLocalizedText, this runs in the caller's context with no dispatcher switch.
	 */
	suspend fun getLink(): String = getSavedSystemConfigurationParamUseCase.execute("linkDeviceURL")
}
