/*
 * Supplies the strings for the not-logged-in watch list screen as LiveData, each fetched by key
 * through the localized message use case inside a liveData block running on the injected
 * dispatcher.
 */
package tv.garrorel.app.presentation.watchList

import androidx.lifecycle.LiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.liveData
import kotlinx.coroutines.CoroutineDispatcher
import tv.garrorel.app.domain.usecase.GetLocalizedMessageUseCase
import tv.garrorel.app.domain.usecase.GetSavedSystemConfigurationParamUseCase

class NotLoggedViewModel(
    val coroutineDispatcher: CoroutineDispatcher,
    val getLocalizedMessageUseCase: GetLocalizedMessageUseCase,
    val getSavedSystemConfigurationParamUseCase:
    GetSavedSystemConfigurationParamUseCase,
) : ViewModel() {
    /**
     * A custom getter, so every read of this property builds a new LiveData and repeats the
     * lookup.
     */
    val buttonTxt: LiveData<String>
        get() = liveData(context = coroutineDispatcher) {
            emit(getLocalizedMessage("tabs.linkAccount"))
        }

    val guestTitleTxt: LiveData<String>
        get() = liveData(context = coroutineDispatcher) {
            emit(getLocalizedMessage("my_aha_guest_message"))
        }

    suspend fun getLocalizedMessage(key: String): String {
        return getLocalizedMessageUseCase.execute(key)
    }
}
