/*
 * Holds the user-settings screen's contact profiles, a pending error message and the profile
 * chosen for editing, all exposed as read-only LiveData. Building the view model starts one
 * contact fetch. Its flow results are sorted by type: a success posts the contact list, a generic
 * error is posted and logged, and API errors and loading states are ignored. Screens observe the
 * getters, clear an error with resetError and mark a profile for editing with selectItem.
 */
package tv.garrorel.app.presentation.setting.items

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import tv.garrorel.app.domain.model.NetworkResult
import tv.garrorel.app.domain.usecase.GetEvergenContactUseCase
import tv.garrorel.app.domain.usecase.GetLocalizedMessageUseCase
import tv.garrorel.app.domain.usecase.GetSavedSystemConfigurationParamUseCase
import tv.garrorel.app.network.model.EvergenGetContactResponse.GetContactResponseMessage
import tv.garrorel.app.presentation.utils.new_relic.INewRelicUtil

class UserSettingViewModel(
    private val coroutineDispatcher: CoroutineDispatcher,
    private val getLocalizedMessageUseCase: GetLocalizedMessageUseCase,
    private val getSavedSystemConfigurationParamUseCase: GetSavedSystemConfigurationParamUseCase,
    private val getEvergenContactUseCase: GetEvergenContactUseCase,
    private val iNewRelic: INewRelicUtil
) : ViewModel() {
    /**
     * Null means no error is pending, and resetError puts it back to null after the screen has
     * shown it.
     */
    private val _error = MutableLiveData<String?>(null)
    private val _profiles =
        MutableLiveData<ArrayList<GetContactResponseMessage.ContactMessage>?>()

    /**
     * The fetch runs as soon as the view model is built, so observers of getProfiles can get data
     * without calling getEvergenProfiles themselves.
     */
    init {
        getEvergenProfiles()
    }

    suspend fun getLocalizedText(key : String) : String{
        return getLocalizedMessageUseCase.execute(key)
    }

    fun getError(): LiveData<String?> {
        return _error
    }

    fun getProfiles(): LiveData<ArrayList<GetContactResponseMessage.ContactMessage>?> {
        return _profiles
    }

    fun resetError(){
        _error.postValue(null)
    }

    fun getEvergenProfiles(){
        viewModelScope.launch {
            withContext(coroutineDispatcher){
                // Emissions are handled in order on the injected dispatcher, which is why every
                // update uses postValue rather than setting the value directly.
                getEvergenContactUseCase.execute().collect { it ->
                    when(it){
                        is NetworkResult.Success -> {
                            // When the response message or its contact list is null, nothing is
                            // posted and observers keep the previous profiles.
                            it.data.getContactResponseMessage?.contactMessage?.let { list ->
                                _profiles.postValue(list as ArrayList<GetContactResponseMessage.ContactMessage>)
                            }
                        }
                        is NetworkResult.ErrorAPI -> {
                            // API errors are not reported here
                        }
                        is NetworkResult.Error -> {
                            // The same exception value is shown to observers and sent to the New
                            // Relic logger.
                            _error.postValue(it.exception)
                            iNewRelic.error(it.exception)
                        }
                        is NetworkResult.LoadingState -> {}
                    }
                }
            }
        }
    }

    /**
     * Null means no profile is selected for editing.
     */
    private val _selectedProfileForEdit = MutableLiveData<GetContactResponseMessage.ContactMessage?>(null)

    fun getSelectedProfileForEdit(): LiveData<GetContactResponseMessage.ContactMessage?> {
        return _selectedProfileForEdit
    }

    fun selectItem(contactProfile: GetContactResponseMessage.ContactMessage?) {
        _selectedProfileForEdit.postValue(contactProfile)
    }
}
