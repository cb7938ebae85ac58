/*
 * Drives Google Play Billing for one subscription product. startConnection connects the client,
 * and only on an OK setup result queries details for the given id as a SUBS product. From the
 * first product and its first offer token it builds BillingFlowParams and posts them to
 * billingFlowParams, which stays null until that succeeds. A caller observing that LiveData then
 * passes the params and an Activity to launchBillingFlow, which returns the raw response code. A
 * disconnect tells the view model to show its fail screen, and endConnection closes the client
 * only if it is ready.
 */
package tv.garrorel.app.presentation.subscription.billing

import android.app.Activity
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingClientStateListener
import com.android.billingclient.api.BillingFlowParams
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.QueryProductDetailsParams
import com.newrelic.agent.android.instrumentation.LogInstrumentation
import tv.garrorel.app.presentation.subscription.SubscriptionViewModel

class BillingGoogleClient(
    private val billingClient: BillingClient,
    private val viewModel: SubscriptionViewModel
) {
    /**
     * Starts as null and is set with postValue because the query callback may run off the main
     * thread.
     */
    private val _billingFlowParams: MutableLiveData<BillingFlowParams?> = MutableLiveData(null)
    val billingFlowParams: LiveData<BillingFlowParams?> = _billingFlowParams

    fun startConnection(skuORQuickCode: String) {
        LogInstrumentation.d(TAG, "startConnection: skuORQuickCode = $skuORQuickCode")
        billingClient.startConnection(object : BillingClientStateListener {
            override fun onBillingSetupFinished(billingResult: BillingResult) {
                LogInstrumentation.d(
                    TAG,
                    "onBillingSetupFinished: ${billingResult.responseCode} ${billingResult.debugMessage}"
                )
                // A non-OK setup result is only logged: no query runs, no params are posted and no
                // fail screen is shown.
                if (billingResult.responseCode == BillingClient.BillingResponseCode.OK) {
                    LogInstrumentation.d(TAG, "queryProductDetailsAsync: skuORQuickCode=$skuORQuickCode")
                    queryProductDetails(skuORQuickCode)
                }
            }

            override fun onBillingServiceDisconnected() {
                LogInstrumentation.d(TAG, "onBillingServiceDisconnected() called")
                // No reconnect is attempted; the view model is only told to show the fail screen.
                viewModel.showFailScreen(true)
            }
        })
    }

    private fun queryProductDetails(skuORQuickCode: String) {
        LogInstrumentation.d(TAG, "queryProductDetails")
        val params = QueryProductDetailsParams.newBuilder()
        // Exactly one product is requested, so the response list holds at most that one entry.
        val productList = listOf(
            QueryProductDetailsParams.Product.newBuilder()
                .setProductId(skuORQuickCode)
                .setProductType(BillingClient.ProductType.SUBS)
                .build()
        )
        params.setProductList(productList)
        billingClient.queryProductDetailsAsync(params.build()) { billingResult, productDetailsList ->
            LogInstrumentation.d(TAG, "queryProductDetailsAsync: productDetailsList=$productDetailsList")
            val responseCode = billingResult.responseCode
            val debugMessage = billingResult.debugMessage
            if (responseCode == BillingClient.BillingResponseCode.OK) {
                // An empty result is only logged and billingFlowParams keeps its previous value.
                if (productDetailsList.isEmpty()) {
                    LogInstrumentation.e(
                        TAG,
                        "onProductDetailsResponse: Found null or empty ProductDetails. " +
                            "Check to see if the Products you requested are correctly published " +
                            "in the Google Play Console."
                    )
                } else {
                    val productDetails = productDetailsList.first()
                    LogInstrumentation.d(TAG, "queryProductDetailsAsync: productDetails=$productDetails")
                    // If the product has no subscription offer details, offerToken is null,
                    // nothing is posted and the billing flow cannot be launched.
                    val offerToken = productDetails.subscriptionOfferDetails?.first()?.offerToken
                    offerToken?.let {
                        LogInstrumentation.d(TAG, "offerToken: $offerToken")
                        val productDetailsParamsList = listOf(
                            BillingFlowParams.ProductDetailsParams.newBuilder()
                                // retrieve a value for "productDetails" by calling queryProductDetailsAsync()
                                .setProductDetails(productDetails)
                                // to get an offer token, call ProductDetails.getSubscriptionOfferDetails()
                                // for a list of offers that are available to the user
                                .setOfferToken(offerToken)
                                .build()
                        )
                        val billingFlowParamsBuilt = BillingFlowParams.newBuilder()
                            .setProductDetailsParamsList(productDetailsParamsList)
                            .build()
                        LogInstrumentation.d(TAG, "billingFlowParams: $billingFlowParamsBuilt")
                        // postValue delivers on the main thread, so observers may see the value
                        // after this callback has returned.
                        _billingFlowParams.postValue(billingFlowParamsBuilt)
                    }
                }
            } else {
                // Any non-OK query response is logged at info level only, with no retry and no
                // change to billingFlowParams.
                LogInstrumentation.i(TAG, "onProductDetailsResponse: $responseCode $debugMessage")
            }
        }
    }

    /**
     * Returns the response code unchanged so the caller decides what to do, for example OK when
     * the purchase screen was shown.
     */
    fun launchBillingFlow(activity: Activity, params: BillingFlowParams): Int {
        // A client that is not ready is only logged; the launch still goes ahead and the caller
        // sees the returned code.
        if (!billingClient.isReady) {
            LogInstrumentation.e(TAG, "launchBillingFlow: BillingClient is not ready")
        }
        LogInstrumentation.d(TAG, "launchBillingFlow: launch flow with param $params")
        val billingResult = billingClient.launchBillingFlow(activity, params)
        val responseCode = billingResult.responseCode
        val debugMessage = billingResult.debugMessage
        LogInstrumentation.d(TAG, "launchBillingFlow: BillingResponse $responseCode $debugMessage")
        return responseCode
    }

    fun endConnection() {
        LogInstrumentation.d(TAG, "ON_DESTROY")
        // Skipping a client that is not ready makes repeated calls, or calls before setup, do
        // nothing further.
        if (billingClient.isReady) {
            LogInstrumentation.d(TAG, "BillingClient can only be used once -- closing connection")
            // BillingClient can only be used once -- close connection
            billingClient.endConnection()
        }
    }

    companion object {
        private const val TAG = "Billing"
    }
}
