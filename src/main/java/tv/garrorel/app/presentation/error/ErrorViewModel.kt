/*
 * Supplies localized title, description and button texts for an offline screen, plus a retry flag
 * that a click turns on.
 */
package tv.garrorel.app.presentation.error

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.liveData
import kotlinx.coroutines.CoroutineDispatcher
import tv.garrorel.app.domain.usecase.GetLocalizedMessageUseCase

class ErrorViewModel(
    val coroutineDispatcher: CoroutineDispatcher,
    val getLocalizedMessageUseCase: GetLocalizedMessageUseCase
) : ViewModel() {

    /**
     * Starts false, so observers see no retry request until onRepeatBtnClick is called.
     */
    private val _onRepeatAction = MutableLiveData(false)


    fun getOnRepeatAction(): LiveData<Boolean> = _onRepeatAction
    fun onRepeatBtnClick() {
        // postValue can be called from any thread. The flag stays true after a click because
        // nothing here resets it.
        _onRepeatAction.postValue(true)
    }

    fun getErrorTitle(): LiveData<String> {
        // Each call builds a new LiveData that runs its lookup when it first becomes active.
        return liveData {
            emit(getLocalizedMessageUseCase.execute("global.offline_msg_title_tv"))
        }
    }

    fun getErrorText(): LiveData<String> {
        return liveData {
            emit(getLocalizedMessageUseCase.execute("global.offline_msg_description_tv"))
        }
    }

    fun getErrorTextBtn(): LiveData<String> {
        return liveData {
            emit(getLocalizedMessageUseCase.execute("offline.retry_btn"))
        }
    }

}
