/*
 * Loads the signed-in account's profiles, entitlements and account profile through flow-based use
 * cases and publishes them to the UI as LiveData and SharedFlow.
 * refreshEvergenTokenAndGetCredential checks for a token and, if there is one, starts
 * getEvergenCredentials. That method loads the contacts, picks the stored or main profile and
 * waits on selectProfile. selectProfile stores the profile id, loads entitlements and then the
 * account profile, and applies the profile's languages. NetworkResult.Error goes to error and
 * NetworkResult.ErrorAPI goes to invalidSessionError.
 */
package tv.garrorel.app.presentation

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.collect
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import tv.garrorel.app.domain.model.NetworkResult
import tv.garrorel.app.domain.model.ResourceDomainModel
import tv.garrorel.app.domain.usecase.GetEvergenAccountProfileUseCase
import tv.garrorel.app.domain.usecase.GetEvergenContactUseCase
import tv.garrorel.app.domain.usecase.GetEvergenEntitlementsUseCase
import tv.garrorel.app.domain.usecase.GetLocalizedMessageUseCase
import tv.garrorel.app.domain.usecase.GetSelectedProfileIdUseCase
import tv.garrorel.app.domain.usecase.HasEvergenAccessTokenUseCase
import tv.garrorel.app.domain.usecase.RefreshEvergenTokenUseCase
import tv.garrorel.app.domain.usecase.ResetEvergenAccountProfile
import tv.garrorel.app.domain.usecase.SetContentLanguageUseCase
import tv.garrorel.app.domain.usecase.SetSelectedProfileIdUseCase
import tv.garrorel.app.domain.usecase.SetViewingLanguageUseCase
import tv.garrorel.app.domain.usecase.UpdateLocalizedMessageUseCase
import tv.garrorel.app.network.model.EvergenAccountProfileResponse.GetAccountProfileResponseMessage
import tv.garrorel.app.network.model.EvergenGetContactResponse.GetContactResponseMessage.ContactMessage
import tv.garrorel.app.network.model.EvergenGetEntitlementsResponse.GetEntitlementsResponseMessage.AccountServiceMessage
import tv.garrorel.app.presentation.conviva.IConvivaUtil
import tv.garrorel.app.presentation.splash.SplashActivity
import tv.garrorel.app.presentation.utils.clevertap.IClevertap
import tv.garrorel.app.presentation.utils.new_relic.INewRelic
import tv.garrorel.app.presentation.utils.new_relic.INewRelicUtil

