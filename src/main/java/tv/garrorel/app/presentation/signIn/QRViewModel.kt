/*
 * Drives the device-activation screen: requestCode reads the device's Android ID, collects
 * activation results from a use case and turns each result into LiveData updates for the code,
 * errors, loading and success. After login, getEventOnSuccessLogin picks one dialog or navigation
 * signal from the entitlement list, a cancellation flag and the subscription name held in this
 * ViewModel. That name is captured by fetchSubscriptionName or set through setSubscriptionName; if
 * neither has run, the name is null and the dashboard signal is chosen. Localized text, viewing
 * language and the link-device URL are pass-throughs to use cases.
 */
package tv.garrorel.app.presentation.signIn

import android.content.Context
import android.provider.Settings
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.liveData
import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.launch
import tv.garrorel.app.data.local.ISystemPreferences
import tv.garrorel.app.domain.model.NetworkResult
import tv.garrorel.app.domain.usecase.GetDeviceActivationCodeUseCase
import tv.garrorel.app.domain.usecase.GetLocalizedMessageUseCase
import tv.garrorel.app.domain.usecase.GetSavedSystemConfigurationParamUseCase
import tv.garrorel.app.domain.usecase.GetUserSubscriptionUseCase
import tv.garrorel.app.domain.usecase.GetViewingLanguageUseCase
import tv.garrorel.app.domain.usecase.IsShowRegionInformationUseCase
import tv.garrorel.app.domain.usecase.SetUserSubscriptionUseCase
import tv.garrorel.app.network.model.EvergenGetEntitlementsResponse
import tv.garrorel.app.presentation.utils.clevertap.IClevertap
import tv.garrorel.app.presentation.utils.new_relic.INewRelicUtil

/**
 * ViewModel for handling to do the Device Activation flow.
 *
 * This ViewModel interacts with the domain layer to fetch the Device Activation & update the UI.
 */
