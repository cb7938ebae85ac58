/*
 * Backs a subscription screen by loading products and localized labels, then routing a chosen
 * product to sign-in, a cancelled-account popup or one of three payment starts, and finally
 * recording a completed purchase. UI state lives in LiveData fields posted from coroutines, while
 * API error codes and the cancelled-user popup go through SharedFlows that only reach collectors
 * active at emit time. A typical run is fetchProducts, then onProductClick, then the screen runs
 * the payment and calls addSubscription, which checks the account and entitlements before showing
 * success. Event-style fields are cleared back to null or false by the matching reset methods.
 */
package tv.garrorel.app.presentation.subscription

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.liveData
import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.asSharedFlow
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import tv.garrorel.app.domain.model.NetworkResult.Error
import tv.garrorel.app.domain.model.NetworkResult.ErrorAPI
import tv.garrorel.app.domain.model.NetworkResult.LoadingState
import tv.garrorel.app.domain.model.NetworkResult.Success
import tv.garrorel.app.domain.model.ResourceDomainModel
import tv.garrorel.app.domain.usecase.AddSubscriptionUseCase
import tv.garrorel.app.domain.usecase.GetEvergenAccountProfileUseCase
import tv.garrorel.app.domain.usecase.GetEvergenEntitlementsUseCase
import tv.garrorel.app.domain.usecase.GetLocalizedMessageUseCase
import tv.garrorel.app.domain.usecase.GetProductsUseCase
import tv.garrorel.app.domain.usecase.GetRegionUseCase
import tv.garrorel.app.domain.usecase.GetSelectedProfileIdUseCase
import tv.garrorel.app.domain.usecase.SetUserSubscriptionUseCase
import tv.garrorel.app.network.model.EvergenProductsResponse.GetProductsResponseMessage.ProductsResponseMessage
import tv.garrorel.app.presentation.utils.clevertap.IClevertap
import tv.garrorel.app.presentation.utils.new_relic.INewRelicUtil

/**
 * Every use case and tracker is injected; coroutineDispatcher is used only by the label getters
 * and fetchProducts, while onProductClick and addSubscription run on viewModelScope's main
 * dispatcher.
 */
