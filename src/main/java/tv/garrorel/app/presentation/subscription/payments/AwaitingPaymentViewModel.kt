package tv.garrorel.app.presentation.subscription.payments

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.liveData
import java.util.Locale
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.SharedFlow
import tv.garrorel.app.domain.model.NetworkResult
import tv.garrorel.app.domain.usecase.GetLocalizedMessageUseCase
import tv.garrorel.app.domain.usecase.GetUPIStatusUseCase
import tv.garrorel.app.presentation.utils.new_relic.INewRelicUtil

/**
 * Exposes a UPI transaction's polled outcome to observers through LiveData for success, failure,
 * loading and error messages, and through a SharedFlow for API error codes.
 */
class AwaitingPaymentViewModel(private val coroutineDispatcher: CoroutineDispatcher,
                               private val getLocalizedMessageUseCase: GetLocalizedMessageUseCase,
                               private val getUPIStatusUseCase: GetUPIStatusUseCase,
                               private val iNewRelic: INewRelicUtil
):ViewModel() {

    private val _error = MutableLiveData<String>()
    private val _loading = MutableLiveData(false)
    private val _successPayment = MutableLiveData<Boolean>()
    private val _failPayment = MutableLiveData<Boolean>()

    /**
     * Has no replay and no buffer, so emit suspends until current collectors receive the code, and
     * a code emitted with no collector is dropped.
     */
    private val _apiErrorCode = MutableSharedFlow<String?>()

    // Localized messages
    val awaitTitle: LiveData<String>
        get() = liveData {
            // The getter builds a new liveData block on each access, so every read of this
            // property runs the use case again.
            emit(getLocalizedMessageUseCase.execute("payment.pending"))
    }
    val awaitText: LiveData<String>
        get() = liveData {
            emit(getLocalizedMessageUseCase.execute("payment.pending_desc"))
    }

    val error: LiveData<String> get() = _error

    val loading: LiveData<Boolean> get() = _loading

    val successPayment: LiveData<Boolean> get() = _successPayment
    /**
     * Posting false lets observers tell a fresh result from a stale true left in the LiveData.
     */
    fun resetSuccessPayment(){
        _successPayment.postValue(false)
    }

    val failPayment: LiveData<Boolean> get() = _failPayment
    fun resetFailPayment(){
        _failPayment.postValue(false)
    }

    // Polls the transaction status every 2 seconds until it succeeds, fails or errors out
    suspend fun checkStatus(transactionID: String) {
        // Each pass of the loop keeps the value set by the last result its flow emitted.
        var repeat = true
        while (repeat) {
            // A null status or any value other than the two matched ones, such as "PENDING", sets
            // repeat to true, and the loop polls again.
            getUPIStatusUseCase.execute(transactionID).collect {
                when (it) {
                    is NetworkResult.Success -> {
                        // Uppercasing with Locale.ROOT lets "success" or "Failure" match the cases
                        // below on any device locale.
                        val status = it.data.getTransactionStatusV2ResponseMessage?.transactionStatus?.uppercase(
                            Locale.ROOT
                        )
                        when (status) {
                            "SUCCESS" -> {
                                repeat = false
                                _successPayment.postValue(true)
                            }
                            "FAILURE" -> {
                                repeat = false
                                _failPayment.postValue(true)
                            }
                            else -> {
                                repeat = true
                            }
                        }
                        _loading.postValue(false)
                    }
                    is NetworkResult.ErrorAPI -> {
                        repeat = false
                        _loading.postValue(false)
                        // Suspends here until collectors of apiErrorCode take the code, so polling
                        // stops only after that.
                        _apiErrorCode.emit(it.code)
                    }
                    is NetworkResult.Error -> {
                        repeat = false
                        _error.value = it.exception
                        _loading.postValue(false)
                        iNewRelic.error(it.exception)
                    }
                    is NetworkResult.LoadingState -> {
                        // Loading turns true whenever the use case emits LoadingState, and each
                        // terminal result sets it back to false.
                        _loading.postValue(true)
                    }
                }
            }
            // Runs after every pass, including the last, so a terminal result still waits 2000 ms
            // before checkStatus returns.
            delay(2000)
        }
    }
    val apiErrorCode: SharedFlow<String?> get() = _apiErrorCode
}
