/*
 * Backs a subscription settings screen: on creation it loads the account's entitlements once and
 * exposes them, with a cancelled flag, as one SubscriptionDetails state. Loading and error text go
 * out as LiveData, while API error codes and navigation requests go out as SharedFlows without
 * replay, so they reach only collectors already subscribed. Success writes two private StateFlows
 * that init zips into subscriptionDetails. Click handling and date formatting are called from the
 * view and do not touch that state.
 */
package tv.garrorel.app.presentation.setting.items

import android.annotation.SuppressLint
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import java.text.SimpleDateFormat
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.launch
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asSharedFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.zip
import tv.garrorel.app.domain.model.NetworkResult
import tv.garrorel.app.domain.usecase.GetEvergenEntitlementsUseCase
import tv.garrorel.app.domain.usecase.GetLocalizedMessageUseCase
import tv.garrorel.app.domain.usecase.IsShowRegionInformationUseCase
import tv.garrorel.app.network.model.EvergenGetEntitlementsResponse
import tv.garrorel.app.presentation.utils.new_relic.INewRelicUtil

class SubscriptionSettingViewModel(
    private val coroutineDispatcher: CoroutineDispatcher,
    private val getLocalizedMessageUseCase: GetLocalizedMessageUseCase,
    private val getEvergenEntitlementsUseCase: GetEvergenEntitlementsUseCase,
    private val iNewRelic: INewRelicUtil,
    private val isShowRegionInformationUseCase: IsShowRegionInformationUseCase,
) : ViewModel() {

        /**
         * Stays null until the first success, and stays null after a success whose data or
         * accountServiceMessage is null.
         */
        private val subscribeList = MutableStateFlow<List<EvergenGetEntitlementsResponse.GetEntitlementsResponseMessage.AccountServiceMessage?>?>(null)
        /**
         * After any success this becomes true or false, never null: an empty or missing list gives
         * false, and the "Final Bill" match is case-sensitive.
         */
        private val isSubscriptionCancelled = MutableStateFlow<Boolean?>(null)

        private val _subscriptionDetails = MutableStateFlow(SubscriptionDetails())
        val subscriptionDetails: StateFlow<SubscriptionDetails> = _subscriptionDetails.asStateFlow()

        private val _error = MutableLiveData<String?>(null)
        val error: LiveData<String?>
            get() = _error

        /**
         * With no replay, a code emitted while nobody collects would be lost.
         */
        private val _apiErrorCode = MutableSharedFlow<String>()
        val apiErrorCode = _apiErrorCode.asSharedFlow()

        private val _loading = MutableLiveData(false)
        val loading: LiveData<Boolean>
            get() = _loading

        /**
         * Navigation and dialog flows are one-shot events with no replay, so the fragment must be
         * collecting when a click emits.
         */
        private val _navigateToSubscribeFragment = MutableSharedFlow<Boolean>()
        val navigateToSubscribeFragment: SharedFlow<Boolean>
            get() = _navigateToSubscribeFragment

        private val _navigateToUpdateFragment = MutableSharedFlow<Boolean>()
        val navigateToUpdateFragment: SharedFlow<Boolean>
            get() = _navigateToUpdateFragment

        private val _showLocaleInfoDialog = MutableSharedFlow<Boolean>()
        val showLocaleInfoDialog: SharedFlow<Boolean>
            get() = _showLocaleInfoDialog

        init {
            viewModelScope.launch {
                getEvergenEntitlementsUseCase.execute().collect { response ->
                    when (response) {
                        is NetworkResult.Success -> {
                            // postValue is not used here because StateFlow values can be set from
                            // any thread directly.
                            subscribeList.value =
                                response.data?.accountServiceMessage
                            // A first entitlement with status "Final Bill" marks the subscription as cancelled
                            isSubscriptionCancelled.value =
                                response.data?.accountServiceMessage?.takeIf { it.isNotEmpty() }?.let {
                                    it.first()?.status.equals("Final Bill", false)
                                } == true
                            _loading.postValue(false)
                        }

                        is NetworkResult.Error -> {
                            _loading.postValue(false)
                            _error.postValue(response.exception)
                            iNewRelic.error(response.exception)
                        }

                        is NetworkResult.ErrorAPI -> {
                            _loading.postValue(false)
                            // The answer can come while the view model is still being built,
                            // before the fragment collects, so the code waits for its collector.
                            _apiErrorCode.subscriptionCount.first { it > 0 }
                            // A null code is sent as an empty string, so collectors always get a
                            // String.
                            _apiErrorCode.emit(response.code.orEmpty())
                        }

                        is NetworkResult.LoadingState -> {
                            _loading.postValue(true)
                        }
                    }
                }
            }

            // zip pairs the n-th value of each flow, and a StateFlow emits only when its value
            // changes. The initial nulls form the first pair, and later the details update only
            // once both flows have produced a new value.
            subscribeList.zip(isSubscriptionCancelled) { list, cancelled ->
                _subscriptionDetails.value = subscriptionDetails.value.copy(
                    subscribeList = list,
                    isSubscriptionCancelled = cancelled,
                )
            }.launchIn(viewModelScope)
        }

        fun resetError() {
            // Clearing the text keeps an observer that re-attaches from showing the same error
            // again.
            _error.postValue(null)
        }

        // Opens the update screen, otherwise the region info dialog or the subscribe screen depending on the region setting
        fun onSubscribeClick(showUpdateBtn: Boolean = false) {
            viewModelScope.launch {
                when {
                    showUpdateBtn -> _navigateToUpdateFragment.emit(true)
                    else -> {
                        // collectLatest keeps this coroutine collecting for as long as the use
                        // case flow runs, and each value emitted sends another dialog or
                        // navigation event.
                        isShowRegionInformationUseCase.execute().collectLatest { value ->
                            when (value) {
                                true -> _showLocaleInfoDialog.emit(true)
                                else -> _navigateToSubscribeFragment.emit(true)
                            }
                        }
                    }
                }
            }
        }

        suspend fun getLocalizedText(key: String): String = getLocalizedMessageUseCase.execute(key)


        @SuppressLint("SimpleDateFormat")
        fun getFormatedDate(validityEndDate: String?): String {
            return validityEndDate?.let {
                val sourceFormat = SimpleDateFormat("MM/dd/yyyy HH:mm:ss")
                val result = sourceFormat.parse(it)
                // The input must match "MM/dd/yyyy HH:mm:ss", or parse throws ParseException. Both
                // formats use the default locale and time zone, so a day field of 07 prints as "7"
                // followed by the abbreviated month name and the year.
                SimpleDateFormat("d MMM yyyy").format(result!!)
            } ?: ""
        }

        /**
         * Both fields hold null until the first success has passed through the zip in init.
         */
        data class SubscriptionDetails(
            val subscribeList: List<EvergenGetEntitlementsResponse.GetEntitlementsResponseMessage.AccountServiceMessage?>? = null,
            val isSubscriptionCancelled: Boolean? = null,
        )
    }
