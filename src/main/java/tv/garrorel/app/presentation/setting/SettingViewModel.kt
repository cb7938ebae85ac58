/*
 * Holds the state behind a settings screen: the chosen and the edited profile contact, the account
 * profile, entitlements, the auto-play preference and the logout flow. Most state is read-only
 * LiveData backed by private MutableLiveData that is set through postValue, so the setters can run
 * on any thread. One-shot clicks use SingleLiveEvent, and logout uses a SharedFlow. Logout begins
 * in onLogoutButtonClick, which flags logoutFromApp and then runs the logout use case in
 * viewModelScope. Each NetworkResult it returns is routed to logOut, errorLogoutDialog, error or
 * logoutInvalidSession.
 */
package tv.garrorel.app.presentation.setting

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.launch
import tv.garrorel.app.data.local.ISystemPreferences
import tv.garrorel.app.domain.model.NetworkResult
import tv.garrorel.app.domain.usecase.GetEvergenEntitlementsUseCase
import tv.garrorel.app.domain.usecase.GetLocalizedMessageUseCase
import tv.garrorel.app.domain.usecase.LogOutUseCase
import tv.garrorel.app.network.model.EvergenAccountProfileResponse
import tv.garrorel.app.network.model.EvergenGetContactResponse
import tv.garrorel.app.network.model.EvergenGetEntitlementsResponse
import tv.garrorel.app.presentation.utils.SingleLiveEvent
import tv.garrorel.app.presentation.utils.clevertap.IClevertap
import tv.garrorel.app.presentation.utils.new_relic.INewRelicUtil

/**
 * The injected use cases supply the network and localization work, and the preference store holds
 * the auto-play flag. The analytics and monitoring helpers are only called during logout.
 */
