/*
 * Requests a UPI payment link for a transaction and mobile number and exposes the request's
 * progress to a screen. sendLink collects the use case's flow and maps each NetworkResult onto the
 * loading, error and awaitPayment LiveData or onto the apiErrorCode stream. Observers read only
 * the public views, and after handling awaitPayment true they can clear it with resetAwaitPayment.
 */
package tv.garrorel.app.presentation.subscription.payments

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.launch
import tv.garrorel.app.domain.model.NetworkResult
import tv.garrorel.app.domain.usecase.GetLocalizedMessageUseCase
import tv.garrorel.app.domain.usecase.GetUPILinkUseCase
import tv.garrorel.app.presentation.utils.new_relic.INewRelicUtil

class UPIMobileViewModel(
    private val coroutineDispatcher: CoroutineDispatcher,
    private val getLocalizedMessageUseCase: GetLocalizedMessageUseCase,
    private val getUPILinkUseCase: GetUPILinkUseCase,
    private val iNewRelic: INewRelicUtil
) : ViewModel() {
    private val _awaitPayment = MutableLiveData<Boolean>()
    private val _error = MutableLiveData<String>()
    private val _loading = MutableLiveData(false)
    /**
     * It has no replay or buffer, so an emitted code reaches only collectors active at that moment
     * and is dropped when there are none.
     */
    private val _apiErrorCode = MutableSharedFlow<String?>()

    suspend fun getLocalizedText(key: String): String = getLocalizedMessageUseCase.execute(key)

    val awaitPayment: LiveData<Boolean>
        get() = _awaitPayment

    fun resetAwaitPayment() {
        _awaitPayment.postValue(false)
    }

    fun sendLink(transactionID: String, mobileNumber: String) {
        viewModelScope.launch {
            // The first four characters of the number are dropped before the call, so a
            // 14-character input sends its last 10, and fewer than four characters makes substring
            // throw.
            getUPILinkUseCase.execute(transactionID, mobileNumber.substring(4)).collect {
                when (it) {
                    is NetworkResult.ErrorAPI -> {
                        _loading.postValue(false)
                        // Because the flow has no buffer, emit suspends until current subscribers
                        // take the code, pausing collection of further results.
                        _apiErrorCode.emit(it.code)
                    }

                    is NetworkResult.Error -> {
                        _error.postValue(it.exception)
                        _loading.postValue(false)
                        iNewRelic.error(it.exception)
                    }

                    is NetworkResult.LoadingState -> {
                        _loading.postValue(true)
                    }

                    is NetworkResult.Success -> {
                        _awaitPayment.postValue(true)
                        _loading.postValue(false)
                    }
                }
            }
        }
    }

    val error: LiveData<String>
        get() = _error

    val loading: LiveData<Boolean>
        get() = _loading

    val apiErrorCode: SharedFlow<String?>
        get() = _apiErrorCode
}
