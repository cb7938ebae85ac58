/*
 * Supplies the localized texts for the empty-watchlist screen as LiveData. Each text is looked up
 * by its key through GetLocalizedMessageUseCase, on the injected dispatcher.
 */
package tv.garrorel.app.presentation.watchList

import androidx.lifecycle.LiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.liveData
import kotlinx.coroutines.CoroutineDispatcher
import tv.garrorel.app.domain.usecase.GetLocalizedMessageUseCase
import tv.garrorel.app.domain.usecase.GetSavedSystemConfigurationParamUseCase

class EmptyWatchlistViewModel(
    val coroutineDispatcher: CoroutineDispatcher,
    val getLocalizedMessageUseCase: GetLocalizedMessageUseCase,
    val getSavedSystemConfigurationParamUseCase: GetSavedSystemConfigurationParamUseCase
)
    : ViewModel()
{
    /**
     * Each call builds a new LiveData, and its lookup runs once that LiveData gets an active
     * observer.
     */
    fun getButtonTxt(): LiveData<String?> {
        return liveData(coroutineDispatcher) {
            emit(getLocalizedMessage("download.go_to_home"))
        }
    }

    fun getGuestTitleTxt(): LiveData<String?> {
        return liveData(coroutineDispatcher) {
            emit(getLocalizedMessage("watchList.emptyMsg"))
        }
    }

    suspend fun getLocalizedMessage(key: String) = getLocalizedMessageUseCase.execute(key)
}
