/*
 * Supplies a subscription dialog's description and OK-button text as LiveData, each looked up
 * through the localized message use case on the injected dispatcher.
 */
package tv.garrorel.app.presentation.subscription.dialog

import androidx.lifecycle.LiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.liveData
import kotlinx.coroutines.CoroutineDispatcher
import tv.garrorel.app.domain.usecase.GetLocalizedMessageUseCase

class UserDialogViewModel(
  private val coroutineDispatcher: CoroutineDispatcher,
  private val getLocalizedMessageUseCase: GetLocalizedMessageUseCase
) : ViewModel() {

  /**
   * The lookup runs once an observer becomes active, so it stays off the main thread.
   */
  val descriptionTxt = liveData(coroutineDispatcher) {
    emit(getLocalizedMessageUseCase.execute("subscription.grace_period"))
  }

  val okBtnText = liveData(coroutineDispatcher) {
    emit(getLocalizedMessageUseCase.execute("global.okay"))
  }

}
