/*
 * Supplies the update dialog's texts by looking up fixed message keys through
 * GetLocalizedMessageUseCase, and each call suspends until its lookup returns. The forceUpgrade
 * flag chooses between the hard and soft description and between a plain cancel label and an
 * update-later label.
 */
package tv.garrorel.app.presentation.appupdate

import androidx.lifecycle.ViewModel
import kotlinx.coroutines.CoroutineDispatcher
import tv.garrorel.app.domain.usecase.GetLocalizedMessageUseCase

class AppUpdateDialogViewModel(
    private val coroutineDispatcher: CoroutineDispatcher,
    private val getLocalizedMessageUseCase: GetLocalizedMessageUseCase,
) : ViewModel() {
    suspend fun title(): String =
        getLocalizedMessageUseCase.execute("force_update.new_update_available")

    suspend fun updateBtnText(): String =
        getLocalizedMessageUseCase.execute("force_update.update_now_btn_label")

    /**
     * Example: desc(true) looks up force_update.hard_upadte_message, and desc(false) looks up
     * force_update.soft_upadte_message.
     */
    suspend fun desc(forceUpgrade: Boolean): String =
        if (forceUpgrade) {
            getLocalizedMessageUseCase.execute("force_update.hard_upadte_message")
        } else {
            getLocalizedMessageUseCase.execute("force_update.soft_upadte_message")
        }

    /**
     * With false the cancel button offers to update later; with true it shows the generic cancel
     * text.
     */
    suspend fun cancelBtnText(forceUpgrade: Boolean): String =
        if (forceUpgrade) {
            getLocalizedMessageUseCase.execute("global.cancel")
        } else {
            getLocalizedMessageUseCase.execute("force_update.update_later_btn_label")
        }
}
