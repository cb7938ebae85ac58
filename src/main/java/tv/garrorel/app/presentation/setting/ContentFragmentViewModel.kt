/*
 * Backs a settings screen where the viewing and content languages are chosen and saved on the
 * selected profile. The screen first sets the profile with setSelectedProfile and then calls
 * updateUser. When the profile update succeeds, it chains into updateLocalizationMessage, and only
 * that method's success posts updateSuccess. Failures go to the error LiveData and New Relic,
 * while API error codes are emitted on apiErrorCode. setViewingLanguage and setContentLanguage
 * launch their use cases and report no result.
 */
package tv.garrorel.app.presentation.setting

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.asSharedFlow
import kotlinx.coroutines.launch
import tv.garrorel.app.domain.model.NetworkResult
import tv.garrorel.app.domain.usecase.GetSavedSystemConfigurationParamUseCase
import tv.garrorel.app.domain.usecase.GetStoreFrontUseCase
import tv.garrorel.app.domain.usecase.SetContentLanguageUseCase
import tv.garrorel.app.domain.usecase.SetViewingLanguageUseCase
import tv.garrorel.app.domain.usecase.UpdateLocalizedMessageUseCase
import tv.garrorel.app.domain.usecase.UpdateUserProfileUseCase
import tv.garrorel.app.network.model.EvergenGetContactResponse
import tv.garrorel.app.presentation.utils.clevertap.IClevertap
import tv.garrorel.app.presentation.utils.new_relic.INewRelicUtil

class ContentFragmentViewModel(
    private val getSavedSystemConfigurationParamUseCase: GetSavedSystemConfigurationParamUseCase,
    private val setViewingLanguageUseCase: SetViewingLanguageUseCase,
    private val setContentLanguageUseCase: SetContentLanguageUseCase,
    val updateLocalizedMessageUseCase: UpdateLocalizedMessageUseCase,
    private val updateUserProfileUseCase: UpdateUserProfileUseCase,
    private val iNewRelic: INewRelicUtil,
    private val clevertap: IClevertap,
    private val getStoreFrontUseCase: GetStoreFrontUseCase
) : ViewModel() {

    /**
     * A null value means no pending error; resetError puts it back to null once the screen has
     * shown a message.
     */
    private val _error: MutableLiveData<String?> = MutableLiveData(null)
    val error: LiveData<String?> get() = _error

    fun resetError() {
        _error.postValue(null)
    }

    suspend fun getContentLang(): String {
        return getSavedSystemConfigurationParamUseCase.getContentLang()
    }
    /**
     * With no replay or buffer, emit waits until every active collector takes the code, and a code
     * emitted while nothing collects is lost.
     */
    private val _apiErrorCode = MutableSharedFlow<String>()
    val apiErrorCode: SharedFlow<String> = _apiErrorCode.asSharedFlow()

    private val _updateSuccess = MutableLiveData(false)
    val updateSuccess: LiveData<Boolean> get() = _updateSuccess

    /**
     * Chooses the configuration key "teluguActorImage" when telugu is true and "tamilActorImage"
     * otherwise.
     */
    suspend fun getNameActorImage(telugu: Boolean): String {
        return if (telugu) getSavedSystemConfigurationParamUseCase.execute("teluguActorImage") else getSavedSystemConfigurationParamUseCase.execute(
            "tamilActorImage"
        )
    }

    fun sendOnLanguageUpdateEvent(isHomePage: Boolean) {
        clevertap.onLanguageUpdate(
            updatedFromHomePage = isHomePage
        )
    }

    fun setViewingLanguage(lang: String) {
        viewModelScope.launch {
            setViewingLanguageUseCase.execute(lang)
        }
    }

    fun setContentLanguage(language: String) {
        viewModelScope.launch {
            setContentLanguageUseCase.execute(language)
        }
    }

    /**
     * LoadingState is ignored. Success clears any earlier error before posting updateSuccess true.
     */
    fun updateLocalizationMessage() {
        viewModelScope.launch {
            updateLocalizedMessageUseCase.execute().collect { response ->
                when (response) {
                    is NetworkResult.Success -> {
                        _error.postValue(null)
                        _updateSuccess.postValue(true)

                    }
                    is NetworkResult.LoadingState -> {}
                    is NetworkResult.Error -> {
                        _error.postValue(response.exception)
                        iNewRelic.error(response.exception)
                    }
                    is NetworkResult.ErrorAPI -> {
                        // A null code is emitted as an empty string.
                        _apiErrorCode.emit(response.code.orEmpty())
                    }
                }
            }
        }
    }

    private val _selectedProfile: MutableLiveData<EvergenGetContactResponse.GetContactResponseMessage.ContactMessage?> =
        MutableLiveData(null)
    val selectedProfile: LiveData<EvergenGetContactResponse.GetContactResponseMessage.ContactMessage?>
        get() = _selectedProfile

    fun setSelectedProfile(selectedProfile: EvergenGetContactResponse.GetContactResponseMessage.ContactMessage?) {
        // postValue applies the value on a later main-thread pass, so updateUser only sees the new
        // profile after that pass has run.
        _selectedProfile.postValue(selectedProfile)
    }

    /**
     * The profile is saved only when a profile and both languages are present. Otherwise the
     * method just refreshes localized messages.
     */
    fun updateUser(contentlanguage: String?, language: String?) {
        if (_selectedProfile.value != null && contentlanguage != null && language != null) {
            viewModelScope.launch {
                // Nothing changed: report success without calling the profile update
                if (_selectedProfile.value?.contentLanguage == contentlanguage && _selectedProfile.value?.language == language) {
                    _updateSuccess.postValue(true)
                    return@launch
                }
                // The non-null assertion relies on the check above. copy keeps every other profile
                // field unchanged.
                updateUserProfileUseCase.execute(
                    _selectedProfile.value!!.copy(
                        contentLanguage = contentlanguage,
                        language = language
                    )
                ).collect { response ->
                    when (response) {
                        is NetworkResult.Success -> {
                            // updateSuccess is not posted here; it comes from
                            // updateLocalizationMessage when that call succeeds.
                            updateLocalizationMessage()
                        }
                        is NetworkResult.LoadingState -> {}
                        is NetworkResult.Error -> {
                            // On this path updateSuccess is posted as true together with the error
                            // message.
                            _updateSuccess.postValue(true)
                            _error.postValue(response.exception)
                            iNewRelic.error(response.exception)
                        }
                        is NetworkResult.ErrorAPI -> {
                            _apiErrorCode.emit(response.code.orEmpty())
                        }
                    }
                }
            }
        } else {
            // This also runs when no profile is selected or either language is null.
            updateLocalizationMessage()
        }
    }
}
