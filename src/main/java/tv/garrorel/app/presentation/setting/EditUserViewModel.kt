/*
 * Holds the state of a screen that either edits an existing contact profile or adds a new one. The
 * screen observes LiveData for the chosen profile, the first name, add mode, errors and a save
 * result, plus a SharedFlow of API error codes. The screen should call setAddProfileMode before
 * saving, because it both picks the save path and seeds a default profile when none is selected.
 * onSaveBtnClick then runs the add or update use case and maps each NetworkResult onto these
 * holders, sending analytics events along the way.
 */
package tv.garrorel.app.presentation.setting

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope

import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.launch

import tv.garrorel.app.domain.model.NetworkResult
import tv.garrorel.app.domain.usecase.AddUserProfileUseCase
import tv.garrorel.app.domain.usecase.GetLocalizedMessageUseCase
import tv.garrorel.app.domain.usecase.GetSelectedProfileIdUseCase
import tv.garrorel.app.domain.usecase.UpdateLocalizedMessageUseCase
import tv.garrorel.app.domain.usecase.UpdateUserProfileUseCase
import tv.garrorel.app.network.model.EvergenGetContactResponse
import tv.garrorel.app.presentation.utils.clevertap.IClevertap
import tv.garrorel.app.presentation.utils.new_relic.INewRelicUtil

class EditUserViewModel(
    private val coroutineDispatcher: CoroutineDispatcher,
    private val getLocalizedMessageUseCase: GetLocalizedMessageUseCase,
    private val getSelectedProfileIdUseCase: GetSelectedProfileIdUseCase,
    private val updateUserProfileUseCase: UpdateUserProfileUseCase,
    private val addUserProfileUseCase: AddUserProfileUseCase,
    private val updateLocalizedMessageUseCase: UpdateLocalizedMessageUseCase,
    private val iNewRelic: INewRelicUtil,
    private val clevertap: IClevertap
) : ViewModel() {

    /**
     * The profile being edited, or in add mode the template whose language fields are sent; saving
     * does nothing while this is null.
     */
    private val _selectedProfileForEdit =
        MutableLiveData<EvergenGetContactResponse.GetContactResponseMessage.ContactMessage?>(null)

    private val _error = MutableLiveData<String?>(null)

    /**
     * Save result: in add mode it carries the Success data, and in edit mode it is false when the
     * edited contact is the selected profile and true for any other contact.
     */
    private val _profileUpdated = MutableLiveData<Boolean?>(null)

    /**
     * No replay buffer is set, so a code emitted while nobody collects is dropped rather than
     * delivered later.
     */
    private val _apiErrorCode = MutableSharedFlow<String>()

    suspend fun getLocalizedText(key: String): String? {
        return getLocalizedMessageUseCase.execute(key)
    }

    fun getSelectedProfileForEdit(): LiveData<EvergenGetContactResponse.GetContactResponseMessage.ContactMessage?> {
        return _selectedProfileForEdit
    }

    /**
     * postValue makes this callable from any thread, but the new value is applied only later on
     * the main thread.
     */
    fun setProfileForEdit(contactProfile: EvergenGetContactResponse.GetContactResponseMessage.ContactMessage?) {
        _selectedProfileForEdit.postValue(contactProfile)
    }

    val error: LiveData<String?>
        get() = _error


    fun getProfileUpdated(): LiveData<Boolean?> {
        return _profileUpdated
    }


    val apiErrorCode: SharedFlow<String>
        get() = _apiErrorCode

    private val _firstName = MutableLiveData<String?>(null)


    /**
     * Hands out the mutable holder itself, so callers can write the name directly, while firstName
     * below is the read-only view.
     */
    fun get_firstName(): MutableLiveData<String?> {
        return _firstName
    }

    val firstName: LiveData<String?>
        get() = _firstName

    fun onSaveBtnClick(name: String) {
        viewModelScope.launch {
            // An empty name or a missing profile makes the whole click a no-op, with no error
            // posted.
            if (name.isNotEmpty() && getSelectedProfileForEdit().value != null
            ) {
                if (getAddProfileMode().value == true) {
                    // The let returns its input unchanged, so a null language reaches the elvis
                    // and abandons the save before any analytics or network call.
                    val languageCode: String =
                        getSelectedProfileForEdit().value?.language.let {
                            it

                        } ?: return@launch
                    val contentLanguage: String =
                        getSelectedProfileForEdit().value?.contentLanguage.let { it

                        } ?: return@launch
                    iNewRelic.createProfile()
                    clevertap.onCreateProfile(name)
                    addUserProfileUseCase.execute(
                        language = languageCode,
                        firstName = name,
                        contentLanguage = contentLanguage
                    ).collect {
                        when (it) {
                            is NetworkResult.Success -> {
                                // Posts whatever Boolean the add use case returns as the save
                                // result.
                                _profileUpdated.postValue(it.data)
                            }

                            is NetworkResult.Error -> {
                                _error.postValue(it.exception)
                                iNewRelic.error(it.exception)
                            }

                            is NetworkResult.ErrorAPI -> {
                                // A missing code is emitted as an empty string, so collectors
                                // still see that an API error happened.
                                _apiErrorCode.emit(it.code.orEmpty())
                            }

                            is NetworkResult.LoadingState -> {
                            }
                        }
                    }
                }
                else {
                    // Sends a copy of the selected profile with only firstName replaced, and the
                    // LiveData value is left untouched.
                    updateUserProfileUseCase.execute(
                        getSelectedProfileForEdit().value!!.copy(
                            firstName = name
                        )
                    )
                        .collectLatest {
                            when (it) {
                                is NetworkResult.Success -> {
                                    // Localized messages are refreshed only when the edited
                                    // contact is the currently selected profile, and the result is
                                    // posted after that refresh emits.
                                    if (getSelectedProfileForEdit().value?.contactID == getSelectedProfileIdUseCase.execute()) {
                                        // Runs on every emission, whatever its result type
                                        updateLocalizedMessageUseCase.execute().collectLatest {
                                            iNewRelic.updateProfile()
                                            clevertap.onEditProfile()
                                            clevertap.identifyUser()
                                            _profileUpdated.postValue(false)
                                        }

                                    } else {
                                        _profileUpdated.postValue(true)
                                    }


                                }

                                is NetworkResult.Error -> {
                                    _error.postValue(it.exception)
                                    iNewRelic.error(it.exception)
                                }

                                is NetworkResult.ErrorAPI -> {
                                    _apiErrorCode.emit(it.code.orEmpty())
                                }

                                is NetworkResult.LoadingState -> {
                                }
                            }
                        }

                }


            }
        }
    }

    fun setFirstName(name: String) {
        // setValue, so this must run on the main thread.
        _firstName.value = name
    }

    private val _addProfileMode = MutableLiveData<Boolean?>(null)

    fun getAddProfileMode(): LiveData<Boolean?> {
        return _addProfileMode
    }

    fun setAddProfileMode(addProfileMode: Boolean) {
        // Set synchronously so onSaveBtnClick sees the mode at once, while the default profile
        // below arrives through postValue and is applied later.
        _addProfileMode.value = addProfileMode
        if (_selectedProfileForEdit.value == null) {
            // Seeds add mode with fixed contentLanguage and language values so the null checks in
            // onSaveBtnClick pass when no profile was chosen.
            _selectedProfileForEdit.postValue(
                EvergenGetContactResponse.GetContactResponseMessage.ContactMessage(contentLanguage = "Telugu", language = "English")
            )
        }
    }
}
