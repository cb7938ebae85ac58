/*
 * Supplies localized texts through the use case and holds an exit flag that starts false. A button
 * click sets the flag to true, and nothing here resets it.
 */
package tv.garrorel.app.presentation.exit

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import kotlinx.coroutines.CoroutineDispatcher
import tv.garrorel.app.domain.usecase.GetLocalizedMessageUseCase

class ExitDialogViewModel(
    private val coroutineDispatcher: CoroutineDispatcher,
    private val getLocalizedMessageUseCase: GetLocalizedMessageUseCase,
) : ViewModel() {

    private val _exitFromApp: MutableLiveData<Boolean> = MutableLiveData(false)
    val exitFromApp: LiveData<Boolean> = _exitFromApp

    suspend fun getLocalizedText(key: String): String {
        return getLocalizedMessageUseCase.execute(key)
    }

    fun onExitButtonClick() {
        // postValue delivers the value asynchronously to LiveData observers.
        _exitFromApp.postValue(true)
    }
}
