/*
 * Drives a UPI payment screen. It requests a payment QR code for a SKU or quick code and posts the
 * result, the loading state or an error to LiveData. API error codes go out on a shared flow
 * instead. onSendPaymentClick forwards the stored code's transactionID for the mobile fragment,
 * while checkStatus polls that transaction until it ends, posting success or failure flags and
 * reporting to Clevertap. Both requestCode and checkStatus write the same loading, error and
 * API-error outputs, and each reset method clears a one-shot flag once the UI has handled it.
 */
package tv.garrorel.app.presentation.subscription.payments

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import java.util.Locale
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.launch
import tv.garrorel.app.domain.model.NetworkResult
import tv.garrorel.app.domain.usecase.GetLocalizedMessageUseCase
import tv.garrorel.app.domain.usecase.GetUPICodeUseCase
import tv.garrorel.app.domain.usecase.GetUPIStatusUseCase
import tv.garrorel.app.network.model.EvergenProductsResponse
import tv.garrorel.app.network.model.upi.UPICodeResponse
import tv.garrorel.app.presentation.utils.clevertap.IClevertap
import tv.garrorel.app.presentation.utils.new_relic.INewRelicUtil

class UPIViewModel(
    private val coroutineDispatcher: CoroutineDispatcher,
    private val getLocalizedMessageUseCase: GetLocalizedMessageUseCase,
    private val getUPICodeUseCase: GetUPICodeUseCase,
    private val getUPIStatusUseCase: GetUPIStatusUseCase,
    val iNewRelic: INewRelicUtil,
    val clevertap: IClevertap
) : ViewModel() {

    /**
     * Holds the last QR code message received; onSendPaymentClick reads its transactionID, so it
     * must be posted before that click does anything.
     */
    private val _code = MutableLiveData<UPICodeResponse.CreatePaymentQRCodeResponseMessage>()
    val code: LiveData<UPICodeResponse.CreatePaymentQRCodeResponseMessage>
        get() = _code

    private val _error = MutableLiveData<String>()
    val error: LiveData<String>
        get() = _error

    private val _loading = MutableLiveData<Boolean>(false)
    val loading: LiveData<Boolean>
        get() = _loading

    /**
     * Suspends until the use case returns the text for the key; no state in this model changes.
     */
    suspend fun getLocalizedText(key: String): String {
        return getLocalizedMessageUseCase.execute(key)
    }

    fun requestCode(skuORQuickCode: String) {
        // Collection runs in viewModelScope, so it is cancelled when the ViewModel is cleared, and
        // each call starts another independent collection.
        viewModelScope.launch() {

            getUPICodeUseCase.execute(skuORQuickCode)
                .collect { result ->
                    when (result) {
                        is NetworkResult.Success -> {
                            // postValue delivers on the main thread, so this works from whatever
                            // dispatcher the flow emits on. Several posts made before the main
                            // thread runs can collapse into the last one.
                            _code.postValue(result.data.createPaymentQRCodeResponseMessage)
                            _loading.postValue(false)
                        }
                        is NetworkResult.ErrorAPI -> {
                            _loading.postValue(false)
                            // _apiErrorCode has no replay or buffer, so emit suspends until
                            // current subscribers take the code, and the code is dropped if nobody
                            // is collecting.
                            _apiErrorCode.emit(result.code)
                        }
                        is NetworkResult.Error -> {
                            _error.postValue(result.exception)
                            _loading.postValue(false)
                            iNewRelic.error(result.exception)
                        }
                        is NetworkResult.LoadingState -> {
                            // Only LoadingState sets loading true; every other branch clears it.
                            _loading.postValue(true)
                        }
                    }
                }
        }
    }

    private val _successPayment = MutableLiveData<Boolean>()
    val successPayment: LiveData<Boolean>
        get() = _successPayment

    fun resetSuccessPayment() {
        // Posting false means an observer that attaches later sees false rather than re-handling
        // an old success.
        _successPayment.postValue(false)
    }

    private val _failPayment = MutableLiveData<Boolean>()
    val failPayment: LiveData<Boolean>
        get() = _failPayment

    fun resetFailPayment() {
        _failPayment.postValue(false)
    }

    // Polls the transaction status every two seconds until it succeeds, fails or errors
    suspend fun checkStatus(transactionID: String,
                            product: EvergenProductsResponse.GetProductsResponseMessage.ProductsResponseMessage?) {
        // Polling continues while this stays true. A SUCCESS or FAILURE status, an ErrorAPI or a
        // NetworkResult.Error clears it.
        var repeatFlag = true
        // Each pass collects the status flow to completion and then waits 2000 ms before the flag
        // is checked. A SUCCESS on the first poll therefore returns after about two seconds.
        // Because delay is cancellable, cancelling the caller's coroutine ends polling.
        while (repeatFlag) {
            getUPIStatusUseCase.execute(transactionID)
                .collect { result ->
                    when (result) {
                        is NetworkResult.Success -> {
                            // Upper-casing with Locale.ROOT makes "success" match. A missing
                            // message or status gives null, which falls into the else branch and
                            // keeps polling.
                            val status =
                                result.data.getTransactionStatusV2ResponseMessage?.transactionStatus?.uppercase(
                                    Locale.ROOT
                                )
                            if (status == "SUCCESS") {
                                repeatFlag = false
                                _successPayment.postValue(true)
                                // With a null product, the payment flag is still posted but no
                                // analytics event is sent.
                                product?.run {
                                    // The success event passes null where the failure event below
                                    // passes "Failure". The renewable and retailPrice values each
                                    // fill more than one argument.
                                    clevertap.onSubscription(
                                        true,
                                        this.productName,
                                        "UPI",
                                        this.displayOrder,
                                        this.productID,
                                        "",
                                        this.renewable,
                                        this.currencyCode,
                                        this.renewable,
                                        null,
                                        this.retailPrice,
                                        true,
                                        this.retailPrice,
                                        this.retailPrice,
                                        transactionID,
                                        this.upgradablePlans.isNullOrEmpty().not()
                                    )
                                }
                            } else if (status == "FAILURE") {
                                repeatFlag = false
                                _failPayment.postValue(true)
                                product?.run {
                                    clevertap.onSubscription(
                                        false,
                                        this.productName,
                                        "UPI",
                                        this.displayOrder,
                                        this.productID,
                                        "",
                                        this.renewable,
                                        this.currencyCode,
                                        this.renewable,
                                        "Failure",
                                        this.retailPrice,
                                        true,
                                        this.retailPrice,
                                        this.retailPrice,
                                        transactionID,
                                        this.upgradablePlans.isNullOrEmpty().not()
                                    )
                                }
                            } else {
                                // Any other status, null included, leaves the loop running for
                                // another poll.
                                repeatFlag = true
                            }
                            // Loading is cleared after every Success result, whether or not the
                            // status was terminal.
                            _loading.postValue(false)
                        }
                        is NetworkResult.ErrorAPI -> {
                            // An API error ends polling without posting successPayment or
                            // failPayment.
                            repeatFlag = false
                            _loading.postValue(false)
                            _apiErrorCode.emit(result.code)
                        }
                        is NetworkResult.Error -> {
                            _error.value = result.exception
                            _loading.postValue(false)
                            repeatFlag = false
                            iNewRelic.error(result.exception)
                        }
                        is NetworkResult.LoadingState -> {
                            //do nothing
                        }
                    }
                }
            delay(2000)
        }
    }

    /**
     * Starts with an explicit null, so observers are called with null on attach and must skip it.
     */
    private val _paramForMobileFragment = MutableLiveData<String>(null)
    val paramForMobileFragment: LiveData<String>
        get() = _paramForMobileFragment

    fun resetParamForMobileFragment() {
        _paramForMobileFragment.postValue(null)
    }

    fun onSendPaymentClick() {
        // Does nothing until a code with a non-null transactionID has been received.
        code.value?.transactionID?.let {
            _paramForMobileFragment.postValue(it)
        }
    }

    /**
     * Declared last, but it is only used inside coroutines and suspend calls that run after
     * construction, so it is initialized by then.
     */
    private val _apiErrorCode = MutableSharedFlow<String?>()
    val apiErrorCode: SharedFlow<String?> = _apiErrorCode
}