class QRViewModel(
    private val coroutineDispatcher: CoroutineDispatcher,
    private val getLocalizedMessageUseCase: GetLocalizedMessageUseCase,
    private val getDeviceActivationCodeUseCase: GetDeviceActivationCodeUseCase,
    private val getSavedSystemConfigurationParamUseCase: GetSavedSystemConfigurationParamUseCase,
    private val getUserSubscriptionUseCase: GetUserSubscriptionUseCase,
    private val setUserSubscriptionUseCase: SetUserSubscriptionUseCase,
    private val getViewingLanguageUseCase: GetViewingLanguageUseCase,
    private val iNewRelic: INewRelicUtil,
    private val clevertap: IClevertap,
    private val iSystemPreferences: ISystemPreferences,
    private val isShowRegionInformationUseCase: IsShowRegionInformationUseCase,
) : ViewModel() {
    /**
     * Holds the activation code; only a non-null code from a successful result is posted here.
     */
    private val _code = MutableLiveData<String>()
    val code: LiveData<String> get() = _code

    /**
     * Starts false and is only ever set to true, in the success branch of requestCode.
     */
    private val _activationSuccess = MutableLiveData(false)
    val activationSuccess: LiveData<Boolean> get() = _activationSuccess

    private val _error = MutableLiveData<String>()
    val error: LiveData<String> get() = _error

    private val _loading = MutableLiveData(false)
    val loading: LiveData<Boolean> get() = _loading

    /**
     * These one-shot flags are only ever posted as true and never reset here, so an observer that
     * subscribes later still receives the last true value.
     */
    private val _showAlreadySubscribedDialog = MutableLiveData<Boolean>()
    val showAlreadySubscribedDialog: LiveData<Boolean> get() = _showAlreadySubscribedDialog

    private val _goToSubscriptionScreen = MutableLiveData<Boolean>()
    val goToSubscriptionScreen: LiveData<Boolean> get() = _goToSubscriptionScreen

    private val _goToDashboardScreen = MutableLiveData<Boolean>()
    val goToDashboardScreen: LiveData<Boolean> get() = _goToDashboardScreen

    private val _showCancelledPopup = MutableLiveData<Boolean>()
    val showCancelledPopup: LiveData<Boolean> get() = _showCancelledPopup

    /**
     * With no replay buffer, an emit made while nothing is collecting is dropped, so the screen
     * must already be collecting when getEventOnSuccessLogin reaches the region branch.
     */
    private val _showLocaleInfoDialog = MutableSharedFlow<Boolean>()
    val showLocaleInfoDialog: SharedFlow<Boolean> get() = _showLocaleInfoDialog

    // A new LiveData is built on every access.
    val layoutPositionArguments: LiveData<String>
        get() =
            liveData(coroutineDispatcher) {
                // Runs on the injected dispatcher when the returned LiveData first becomes active,
                // emitting a single value.
                emit(getViewingLanguageUseCase.execute())
            }

    suspend fun getLocalizedText(key: String): String {
        return getLocalizedMessageUseCase.execute(key)
    }

    /**
     * Kept only in memory; getEventOnSuccessLogin reads it to decide whether any
     * subscription-related branch applies.
     */
    private var subscriptionName: String? = null

    /**
     * Function to fetch the Subscription name and clear the stored subscription values.
     */
    fun fetchSubscriptionName() {
        viewModelScope.launch {
            // The read on the next line happens between the two clears, so the name is captured
            // before setUserSubscriptionUseCase empties the stored value.
            iSystemPreferences.putData("USER_BU", "")
            subscriptionName = getUserSubscriptionUseCase.execute()
            setUserSubscriptionUseCase.execute("")
        }
    }

    /**
     * Function to request the Device Activation code.
     */
    fun requestCode(
        ip: String,
        applicationContext: Context,
    ) {
        viewModelScope.launch {
            // The Android ID identifies this device to the activation use case alongside the
            // caller's IP.
            val androidId = Settings.Secure.getString(applicationContext.contentResolver, Settings.Secure.ANDROID_ID)
            // Loading is raised here rather than on LoadingState, which is ignored below; every
            // other result type lowers it again.
            _loading.postValue(true)
            // Every emission of the flow is handled in turn, so a flow that reports progress can
            // update the screen several times before it completes.
            getDeviceActivationCodeUseCase.execute(ip, androidId!!).collect { codeData ->
                when (codeData) {
                    is NetworkResult.ErrorAPI -> {
                        // A null API message falls back to a fixed English text.
                        _error.value = codeData.message ?: "Something went wrong"
                        _loading.postValue(false)
                    }
                    is NetworkResult.Error -> {
                        _error.value = codeData.exception
                        _loading.postValue(false)
                        // Exception errors are also reported to the error-tracking helper; API
                        // errors are not.
                        iNewRelic.error(codeData.exception)
                    }
                    is NetworkResult.LoadingState -> {}
                    is NetworkResult.Success -> {
                        codeData.data?.let { successData ->
                            when {
                                successData.activationSuccess -> {
                                    _activationSuccess.value = successData.activationSuccess
                                    // The analytics helper is told to identify the user only once
                                    // activation has succeeded.
                                    clevertap.identifyUser()
                                }
                                successData.activationCode != null -> {
                                    successData.activationCode?.let {
                                        _code.postValue(it)
                                    }
                                }
                                successData.errorMessage != null -> {
                                    successData.errorMessage?.let {
                                        _error.value = it
                                    }
                                }
                            }
                        }
                        _loading.postValue(false)
                    }
                }
            }
        }
    }

    /**
     * Function to get the fetched Subscription name.
     */
    fun getSubscriptionName(): String? {
        return subscriptionName
    }

    /**
     * Function to set the Subscription name.
     */
    fun setSubscriptionName(subscriptionName: String?) {
        this.subscriptionName = subscriptionName
    }

    /**
     * Function to manage the user flow based on certain conditions from the response status.
     */
    fun getEventOnSuccessLogin(
        subscriptionList: List<EvergenGetEntitlementsResponse.GetEntitlementsResponseMessage.AccountServiceMessage>?,
        isSubscriptionCancelled: Boolean?,
    ) {
        viewModelScope.launch {
            // Every branch except the last requires a non-empty subscription name; with a null or
            // empty name the dashboard is chosen whatever the list or flag says.
            when {
                // Cancellation is checked first, so cancelled = true with a non-empty list and
                // name "Premium" shows the cancelled popup, not the already-subscribed dialog.
                isSubscriptionCancelled == true && !subscriptionName.isNullOrEmpty() -> _showCancelledPopup.postValue(true)
                subscriptionList != null && subscriptionList.isNotEmpty() && !subscriptionName
                    .isNullOrEmpty() -> _showAlreadySubscribedDialog.postValue(true)
                (subscriptionList == null || subscriptionList.isEmpty()) && !subscriptionName
                    .isNullOrEmpty() -> {
                    // collectLatest keeps this coroutine alive for as long as the region flow
                    // emits: each true value requests the locale dialog and each false value
                    // navigates to the subscription screen.
                    isShowRegionInformationUseCase.execute().collectLatest {
                        when {
                            it -> _showLocaleInfoDialog.emit(true)
                            else -> _goToSubscriptionScreen.postValue(true)
                        }
                    }
                }
                else -> _goToDashboardScreen.postValue(true)
            }
        }
    }

    /**
     * Function to get the Link device URL from the saved system configuration.
     */
    suspend fun getLinkDeviceURL(): String = getSavedSystemConfigurationParamUseCase.execute("linkDeviceURL")
}
