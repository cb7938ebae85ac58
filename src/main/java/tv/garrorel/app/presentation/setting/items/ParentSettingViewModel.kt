/*
 * Gives the parent-settings screen two suspend lookups: a localized string by key, and one saved
 * system configuration value. Each call passes straight through to its injected use case.
 */
package tv.garrorel.app.presentation.setting.items

import androidx.lifecycle.ViewModel
import kotlinx.coroutines.CoroutineDispatcher
import tv.garrorel.app.domain.usecase.GetLocalizedMessageUseCase
import tv.garrorel.app.domain.usecase.GetSavedSystemConfigurationParamUseCase

class ParentSettingViewModel(
    private val coroutineDispatcher: CoroutineDispatcher,
    private val getLocalizedMessageUseCase: GetLocalizedMessageUseCase,
    private val getSavedSystemConfigurationParamUseCase: GetSavedSystemConfigurationParamUseCase
) : ViewModel() {

    suspend fun getLocalizedText(key: String): String {
        return getLocalizedMessageUseCase.execute(key)
    }

    /**
     * Always reads the fixed key "linkDeviceURL". The fragment puts the result into the
     * instructions text in place of its "{0}" placeholder.
     */
    suspend fun getLink(): String {
        return getSavedSystemConfigurationParamUseCase.execute("linkDeviceURL")
    }
}