class UserManagementViewModel(
    private val coroutineDispatcher: CoroutineDispatcher,
    private val hasEvergenAccessTokenUseCase: HasEvergenAccessTokenUseCase,
    private val refreshEvergenTokenUseCase: RefreshEvergenTokenUseCase,
    private val getEvergenContactUseCase: GetEvergenContactUseCase,
    private val getEvergenEntitlementsUseCase: GetEvergenEntitlementsUseCase,
    private val getEvergenAccountProfileUseCase: GetEvergenAccountProfileUseCase,
    private val getSelectedProfileIdUseCase: GetSelectedProfileIdUseCase,
    private val getLocalizedMessageUseCase: GetLocalizedMessageUseCase,
    private val setContentLanguageUseCase: SetContentLanguageUseCase,
    private val setViewingLanguageUseCase: SetViewingLanguageUseCase,
    private val setSelectedProfileIdUseCase: SetSelectedProfileIdUseCase,
    private val updateLocalizedMessageUseCase: UpdateLocalizedMessageUseCase,
    private val iNewRelic: INewRelicUtil,
    private val newRelic: INewRelic,
    private val clevertap: IClevertap,
    private val resetEvergenAccountProfile: ResetEvergenAccountProfile,
    private val iConvivaUtil: IConvivaUtil
) : ViewModel() {

    /**
     * Backing store for lastCDPResourceDomainModel; the getter still returns the old value because
     * apply yields its receiver as it was before the block set the field to null.
     */
    private var _resourceDomainModel: ResourceDomainModel? = null

    // Reading returns the stored model once and clears it
    var lastCDPResourceDomainModel: ResourceDomainModel?
        get() = _resourceDomainModel.apply { _resourceDomainModel = null }
        set(value) {
            _resourceDomainModel = value
        }

    /**
     * Holds the exception text from any NetworkResult.Error in the contact, entitlement or
     * account-profile loads; resetError posts null to clear it.
     */
    private val _error = MutableLiveData<String?>(null)
    val error: LiveData<String?>
        get() = _error

    // Profiles
    private val _profiles = MutableLiveData<ArrayList<ContactMessage>>()
    val profiles: LiveData<ArrayList<ContactMessage>>
        get() = _profiles

    /**
     * Set to true only after a non-null contact list has been loaded and selectProfile's job has
     * finished.
     */
    private val _dataWereUpdated = MutableLiveData<Boolean>()
    val dataWereUpdated: LiveData<Boolean>
        get() = _dataWereUpdated

    /**
     * Posted at the start of selectProfile, before its coroutine stores the id or loads
     * entitlements.
     */
    private val _selectedProfile = MutableLiveData<ContactMessage?>(null)
    val selectedProfile: LiveData<ContactMessage?>
        get() = _selectedProfile

    private val _accountProfile = MutableLiveData<GetAccountProfileResponseMessage?>()
    val accountProfile: LiveData<GetAccountProfileResponseMessage?>
        get() = _accountProfile

    private val _apiErrorCode = MutableSharedFlow<String>()
    val apiErrorCode: SharedFlow<String>
        get() = _apiErrorCode

    suspend fun getLocalizedMessage(key: String) = getLocalizedMessageUseCase.execute(key)

    /**
     * Turns false when there is no token, or when the account profile's subscriptionStatus is
     * exactly false.
     */
    private val _hasSubscription = MutableLiveData(false)
    val hasSubscription: LiveData<Boolean>
        get() = _hasSubscription

    /**
     * Built with no replay and no buffer, so an emit with no collector is dropped, and an emit
     * with collectors suspends until each one receives it.
     */
    private val _tokenRefreshed = MutableSharedFlow<Boolean>()
    val tokenRefreshed: SharedFlow<Boolean>
        get() = _tokenRefreshed

    /**
     * Collects every value of the token flow on coroutineDispatcher and emits true on
     * tokenRefreshed after each one; in the shown code it only checks for a token and does not
     * call refreshEvergenTokenUseCase.
     */
    fun refreshEvergenTokenAndGetCredential() {

        viewModelScope.launch {
            withContext(coroutineDispatcher) {
                hasEvergenAccessTokenUseCase.execute().collect { hasToken ->
                    if (hasToken) {
                        // authorized
                        getEvergenCredentials()
                    } else {
                        // Not authorized
                        selectProfile(null)
                        _hasSubscription.postValue(false)
                    }

                    // getEvergenCredentials returns a Job that is not joined here, so this emit
                    // can happen before the contacts and entitlements have loaded.
                    _tokenRefreshed.emit(true)
                }
            }
        }

    }

    /**
     * Returns the launched Job so that getEvergenCredentials can join it; the NewRelic, CleverTap
     * and Conviva profile setters run on the calling thread without waiting for that job.
     */
    fun selectProfile(profile: ContactMessage?): Job {
        _selectedProfile.postValue(profile)
        val job = viewModelScope.launch {
            if (profile == null) {
                // An empty id means no selection; getEvergenCredentials reads an empty stored id
                // as a signal to fall back to the main profile.
                setSelectedProfileIdUseCase.execute("")
                _showMenuUpdateButton.postValue(false)
            } else {
                profile.contactID?.let {
                    setSelectedProfileIdUseCase.execute(it)
                }
                // evergenEntitlments collects its flows until they complete, so the language
                // update below runs only after the entitlement and account-profile loads end.
                evergenEntitlments()
            }
            // With a null profile this returns at once and leaves the language settings unchanged.
            updateLanguageSetting(profile)
        }
        iNewRelic.setProfile(profile)
        clevertap.setProfile(profile)
        iConvivaUtil.setProfile(profile)
        return job
    }

    private val _subscribeList = MutableLiveData<List<AccountServiceMessage>?>()
    val subscribeList: LiveData<List<AccountServiceMessage>?>
        get() = _subscribeList

    private val _showMenuUpdateButton = MutableLiveData(false)
    val showMenuUpdateButton: LiveData<Boolean>
        get() = _showMenuUpdateButton

    private val _isSubscriptionCancel = MutableLiveData(false)
    val isSubscriptionCancel: LiveData<Boolean>
        get() = _isSubscriptionCancel

    /**
     * The entitlement flow and the nested account-profile flow are both collected to completion
     * inside the caller's coroutine, so a single call can post several results if either flow
     * emits more than one value.
     */
    private suspend fun evergenEntitlments() {

        getEvergenEntitlementsUseCase.execute(true).collect {

            when (it) {
                is NetworkResult.Success -> {

                    val list = it.data?.accountServiceMessage
                    iNewRelic.setEntitlements(list)
                    _subscribeList.postValue(list)

                    // This runs in a separate coroutine that nobody joins; for example, any entry
                    // with upgradable set to true shows the update button, while a null or empty
                    // list hides it.
                    viewModelScope.launch {
                        if (list?.find { messageList -> messageList?.upgradable == true } != null) {
                            _showMenuUpdateButton.postValue(true)
                        } else {
                            _showMenuUpdateButton.postValue(false)
                        }
                    }
                    // The account profile is requested only after entitlements succeed, and it is
                    // collected inside the entitlements collector, so the next entitlement value
                    // waits until this flow completes.
                    getEvergenAccountProfileUseCase.execute()
                        .collect { state ->
                            when (state) {
                                is NetworkResult.Success -> {
                                    // A null data object or a null subscriptionStatus still counts
                                    // as subscribed, because only an explicit false yields false.
                                    _hasSubscription.postValue(state.data?.subscriptionStatus != false)
                                    iNewRelic.setUser(state.data)
                                    clevertap.setUser(state.data)
                                    iConvivaUtil.setUser(state.data)

                                    // Reads the enclosing entitlements result, not the account
                                    // profile, and checks only the first service; a status of
                                    // "Final Bill" marks the subscription as cancelled.
                                    val firstItem = it.data?.accountServiceMessage?.firstOrNull()
                                    val hasCancelled = firstItem?.status == "Final Bill"

                                    _accountProfile.postValue(state.data)
                                    _isSubscriptionCancel.postValue(hasCancelled ?: false)

                                    // The app-start timing is reported only when the app was
                                    // launched through the splash flow and a positive storefront
                                    // load time has been recorded.
                                    if (SplashActivity.isAppStart && newRelic.timeToLoadStorefront > 0) {
                                        newRelic.appStart()
                                    }
                                }

                                is NetworkResult.LoadingState -> {
                                }

                                is NetworkResult.Error -> {
                                    _error.postValue(state.exception)
                                    iNewRelic.error(state.exception)
                                }

                                is NetworkResult.ErrorAPI -> {
                                    _invalidSessionerror.postValue(state.message)
                                }
                            }
                        }
                }
                is NetworkResult.ErrorAPI -> {
                    _invalidSessionerror.postValue(it.message)
                }

                is NetworkResult.Error -> {

                    _error.postValue(it.exception)
                    iNewRelic.error(it.exception)
                }

                is NetworkResult.LoadingState -> {
                }

            }
        }
    }

    /**
     * Set to true when a credential load finishes with either null contacts or a selected profile;
     * resetCredentialsUpdatedLiveData sets it back to false.
     */
    private val _isCredentialsUpdated = MutableLiveData<Boolean>()

    val isCredentialsUpdated: LiveData<Boolean>
        get() = _isCredentialsUpdated

    fun resetCredentialsUpdatedLiveData() {
        _isCredentialsUpdated.postValue(false)
    }

    private val _invalidSessionerror = MutableLiveData<String?>(null)
    val invalidSessionError: LiveData<String?>
        get() = _invalidSessionerror

    /**
     * Runs on coroutineDispatcher, so every update is made with postValue.
     */
    fun getEvergenCredentials(): Job {

        return viewModelScope.launch(coroutineDispatcher) {

            getEvergenContactUseCase.execute().collect {
                when (it) {

                    is NetworkResult.Success -> {

                        val contacts = it.data.getContactResponseMessage?.contactMessage

                        // With no contact list, no profile is selected and dataWereUpdated is not
                        // posted, but waiting screens still receive isCredentialsUpdated.
                        if (contacts == null)
                            _isCredentialsUpdated.postValue(true)
                        else {
                            _profiles.postValue(contacts as ArrayList<ContactMessage>?)

                            val selectedFromPrefs = getSelectedProfileIdUseCase.execute()

                            // For example, a stored id "A" that matches a contact selects that
                            // contact; an id "Z" with no match, an empty id or no stored id falls
                            // back to the main contact; if there is no main contact, null clears
                            // the selection.
                            val selected = selectedFromPrefs?.let { selectedID ->
                                if (selectedID.isNotEmpty()) {
                                    contacts.find { it?.contactID == selectedID }
                                        ?: contacts.find { it?.main == true }
                                } else {
                                    contacts.find { it?.main == true }
                                }
                            } ?: contacts.find { it?.main == true }

                            // Joining here ensures that the two flags below are posted only after
                            // the entitlements, account profile and languages for the chosen
                            // profile have all finished loading.
                            selectProfile(selected).join()

                            _dataWereUpdated.postValue(true)

                            _isCredentialsUpdated.postValue(true)
                        }

                    }

                    is NetworkResult.LoadingState -> {}

                    is NetworkResult.Error -> {

                        _error.postValue(it.exception)
                        iNewRelic.error(it.exception)

                    }

                    is NetworkResult.ErrorAPI -> {

                        _invalidSessionerror.postValue(it.message)
                    }


                }
            }
        }

    }

    fun resetError() {
        _error.postValue(null)
    }

    private val _manageProfile = MutableLiveData(false)
    val manageProfile: LiveData<Boolean>
        get() = _manageProfile
    private val _addProfile = MutableLiveData(false)


    val addProfile: LiveData<Boolean>
        get() = _addProfile

    /**
     * A null argument is ignored; because setValue is used, this must be called on the main
     * thread.
     */
    fun addProfile(addProfile: Boolean?) {
        if (addProfile != null) {

            _addProfile.value = addProfile
        }
    }

    /**
     * A null argument is ignored; like addProfile, it writes with setValue and so needs the main
     * thread.
     */
    fun onManageProfile(manageProfile: Boolean?) {
        if (manageProfile != null) {

            _manageProfile.value = manageProfile
        }
    }


    /**
     * Stores the profile id again along with its content and viewing languages, and skips any of
     * them that are null; it then collects the localized-message update to completion, so
     * selectProfile's job ends only after the messages are refreshed.
     */
    private suspend fun updateLanguageSetting(selectedProfile: ContactMessage?) {
        selectedProfile ?: return
        selectedProfile?.contactID?.let {
            setSelectedProfileIdUseCase.execute(it)
        }
        selectedProfile?.contentLanguage?.let {
            setContentLanguageUseCase.execute(it)
        }
        selectedProfile?.language?.let {
            setViewingLanguageUseCase.execute(it)
        }
        updateLocalizedMessageUseCase.execute().collect()
    }

    /**
     * Resets only the use case's stored account profile; resetAccouintinfo is the method that
     * clears the LiveData copies.
     */
    fun resetAccountProfileInfo() {
        viewModelScope.launch {
            resetEvergenAccountProfile.execute()
        }
    }

    fun resetAccouintinfo() {
        _selectedProfile.postValue(null)
        _accountProfile.postValue(null)
    }

}