class SettingViewModel constructor(
    private val coroutineDispatcher: CoroutineDispatcher,
    private val getLocalizedMessageUseCase: GetLocalizedMessageUseCase,
    private val logOutUseCase: LogOutUseCase,
    private val iSystemPreferences: ISystemPreferences,
    private val iNewRelic: INewRelicUtil,
    private val clevertap: IClevertap,
    private val entitlementsUseCase: GetEvergenEntitlementsUseCase
) : ViewModel() {
    private val _selectedProfile =
        MutableLiveData<EvergenGetContactResponse.GetContactResponseMessage.ContactMessage?>(null)
    private val _accountProfile =
        MutableLiveData<EvergenAccountProfileResponse.GetAccountProfileResponseMessage>()
    private var _entitlements =
        MutableLiveData<EvergenGetEntitlementsResponse.GetEntitlementsResponseMessage>()
    val selectedProfile: LiveData<EvergenGetContactResponse.GetContactResponseMessage.ContactMessage?>
        get() = _selectedProfile
    val accountProfile:LiveData<EvergenAccountProfileResponse.GetAccountProfileResponseMessage>
        get() = _accountProfile

    /**
     * Typed as MutableLiveData rather than LiveData, so any caller holding it can post values too.
     */
    val entitlements: MutableLiveData<EvergenGetEntitlementsResponse.GetEntitlementsResponseMessage>
        get() = _entitlements

    fun selectProfile(profile: EvergenGetContactResponse.GetContactResponseMessage.ContactMessage?) {
        _selectedProfile.postValue(profile)
    }

    /**
     * Each call launches a new collection of the use case flow. Errors and loading states are
     * ignored, so entitlements keeps its last successful value, or stays unset if no call has
     * succeeded yet.
     */
    fun getEntitlements() {
        viewModelScope.launch {
            entitlementsUseCase.execute().collect { result ->
                when (result) {
                    is NetworkResult.ErrorAPI -> {

                    }
                    is NetworkResult.Error -> {

                    }
                    is NetworkResult.LoadingState -> {
                    }
                    is NetworkResult.Success -> {
                        _entitlements.postValue(result.data)
                    }
                }
            }
        }
    }

    fun accountProfileInfo(accountprofile: EvergenAccountProfileResponse.GetAccountProfileResponseMessage?){
        _accountProfile.postValue(accountprofile)
    }

    /**
     * Suspends, so callers need a coroutine, for example viewModelScope or a lifecycle scope.
     */
    suspend fun getLocalizedText(key: String?): String {
        return getLocalizedMessageUseCase.execute(key)
    }

    private val _error = MutableLiveData<String?>(null)
    val error: LiveData<String?>
        get() = _error

    fun setError(errorMesssage: String?) {
        _error.postValue(errorMesssage)
    }

    private val _apiErrorCode = MutableSharedFlow<String>()
    val apiErrorCode: SharedFlow<String>
        get() = _apiErrorCode

    /**
     * A MutableSharedFlow with the default settings has no replay. A logout result emitted while
     * nobody is collecting is lost, and a collector that subscribes later does not receive it.
     */
    private val _logOut = MutableSharedFlow<Boolean>()
    val logOut: SharedFlow<Boolean>
        get() = _logOut

    fun autoPlayEnabled(): Boolean {
        // Reads the same "auto_play" key that saveAutoPlayStatus writes. Both strings must stay
        // identical.
        return iSystemPreferences.getBoolean("auto_play")
    }

    fun saveAutoPlayStatus(status: Boolean) {
        iSystemPreferences.putData(
            "auto_play", status
        )
    }

    /**
     * Collects the logout flow inside viewModelScope. Collection stops if the ViewModel is cleared
     * before the flow completes.
     */
    fun onLogoutClick() {
        viewModelScope.launch {
            logOutUseCase.execute().collect { result ->
                when (result) {
                    is NetworkResult.Success -> {
                        // emit suspends until every current collector has accepted the value. The
                        // dialog dismissal and the analytics logout therefore run only after that.
                        _logOut.emit(result.data)
                        _dismissLogoutDialog.postValue(true)
                        clevertap.onLogout()
                    }

                    is NetworkResult.Error -> {
                        // A plain Error both shows the message through error and dismisses the
                        // dialog. The exception is also reported to monitoring.
                        _error.postValue(result.exception)
                        _dismissLogoutDialog.postValue(true)
                        iNewRelic.error(result.exception)
                    }

                    is NetworkResult.ErrorAPI -> {
                        // An API error only posts the message. It does not touch the logout dialog
                        // state.
                        _invalidsessionError.postValue(result.message)
                    }

                    is NetworkResult.LoadingState -> {
                        //no op
                    }
                }
            }
        }
    }

    private val _selectedProfileForEdit =
        MutableLiveData<EvergenGetContactResponse.GetContactResponseMessage.ContactMessage?>(null)
    val selectedProfileForEdit: LiveData<EvergenGetContactResponse.GetContactResponseMessage.ContactMessage?>
        get() = _selectedProfileForEdit

    fun setProfileForEdit(contactProfile: EvergenGetContactResponse.GetContactResponseMessage.ContactMessage?) {
        _selectedProfileForEdit.postValue(contactProfile)
    }

    private val _manageProfileAction = MutableLiveData<Boolean?>(null)
    val manageProfileAction: LiveData<Boolean?>
        get() = _manageProfileAction

    private val _addProfileAction = MutableLiveData<Boolean?>(null)
    val addProfileAction: LiveData<Boolean?>
        get() = _addProfileAction

    /**
     * Stores the flag as given. A later observer still sees the last posted value.
     */
    fun onManageProfile(manageProfileAction: Boolean) {
        _manageProfileAction.postValue(manageProfileAction)
    }

    fun addProfile(addProfileAction: Boolean) {
        _addProfileAction.postValue(addProfileAction)
    }

    /**
     * Each click posts true, so the event carries no data beyond the fact that it fired.
     */
    val parentControlAction = SingleLiveEvent<Boolean?>()
    val termsAndConditionAction = SingleLiveEvent<Boolean?>()

    fun onParentControlAction() {
        parentControlAction.postValue(true)
    }

    fun onTermsAndConditionAction() {
        termsAndConditionAction.postValue(true)
    }

    /**
     * This file only ever posts true to this field, from showLogoutDialog.
     */
    private val _showLogoutDialog = MutableLiveData(false)
    private val _dismissLogoutDialog = MutableLiveData(false)
    private val _logoutFromApp = MutableLiveData(false)
    /**
     * logoutFromApp is set before the network call finishes. The monitoring logout also runs right
     * after the coroutine is launched, not after the logout succeeds.
     */
    fun onLogoutButtonClick() {
        _logoutFromApp.postValue(true)
        onLogoutClick()
        iNewRelic.logout()
    }

    val showLogoutDialog: LiveData<Boolean>
        get() = _showLogoutDialog

    fun showLogoutDialog() = _showLogoutDialog.postValue(true)

    /**
     * Reflects _dismissLogoutDialog, which becomes true after either a successful logout or an
     * Error result.
     */
    val errorLogoutDialog: LiveData<Boolean>
        get() = _dismissLogoutDialog

    val logoutFromApp: LiveData<Boolean>
        get() = _logoutFromApp

    private val _invalidsessionError = MutableLiveData<String?>(null)
    /**
     * Filled only by the ErrorAPI branch of onLogoutClick, with the message from that result.
     */
    val logoutInvalidSession: MutableLiveData<String?>
        get() = _invalidsessionError
}
