/*
 * Backs a profile picker screen by exposing localized labels, the profile list and selection
 * signals as LiveData. The screen passes raw entries to setProfiles, which drops nulls and may
 * append a synthetic "add" entry, then reports taps through onProfileClick. A tap on the "add"
 * entry raises goToAddProfile. Any other tap stores the entry's id and languages, refreshes
 * localized messages, and then publishes the entry through profile.
 */
package tv.garrorel.app.presentation.profile_select

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.liveData
import androidx.lifecycle.viewModelScope

import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.launch

import tv.garrorel.app.domain.usecase.GetLocalizedMessageUseCase
import tv.garrorel.app.domain.usecase.GetSelectedProfileIdUseCase
import tv.garrorel.app.domain.usecase.SetContentLanguageUseCase
import tv.garrorel.app.domain.usecase.SetSelectedProfileIdUseCase
import tv.garrorel.app.domain.usecase.SetViewingLanguageUseCase
import tv.garrorel.app.domain.usecase.UpdateLocalizedMessageUseCase
import tv.garrorel.app.network.model.EvergenGetContactResponse.GetContactResponseMessage

class ProfileSelectViewModel(
    private val coroutineDispatcher: CoroutineDispatcher,
    private val getLocalizedMessageUseCase: GetLocalizedMessageUseCase,
    private val setContentLanguageUseCase: SetContentLanguageUseCase,
    private val setViewingLanguageUseCase: SetViewingLanguageUseCase,
    private val setSelectedProfileIdUseCase: SetSelectedProfileIdUseCase,
    private val getSelectedProfileIdUseCase: GetSelectedProfileIdUseCase,
    val updateLocalizedMessageUseCase: UpdateLocalizedMessageUseCase
) : ViewModel() {
    /**
     * The getter builds a fresh liveData block on every read, so each access runs the lookup
     * again; observe the value returned by one read rather than reading the property repeatedly.
     */
    val manageBtnTxt
        get() = liveData {
            emit(getLocalizedMessageUseCase.execute("manageProfile"))
        }

    val chooseProfileTxt
        get() = liveData {
            emit(getLocalizedMessageUseCase.execute("choose.a.profile"))
        }

    private val _error = MutableLiveData<String>(null)
    val error: LiveData<String>
        get() = _error

    fun resetError() {
        // postValue delivers the null on the main thread later, so observers see the clear
        // asynchronously; it may be called from any thread.
        _error.postValue(null)
    }

    suspend fun getSelectedProfile() = getSelectedProfileIdUseCase.execute()

    private val _goToAddProfile = MutableLiveData<Boolean>(null)
    val goToAddProfile: LiveData<Boolean>
        get() = _goToAddProfile

    fun onProfileClick(profile: GetContactResponseMessage.ContactMessage) {
        // Runs on the injected dispatcher, not on the main thread that setProfiles uses.
        viewModelScope.launch(coroutineDispatcher) {
            // Matches the contactType that setProfiles gives its synthetic entry.
            if (profile.contactType == "add") {
                _goToAddProfile.postValue(true)
            } else {
                // Each null field is skipped, so the previously stored id or language stays in
                // place.
                profile.contactID?.let {
                    setSelectedProfileIdUseCase.execute(it)
                }
                profile.contentLanguage?.let {
                    setContentLanguageUseCase.execute(it)
                }
                profile.language?.let {
                    setViewingLanguageUseCase.execute(it)
                }
                // collect suspends until the flow completes and posts the same profile once per
                // emitted value, always after the id and languages above have been stored.
                updateLocalizedMessageUseCase.execute().collect {
                    _profile.postValue(profile)
                }
            }

        }
    }

    private val _profiles =
        MutableLiveData<List<GetContactResponseMessage.ContactMessage>>()
    val profiles: LiveData<List<GetContactResponseMessage.ContactMessage>>
        get() = _profiles

    private val _profile = MutableLiveData<GetContactResponseMessage.ContactMessage>(null)
    val profile: LiveData<GetContactResponseMessage.ContactMessage>
        get() = _profile

    fun setProfiles(profiles: List<GetContactResponseMessage.ContactMessage?>) {
        viewModelScope.launch {
            val profilesArr = ArrayList<GetContactResponseMessage.ContactMessage>()
            // Nulls are removed before counting, so [a, null, b] counts as two profiles and gets
            // an "add" entry appended.
            profilesArr.addAll(profiles.filterNotNull())
            // Below five profiles, an "add profile" entry is appended to the list
            if (profilesArr.size < 5) {
                val addText = getLocalizedMessageUseCase.execute("profile.add_profile")
                profilesArr.add(
                    GetContactResponseMessage.ContactMessage(
                        contactType = "add",
                        fullName = addText
                    )
                )
            }
            _profiles.postValue(profilesArr)
        }
    }
}
