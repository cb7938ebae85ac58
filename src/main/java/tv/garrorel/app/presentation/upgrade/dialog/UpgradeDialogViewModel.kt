/*
 * Serves localized text to the upgrade dialog by passing each key to GetLocalizedMessageUseCase
 * and returning the string it gives back.
 */
package tv.garrorel.app.presentation.upgrade.dialog

import androidx.lifecycle.ViewModel

import tv.garrorel.app.domain.usecase.GetLocalizedMessageUseCase

class UpgradeDialogViewModel(
    private val getLocalizedMessageUseCase: GetLocalizedMessageUseCase,
) : ViewModel() {

    fun getLocalizedMessageAsync(key: String): String {
        return getLocalizedMessageUseCase.executeAsync(key)
    }
}
