/*
 * Loads the user's league preferences, adds an image URL to each entry and publishes the result
 * through leagueList for observers. Call getLeaguePreference to start a load; each call launches a
 * new collection in viewModelScope. Loading states are ignored, both error kinds publish null, and
 * a success publishes the model with its URLs filled in.
 */
package tv.garrorel.app.presentation.setting.items

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope

import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.launch

import tv.garrorel.app.domain.model.NetworkResult
import tv.garrorel.app.domain.usecase.GetSavedSystemConfigurationParamUseCase
import tv.garrorel.app.domain.usecase.GetUserPreferenceUseCase
import tv.garrorel.app.network.model.UserSettingsModel

class UserPreferenceViewModel(
    private val coroutineDispatcher: CoroutineDispatcher,
    private val getUserPreferenceUseCase: GetUserPreferenceUseCase,
    private val getSavedSystemConfigurationParamUseCase: GetSavedSystemConfigurationParamUseCase
) : ViewModel() {

    private val _leagueList = MutableLiveData<UserSettingsModel?>()
    val leagueList: LiveData<UserSettingsModel?> = _leagueList

    /**
     * The base comes from the saved imageResizeURL setting. For a base B and id "ab12", the result
     * is "B/image/AB12/0-1x1.jpg?width=256".
     */
    private suspend fun getTabBackgroundUrl(id: String): String {
        return "${
            getSavedSystemConfigurationParamUseCase.execute(
                "imageResizeURL"
            )
        }/image/${id.uppercase()}/0-1x1.jpg?width=256"
    }

    /**
     * Entries are changed in place and the same object is returned. A null model, or null or empty
     * inner data, comes back untouched. The configuration lookup runs once for each entry.
     */
    private suspend fun addUrlToUserSettings(userSettingsModel: UserSettingsModel?): UserSettingsModel? {
        if (userSettingsModel?.data?.data.isNullOrEmpty())
            return userSettingsModel
        for (userSetting in userSettingsModel?.data?.data ?: return userSettingsModel) {
            userSetting.url = getTabBackgroundUrl(userSetting.id)
        }
        return userSettingsModel
    }

    fun getLeaguePreference() {
        viewModelScope.launch {
            // fetchFromServer is always true here. Collection runs until the flow ends or the
            // ViewModel is cleared, and postValue lets results be published from any thread.
            getUserPreferenceUseCase.execute(fetchFromServer = true).collect {
                when (it) {
                    is NetworkResult.LoadingState -> {}
                    is NetworkResult.Error -> {
                        _leagueList.postValue(null)
                    }
                    is NetworkResult.ErrorAPI -> {
                        _leagueList.postValue(null)
                    }
                    is NetworkResult.Success -> {
                        _leagueList.postValue(addUrlToUserSettings(it.data))
                    }
                }
            }
        }
    }
}