class SubscriptionViewModel(
    private val coroutineDispatcher: CoroutineDispatcher,
    private val getLocalizedMessageUseCase: GetLocalizedMessageUseCase,
    private val getRegionUseCase: GetRegionUseCase,
    private val getProductsUseCase: GetProductsUseCase,
    private val getSelectedProfileIdUseCase: GetSelectedProfileIdUseCase,
    private val addSubscriptionUseCase: AddSubscriptionUseCase,
    private val getEvergenAccountProfileUseCase: GetEvergenAccountProfileUseCase,
    private val getEvergenEntitlementsUseCase: GetEvergenEntitlementsUseCase,
    private val setUserSubscriptionUseCase: SetUserSubscriptionUseCase,
    private val iNewRelic: INewRelicUtil,
    private val clevertap: IClevertap
) : ViewModel() {

    /**
     * Holds whatever ResourceDomainModel was last passed to setLastCDPResourceDomainModel; it
     * starts null and is only read back through getResourceDomainModel.
     */
    private var _resourceDomainModel: ResourceDomainModel? = null

    /**
     * The three payment fields carry the product to pay for; null means nothing is pending, which
     * is what the reset methods restore.
     */
    private val _goToUpiScreen = MutableLiveData<ProductsResponseMessage?>(null)
    private val _startGooglePay = MutableLiveData<ProductsResponseMessage?>(null)
    private val _startAmazonPay = MutableLiveData<ProductsResponseMessage?>(null)
    /**
     * Set to true only by onProductClick when no profile is selected; resetGoToLoginScreen puts it
     * back to false.
     */
    private val _goToLoginScreen = MutableLiveData(false)

    private val _error = MutableLiveData<String?>(null)
    private val _showSuccessScreen = MutableLiveData(false)
    private val _showFailScreen = MutableLiveData(false)
    /**
     * Has no initial value, so an observer sees nothing until the first LoadingState or result is
     * posted.
     */
    private val _showLoading = MutableLiveData<Boolean>()
    private val _toast = MutableLiveData<String>()
    private val _products = MutableLiveData<List<ProductsResponseMessage>>()
    /**
     * Set by onProductClick before any network work and read synchronously by
     * sendOnSubscriptionEvent to fill the purchase event.
     */
    private val _selectedProduct = MutableLiveData<ProductsResponseMessage?>(null)
    /**
     * Read as a value, not observed, by onProductClick; it starts false, so _startAmazonPay is
     * only chosen after setIsAmazonDevice(true) has been applied.
     */
    private val _amazonDevice = MutableLiveData(false)
    /**
     * Created with no replay or buffer: an emit with no collector is dropped, and with collectors
     * it suspends the calling coroutine until each has taken the value.
     */
    private val _showCancelledUserPop = MutableSharedFlow<Boolean>()
    private val _apiErrorCode = MutableSharedFlow<String?>()
    private val _awaitDialogShow = MutableSharedFlow<Boolean>()
    val awaitDialogShow: SharedFlow<Boolean> = _awaitDialogShow.asSharedFlow()
    var selectedProductId: String? = null

    /**
     * Returns a new LiveData per call that, once observed, emits true when no profile id is stored
     * (null or empty) and false otherwise.
     */
    fun getShowSingIn() =
        liveData {
            val profileId = getSelectedProfileIdUseCase.execute()
            emit(
                profileId.isNullOrEmpty()
            )
        }

    fun getGoToUpiScreen(): LiveData<ProductsResponseMessage?> {
        return _goToUpiScreen
    }

    fun resetGoToUpiScreen() {
        // postValue lets this run from any thread, but the null lands on the main thread later, so
        // a value read right afterwards may still be the old product.
        _goToUpiScreen.postValue(null)
    }

    fun getResourceDomainModel() = _resourceDomainModel
    fun setLastCDPResourceDomainModel(cdpResourceDomainModel: ResourceDomainModel?) {
        this._resourceDomainModel = cdpResourceDomainModel
    }

    fun getStartGooglePay(): LiveData<ProductsResponseMessage?> {
        return _startGooglePay
    }

    fun getStartAmazonPay(): LiveData<ProductsResponseMessage?> {
        return _startAmazonPay
    }

    fun getGoToLoginScreen(): LiveData<Boolean> {
        return _goToLoginScreen
    }

    fun resetGoToLoginScreen() {
        _goToLoginScreen.postValue(false)
    }

    fun getError(): LiveData<String?> {
        return _error
    }

    fun resetError() {
        _error.postValue(null)
    }

    fun getShowSuccessScreen(): LiveData<Boolean> {
        return _showSuccessScreen
    }

    fun resetShowSuccessScreen() {
        _showSuccessScreen.postValue(false)
    }

    fun getShowFailScreen(): LiveData<Boolean> {
        return _showFailScreen
    }

    fun showFailScreen(show: Boolean) {
        _showFailScreen.postValue(show)
    }

    fun getShowLoading(): LiveData<Boolean> {
        return _showLoading
    }

    fun getToast(): LiveData<String> {
        return _toast
    }


    /**
     * Each label getter builds a new LiveData that looks up its key on coroutineDispatcher when
     * first observed, so calling a getter twice runs the lookup twice.
     */
    fun getTitleTxt(): LiveData<String> =
        liveData(context = coroutineDispatcher, block = {
            emit(getLocalizedMessageUseCase.execute("subscription.choosePlan"))
        })

    fun getText1Txt(): LiveData<String> =
        liveData(context = coroutineDispatcher, block = {
            emit(getLocalizedMessageUseCase.execute("subscription.continue_watching"))
        })

    fun getText2Txt(): LiveData<String> =
        liveData(context = coroutineDispatcher, block = {
            emit(getLocalizedMessageUseCase.execute("have_account"))
        })

    fun getSignInBtnTxt(): LiveData<String> =
        liveData(context = coroutineDispatcher, block = {
            emit(getLocalizedMessageUseCase.execute("sign_in"))
        })

    fun getSubscribeBtnTxt(): LiveData<String> =
        liveData(context = coroutineDispatcher, block = {
            emit(getLocalizedMessageUseCase.execute("subscribe"))
        })

    fun getProducts(): LiveData<List<ProductsResponseMessage>> {
        return _products
    }

    /**
     * Collects the products flow on coroutineDispatcher; LoadingState shows the spinner and every
     * terminal state hides it. For example, a Success holding three products posts that list and
     * clears the spinner.
     */
    fun fetchProducts() {
        viewModelScope.launch {
            withContext(coroutineDispatcher) {
                getProductsUseCase.execute().collect {
                    when(it) {
                        is LoadingState -> _showLoading.postValue(true)
                        is Success -> {
                            _showLoading.postValue(false)
                            _products.postValue(it.data)
                        }
                        is Error -> {
                            _showLoading.postValue(false)
                            _error.postValue(it.exception)
                            // Error results reach both the error LiveData and iNewRelic, whereas
                            // ErrorAPI results only reach the code flow.
                            iNewRelic.error(it.exception)
                        }
                        is ErrorAPI -> {
                            _showLoading.postValue(false)
                            // A null code becomes an empty string, so collectors of
                            // getApiErrorCode never get null from this path even though the type
                            // allows it.
                            _apiErrorCode.emit(it.code.orEmpty())
                        }
                    }
                }
            }
        }
    }

    fun getSelectedProduct(): LiveData<ProductsResponseMessage?> {
        return _selectedProduct
    }

    /**
     * Routes a tapped product. Without a profile it asks for login and stores the product id, or
     * an empty string when the id is null, through setUserSubscriptionUseCase. With a profile it
     * fetches the account, records an initiated event, then fetches entitlements and picks one
     * destination.
     */
    fun onProductClick(
        product: ProductsResponseMessage
    ) {
        // Posted first, on both paths, so sendOnSubscriptionEvent can find this product after
        // payment.
        _selectedProduct.postValue(product)
        viewModelScope.launch {
            val profileId = getSelectedProfileIdUseCase.execute()
            if (profileId.isNullOrEmpty()) {
                _goToLoginScreen.postValue(true)
                setUserSubscriptionUseCase.execute(product.productID ?: "")
            } else {
                // LoadingState is ignored here, so no spinner is shown, and the error branches
                // below leave _showLoading untouched.
                getEvergenAccountProfileUseCase.execute().collect {
                    when (it) {
                        is LoadingState -> {

                        }
                        is Success -> {
                            // Sent for each account Success before entitlements are known, so it
                            // also fires for users who then get the cancelled popup.
                            clevertap.onSubscriptionInitiated(
                                product.skuORQuickCode,
                                product.displayName,
                                product.productID,
                                product.currencyCode,
                                product.retailPrice,
                                product.retailPrice,
                                false
                            )
                            // This collect runs inside the outer collector, so the account flow
                            // cannot deliver another value until the entitlements flow completes;
                            // each account Success starts a fresh entitlements fetch.
                            getEvergenEntitlementsUseCase.execute().collect { result ->
                                when (result) {
                                    is LoadingState -> {

                                    }
                                    is Success -> {

                                        // Only the first account service message counts, compared
                                        // case-sensitively: a status of exactly "Final Bill" gives
                                        // true, while a null list, a null status or "final bill"
                                        // gives false.
                                        val isFinalBillCancellation =
                                            result.data?.accountServiceMessage?.firstOrNull()?.status.equals(
                                                "Final Bill",
                                                ignoreCase = false
                                            ) ?: false
                                        if (isFinalBillCancellation) {
                                            _showCancelledUserPop.emit(true)
                                        } else {
                                            // Checked in order: an Amazon device wins over region,
                                            // then region "in" picks _goToUpiScreen and any other
                                            // region picks _startGooglePay; a value not yet posted
                                            // counts as not true.
                                            if (getAmazonDevice().value == true) {
                                                _startAmazonPay.postValue(product)
                                            } else {
                                                if (isIndiaRegion())
                                                    _goToUpiScreen.postValue(product)
                                                else
                                                    _startGooglePay.postValue(product)
                                            }
                                        }
                                    }
                                    is Error -> {
                                        _error.postValue(result.exception)
                                        iNewRelic.error(result.exception)
                                    }
                                    is ErrorAPI -> {
                                        _apiErrorCode.emit(result.code.orEmpty())
                                    }
                                }
                            }
                        }
                        is Error -> {
                            _error.postValue(it.exception)
                            iNewRelic.error(it.exception)
                        }
                        is ErrorAPI -> {
                            _apiErrorCode.emit(it.code.orEmpty())
                        }
                    }
                }
            }
        }
    }

    /**
     * Exact, case-sensitive match, so "IN" or a null region returns false and leads onProductClick
     * to _startGooglePay.
     */
    suspend fun isIndiaRegion(): Boolean {
        return getRegionUseCase.execute() == "in"
    }

    /**
     * Does nothing when no product is selected. The failure flags come from error being non-null,
     * the app ID from the first appChannels entry whose appChannel equals label, and the last
     * argument is true when upgradablePlans has at least one entry.
     */
    fun sendOnSubscriptionEvent(
        transactionID: String,
        label: String,
        error: String? = null
    ) {
        // Reading value directly means a product posted by onProductClick only counts once the
        // main thread has applied that post.
        _selectedProduct.value?.let { product ->
            clevertap.onSubscription(
                error != null,
                product.productName,
                label,
                product.displayOrder,
                product.productID,
                product.appChannels?.firstOrNull { it?.appChannel == label }?.appID,
                product.renewable,
                product.currencyCode,
                product.renewable,
                error,
                product.retailPrice,
                error != null,
                product.retailPrice,
                product.retailPrice,
                transactionID,
                product.upgradablePlans.isNullOrEmpty().not()
            )
        }
    }

    /**
     * Sends the purchase to the backend with a fixed "success" status; on response code 1 it
     * refreshes the account with execute(true) and, if subscriptionStatus is true, loads
     * entitlements before showing success. purchase also serves as the transaction id in the
     * analytics event.
     */
    fun addSubscription(
        purchase: String,
        appServiceID: String,
        userID: String = "",
        label: String = "Google Wallet"
    ) {
        viewModelScope.launch {
            addSubscriptionUseCase.execute(
                purchase,
                "success",
                appServiceID,
                label
            ).collect {
                when(it) {
                    is LoadingState -> {
                        _showLoading.postValue(true)
                    }
                    is Success -> {
                        // Only response code "1" goes on to check the account and entitlements.
                        // Any other code on a Success result hides the spinner and shows the fail screen.
                        if (it.data.addSubscriptionResponseMessage?.responseCode == "1") {
                            // The spinner stays up across all three chained flows, and each
                            // terminal branch below posts false to hide it.
                            getEvergenAccountProfileUseCase.execute(true).collect {
                                when (it) {
                                    is LoadingState -> {
                                        _showLoading.postValue(true)
                                    }
                                    is Success -> {
                                        // A null data or a false status hides the spinner but
                                        // shows neither the success nor the fail screen.
                                        if (it.data?.subscriptionStatus == true) {
                                            getEvergenEntitlementsUseCase.execute().collect {
                                                when (it) {
                                                    is LoadingState -> {
                                                        _showLoading.postValue(true)

                                                    }
                                                    is Success -> {
                                                        _showLoading.postValue(false)
                                                        // Order matters: the user is identified, then the
                                                        // event is sent with the product stored by
                                                        // onProductClick, then the success screen is shown.
                                                        clevertap.identifyUser()
                                                        sendOnSubscriptionEvent(purchase, label)
                                                        _showSuccessScreen.postValue(true)
                                                    }
                                                    is Error -> {
                                                        _showLoading.postValue(false)
                                                        // Failures after a successful add only hide the
                                                        // spinner and, for Error, log to iNewRelic; no error
                                                        // text or fail screen is posted.
                                                        iNewRelic.error(it.exception)
                                                    }
                                                    is ErrorAPI -> {
                                                        _showLoading.postValue(false)
                                                    }
                                                }
                                            }
                                        } else {
                                            _showLoading.postValue(false)
                                        }
                                    }

                                    is Error -> {
                                        _showLoading.postValue(false)
                                        iNewRelic.error(it.exception)
                                    }
                                    is ErrorAPI -> {
                                        _showLoading.postValue(false)
                                    }
                                }
                            }
                        } else {
                            _showLoading.postValue(false)
                            _showFailScreen.postValue(true)
                        }
                    }
                    is Error -> {
                        _showLoading.postValue(false)
                        _error.postValue(it.exception)
                        iNewRelic.error(it.exception)
                    }
                    is ErrorAPI -> {
                        _showLoading.postValue(false)
                        // Unlike the nested failures, errors from the add call itself reach the
                        // error LiveData or the code flow.
                        _apiErrorCode.emit(it.code.orEmpty())
                    }

                }
            }
        }
    }

    /**
     * Clears only _startGooglePay; _startAmazonPay and _goToUpiScreen keep their last product.
     */
    fun resetProduct() {
        _startGooglePay.postValue(null)
    }

    fun getAmazonDevice(): LiveData<Boolean> {
        return _amazonDevice
    }

    /**
     * Posted, so onProductClick sees the new value only after the main thread applies it.
     */
    fun setIsAmazonDevice(amazonDevice: Boolean) {
        _amazonDevice.postValue(amazonDevice)
    }

    /**
     * Emits true when the first entitlement status is a final bill; a subscriber must be
     * collecting at that moment to see it.
     */
    fun getShowCancelledUserPop(): SharedFlow<Boolean> = _showCancelledUserPop

    fun getApiErrorCode(): SharedFlow<String?> = _apiErrorCode
}
