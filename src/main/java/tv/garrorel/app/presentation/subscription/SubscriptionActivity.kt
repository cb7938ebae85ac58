/*
 * Hosts the subscription flow in one fragment container and connects two store billing libraries
 * to SubscriptionViewModel. When the view model emits a chosen product, the activity picks the
 * matching app channel and starts either an Amazon purchase or a Google Play Billing connection.
 * The stores report back through this class's listener callbacks, which forward receipts and
 * failures to the view model. View-model LiveData and flows for errors, API error codes and the
 * awaiting dialog decide which fragment is shown. The PayNavManager methods swap fragments, or
 * finish with a result extra that tells the caller where to go next, and they rely on the plan
 * list being the first back-stack entry.
 */
package tv.garrorel.app.presentation.subscription

import android.content.Intent
import android.os.Bundle
import androidx.core.os.bundleOf
import androidx.lifecycle.flowWithLifecycle
import androidx.lifecycle.lifecycleScope
import com.amazon.device.iap.PurchasingListener
import com.amazon.device.iap.PurchasingService
import com.amazon.device.iap.model.ProductDataResponse
import com.amazon.device.iap.model.ProductType
import com.amazon.device.iap.model.PurchaseResponse
import com.amazon.device.iap.model.PurchaseUpdatesResponse
import com.amazon.device.iap.model.UserDataResponse
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.Purchase
import com.android.billingclient.api.PurchasesUpdatedListener
import com.newrelic.agent.android.instrumentation.LogInstrumentation
import kotlinx.coroutines.flow.collectLatest
import org.koin.android.ext.android.inject
import org.koin.androidx.viewmodel.ext.android.viewModel
import tv.garrorel.app.R
import tv.garrorel.app.databinding.ActivitySubscriptionBinding
import tv.garrorel.app.domain.model.ResourceDomainModel
import tv.garrorel.app.network.model.EvergenProductsResponse
import tv.garrorel.app.presentation.base.BaseActivity
import tv.garrorel.app.presentation.error.ErrorFragment
import tv.garrorel.app.presentation.error.ErrorResponseFragment
import tv.garrorel.app.presentation.subscription.billing.AmazonPurchaseManager
import tv.garrorel.app.presentation.subscription.billing.BillingGoogleClient
import tv.garrorel.app.presentation.subscription.payments.AwaitingPaymentFragment
import tv.garrorel.app.presentation.subscription.payments.PaymentFailedFragment
import tv.garrorel.app.presentation.subscription.payments.PaymentSuccessfulFragment
import tv.garrorel.app.presentation.subscription.payments.UPIFragment
import tv.garrorel.app.presentation.subscription.payments.UPIMobileFragment
import tv.garrorel.app.presentation.utils.clevertap.IClevertap
import tv.garrorel.app.presentation.utils.extensions.collectLatestLifecycleFlow


/**
 * setUpActivityUI reads the incoming ResourceDomainModel under a string literal equal to this
 * value.
 */
const val SUBSCRIPTION_ACTIVITY_RESOURCE_DOMAIN_MODEL = "tv.garrorel.app.presentation.subscription.resourceDomainModel"
/**
 * Result extra keys: goToSignIn, goToHome and onBackPressed put their extras under literals equal
 * to these values, so a caller can test the result with these constants.
 */
const val ACTION_SIGN_IN_RETURN = "tv.garrorel.app.presentation.subscription.ACTION_SIGN_IN_RETURN"
const val ACTION_HOME_RETURN = "tv.garrorel.app.presentation.subscription.ACTION_HOME_RETURN"
const val ACTION_HOME_CDP = "tv.garrorel.app.presentation.subscription.ACTION_HOME_CDP"

class SubscriptionActivity :
    BaseActivity<ActivitySubscriptionBinding>(ActivitySubscriptionBinding::inflate),
    PayNavManager, PurchasesUpdatedListener, PurchasingListener {

    /**
     * Created on first use; the two-argument callback passed here does nothing, so purchase
     * outcomes are handled only in the PurchasingListener methods of this activity.
     */
    private val amazonPurchaseManager: AmazonPurchaseManager by lazy {
        AmazonPurchaseManager { _, _ -> }
    }

    /**
     * Built lazily with this activity as PurchasesUpdatedListener, so every Google Play purchase
     * result lands in onPurchasesUpdated; the view model is handed to the client as well.
     */
    private val billingGoogleClient: BillingGoogleClient by lazy {
        BillingGoogleClient(
            BillingClient.newBuilder(this)
                .setListener(this)
                .enablePendingPurchases()
                .build(), viewModel
        )
    }

    private val clevertap: IClevertap by inject()

    val viewModel: SubscriptionViewModel by viewModel()

    /**
     * Registers the store listener, observers and flow collectors, then shows the plan list and
     * records analytics; the intent supplies the preselected product id and the model returned on
     * exit.
     */
    override fun setUpActivityUI(data: Intent, savedInstanceState: Bundle?) {
        // Only Fire TV devices register this activity as the Amazon purchasing listener; on other
        // devices the Amazon callbacks below are not hooked up by this activity.
        if (isAmazonDevice()) {
            LogInstrumentation.d("Amazon", "onCreate: registering PurchasingListener")
            PurchasingService.registerListener(this, this)
        }
        viewModel.setIsAmazonDevice(isAmazonDevice())

        // Any non-null error replaces the container with ErrorFragment.
        viewModel.getError().observe(this) {
            it?.let { showErrorFragment() }
        }

        // Observed on every device: the channel labelled for the Amazon store supplies the app id
        // passed to the purchase manager; a missing channel or null app id starts nothing.
        viewModel.getStartAmazonPay().observe(this) { product ->
            product?.appChannels?.firstOrNull { it?.appChannel == "Amazon App Store Billing" }?.let { appIDInfo ->
                appIDInfo.appID?.let { appID -> amazonPurchaseManager.onBuyMagazineClick(appID) }
            }
        }
        // Runs once the activity first reaches RESUMED; outside the India region it wires up the
        // Google Play purchase path.
        lifecycleScope.launchWhenResumed {
            if (!viewModel.isIndiaRegion()) {
                viewModel.getStartGooglePay().observe(this@SubscriptionActivity) { product ->
                    if (product != null) {
                        // The channel labelled for Google's store supplies the app id that opens
                        // the billing connection; the resulting flow params arrive through
                        // billingFlowParams below.
                        product.appChannels?.firstOrNull { it?.appChannel == "Google Wallet" }
                            ?.let { appIDInfo ->
                                appIDInfo.appID?.let { appID -> billingGoogleClient.startConnection(appID) }
                            }
                        // Reset after each non-null product is handled, whether or not a matching
                        // channel was found.
                        viewModel.resetProduct()
                    }
                }
                // Each non-null BillingFlowParams opens the store purchase sheet over this
                // activity; the outcome comes back in onPurchasesUpdated.
                billingGoogleClient.billingFlowParams.observe(this@SubscriptionActivity) {
                    it?.let { billingGoogleClient.launchBillingFlow(this@SubscriptionActivity, it) }
                }
            }
        }

        // Null when the caller passed no SELECTED_PRODUCT_ID extra.
        viewModel.selectedProductId = data.getStringExtra("SELECTED_PRODUCT_ID")
        // The plan list is pushed as the first back-stack entry, named by its class's simple name;
        // backToSubscription pops back to that name and onBackPressed treats a single remaining
        // entry as this screen.
        supportFragmentManager.beginTransaction()
            .replace(R.id.subscription_fragment, SubscriptionFragment())
            .addToBackStack(SubscriptionFragment::class.simpleName)
            .commit()

        clevertap.onPageView("", "subscriptionScreen")
        clevertap.onViewPlans()

        // Stored in the view model; onBackPressed later hands viewModel.getResourceDomainModel()
        // back to the caller.
        viewModel.setLastCDPResourceDomainModel(data.getParcelableExtra<ResourceDomainModel>("tv.garrorel.app.presentation.subscription.resourceDomainModel"))

        // flowWithLifecycle pauses collection below STARTED and resumes it on return, and
        // collectLatest drops handling of a code when a newer one arrives; any other code is shown
        // with a prefix, e.g. "X1" becomes "api.error.X1".
        lifecycleScope.launchWhenResumed {
            viewModel.getApiErrorCode().flowWithLifecycle(this@SubscriptionActivity.lifecycle)
                .collectLatest {
                    // this API error code logs the user out
                    if (it == "eV2124")
                        cleanSession()
                    else
                        showErrorRespFragment("api.error.$it")
                }
        }

        // awaitDialogShow has three states: true pushes AwaitingPaymentFragment with no
        // transaction id, false pops the top back-stack entry, and null does nothing.
        collectLatestLifecycleFlow(this, viewModel.awaitDialogShow) {
            when (it) {
                true -> showAwaitFragment(null)
                false -> supportFragmentManager.popBackStack()
                else -> {}
            }
        }
    }


    /**
     * True only when the package manager reports the Fire TV hardware feature; a null package
     * manager counts as false.
     */
    fun isAmazonDevice() = packageManager?.hasSystemFeature("amazon.hardware.fire_tv") ?: false
    override fun onResume() {
        super.onResume()
        // Resumed only on Fire TV devices, matching where the purchasing listener was registered.
        if (isAmazonDevice()) amazonPurchaseManager.resume()
    }

    override fun onDestroy() {
        super.onDestroy()
        // Any exception from ending the billing connection is logged and not rethrown, so
        // onDestroy completes.
        try {
            billingGoogleClient.endConnection()
        } catch (e: Exception) {
            LogInstrumentation.d(
                "Billing",
                "onDestroy: billingGoogleClient ${e.message}"
            )
        }
    }

    /**
     * Purchase-update results from the Amazon store are ignored.
     */
    override fun onPurchaseUpdatesResponse(response: PurchaseUpdatesResponse?) {
    }

    /**
     * Cases: OK with a list sends each unacknowledged purchase to addSubscription; OK with a null
     * list fails the first condition and falls to the last branch, where it is only logged;
     * USER_CANCELED or any other code reports each unacknowledged purchase and shows the fail
     * screen, but only when a list came back.
     */
    override fun onPurchasesUpdated(billingResult: BillingResult, purchases: List<Purchase>?) {
        LogInstrumentation.d(
            "Billing",
            "PurchasesUpdatedListener: billingResult=$billingResult"
        )
        when {
            billingResult.responseCode == BillingClient.BillingResponseCode.OK && purchases != null -> {
                for (purchase in purchases) {
                    LogInstrumentation.d(
                        "Billing",
                        "PurchasesUpdatedListener: $purchase"
                    )
                    if (!purchase.isAcknowledged)
                        // Only the first product id of each purchase is sent, with the raw
                        // purchase JSON; purchases that are already acknowledged are skipped.
                        viewModel.addSubscription(
                            purchase.originalJson,
                            purchase.products[0]
                        )
                }
            }
            billingResult.responseCode == BillingClient.BillingResponseCode.USER_CANCELED -> {
                if (purchases != null) {
                    purchases.forEach { purchase ->
                        if (!purchase.isAcknowledged)
                            viewModel.sendOnSubscriptionEvent(
                                purchase.purchaseToken,
                                "Google Wallet",
                                "cancelledBilling"
                            )
                    }
                    viewModel.showFailScreen(true)
                }
            }
            else -> {
                if (purchases != null) {
                    purchases.forEach { purchase ->
                        if (!purchase.isAcknowledged)
                            // For codes other than OK and USER_CANCELED, the billing library's
                            // debug message is sent as the failure reason.
                            viewModel.sendOnSubscriptionEvent(
                                purchase.purchaseToken,
                                "Google Wallet",
                                billingResult.debugMessage
                            )
                    }
                    viewModel.showFailScreen(true)
                }
                LogInstrumentation.d(
                    "Billing",
                    "PurchasesUpdatedListener: error ${billingResult.debugMessage}"
                )
            }
        }
    }


    /**
     * Only logs the user data; a null request status is treated as NOT_SUPPORTED.
     */
    override fun onUserDataResponse(response: UserDataResponse?) {
        response?.let {
            LogInstrumentation.d(
                "Amazon",
                "onUserDataResponse: requestId (${it.requestId}) userIdRequestStatus: ${it.requestStatus})"
            )
            when (val status = it.requestStatus ?: UserDataResponse.RequestStatus.NOT_SUPPORTED) {
                UserDataResponse.RequestStatus.SUCCESSFUL -> LogInstrumentation.d(
                    "Amazon",
                    "onUserDataResponse: get user id ( ${it.userData?.userId} , marketplace (${it.userData?.marketplace}))"
                )
                UserDataResponse.RequestStatus.NOT_SUPPORTED, UserDataResponse.RequestStatus.FAILED -> LogInstrumentation.d(
                    "Amazon",
                    "onUserDataResponse failed, status code is $status"
                )
            }
        }
    }

    /**
     * Only logs the outcome, including how many SKUs were unavailable; no state changes here.
     */
    override fun onProductDataResponse(response: ProductDataResponse?) {
        LogInstrumentation.d("Amazon", "onProductDataResponse: response $response")
        response?.let {
            val status = it.requestStatus
            LogInstrumentation.d("Amazon", "onProductDataResponse: RequestStatus ($status)")
            when (status) {
                ProductDataResponse.RequestStatus.SUCCESSFUL -> {
                    LogInstrumentation.d(
                        "Amazon",
                        "onProductDataResponse: successful.  The item data map in this response includes the valid SKUs"
                    )
                    val unavailableSkus = it.unavailableSkus
                    LogInstrumentation.d(
                        "Amazon",
                        "onProductDataResponse: ${unavailableSkus.size} unavailable skus"
                    )
                }
                ProductDataResponse.RequestStatus.FAILED, ProductDataResponse.RequestStatus.NOT_SUPPORTED -> LogInstrumentation.d(
                    "Amazon",
                    "onProductDataResponse: failed, should retry request"
                )
            }
        }
    }

    /**
     * Only a SUCCESSFUL response with a SUBSCRIPTION receipt changes state; every other status is
     * only logged, and ENTITLED or CONSUMABLE receipts are ignored.
     */
    override fun onPurchaseResponse(response: PurchaseResponse?) {
        LogInstrumentation.d("Amazon", "onPurchaseResponse: response $response")
        response?.let { purchaseResponse ->
            val requestId = purchaseResponse.requestId.toString()
            // With no user data this becomes the string "null", which is what addSubscription then
            // receives.
            val userId = purchaseResponse.userData?.userId.toString()
            // A null status is treated as NOT_SUPPORTED and falls into the logging-only branch.
            val status = purchaseResponse.requestStatus ?: PurchaseResponse.RequestStatus.NOT_SUPPORTED
            LogInstrumentation.d(
                "Amazon",
                "onPurchaseResponse: requestId ($requestId) " +
                    "userId ($userId) " +
                    "purchaseRequestStatus ($status)"
            )

            when (status) {
                PurchaseResponse.RequestStatus.SUCCESSFUL -> {
                    val receipt = purchaseResponse.receipt
                    LogInstrumentation.d("Amazon", "onPurchaseResponse: receipt json:${receipt.toJSON()}")

                    when (receipt.productType) {
                        ProductType.ENTITLED,

                        ProductType.CONSUMABLE,
                        -> {}
                        // notifyFulfillment runs only after addSubscription returns normally; if
                        // either call throws, the failure is sent as a subscription event keyed by
                        // receipt id and logged, and error(true) then throws an
                        // IllegalStateException out of this callback.
                        ProductType.SUBSCRIPTION -> kotlin.runCatching {
                            viewModel.addSubscription(
                                (receipt.toJSON().toString()),
                                receipt.sku,
                                userId,
                                "Amazon App Store Billing"
                            )
                            amazonPurchaseManager.notifyFulfillment(receipt)
                        }.onFailure {
                            viewModel.sendOnSubscriptionEvent(
                                receipt.receiptId,
                                "Amazon App Store Billing",
                                it.message
                            )
                            LogInstrumentation.d(
                                "Amazon",
                                "onPurchaseResponse: catch e: Throwable ${it.message}"
                            )
                            error(true)
                        }
                    }
                }
                PurchaseResponse.RequestStatus.ALREADY_PURCHASED -> LogInstrumentation.i(
                    "Amazon",
                    "onPurchaseResponse: already purchased, you should verify the subscription purchase on your side and make sure the purchase was granted to customer"
                )
                PurchaseResponse.RequestStatus.INVALID_SKU -> LogInstrumentation.d(
                    "Amazon",
                    "onPurchaseResponse: invalid SKU!  onProductDataResponse should have disabled buy button already."
                )
                PurchaseResponse.RequestStatus.FAILED, PurchaseResponse.RequestStatus.NOT_SUPPORTED -> LogInstrumentation.d(
                    "Amazon",
                    "onPurchaseResponse: failed so remove purchase request from local storage"
                )
            }
        }
    }

    /**
     * Replaces the container without a back-stack entry, so the fragment can be removed only by
     * its tag, as confirmActionErrorFragment and onBackPressed do.
     */
    override fun showErrorFragment() {
        supportFragmentManager.beginTransaction().replace(
            R.id.subscription_fragment,
            ErrorFragment(),
            ErrorFragment::class.simpleName
        ).commit()
    }

    /**
     * Clears the error in the view model first, removes the tagged ErrorFragment, then recreates
     * the activity.
     */
    override fun confirmActionErrorFragment() {
        viewModel.resetError()
        supportFragmentManager.findFragmentByTag(ErrorFragment::class.simpleName)?.let {
            supportFragmentManager.beginTransaction().remove(it).commit()
        }
        recreate()
    }

    /**
     * Each payment step gets an unnamed back-stack entry, so backToSubscription can pop all of
     * them back to the plan list.
     */
    override fun goToUpiFragment(product: EvergenProductsResponse.GetProductsResponseMessage.ProductsResponseMessage?) {
        supportFragmentManager.beginTransaction().replace(R.id.subscription_fragment, UPIFragment().apply {
            arguments = bundleOf("upi_product" to product)
        }).addToBackStack(null).commit()
    }

    override fun goToUpiMobileFragment(transactionID: String) {
        supportFragmentManager.beginTransaction().replace(R.id.subscription_fragment, UPIMobileFragment().apply {
            arguments = bundleOf("upi_mobile_product_transactionID" to transactionID)
        }).addToBackStack(null).commit()
    }

    /**
     * The awaitDialogShow collector passes null here.
     */
    override fun showAwaitFragment(transactionID: String?) {
        supportFragmentManager.beginTransaction().replace(R.id.subscription_fragment, AwaitingPaymentFragment().apply {
            arguments = bundleOf("upi_awaiting_product_transactionID" to transactionID)
        }).addToBackStack(null).commit()
    }

    /**
     * The selected product's display name may be null when no product is selected.
     */
    override fun showSuccessFragment() {
        val productName = viewModel.getSelectedProduct().value?.displayName
        supportFragmentManager.beginTransaction().replace(R.id.subscription_fragment, PaymentSuccessfulFragment().apply {
            arguments = bundleOf("upi_product_selected_name" to productName)
        }).addToBackStack(null).commit()
    }

    /**
     * Unlike the other payment screens, this one receives the product name through its
     * constructor, with an empty string when there is none.
     */
    override fun showFailFragment() {
        supportFragmentManager.beginTransaction()
            .replace(R.id.subscription_fragment, PaymentFailedFragment(viewModel.getSelectedProduct().value?.displayName ?: ""))
            .addToBackStack(null).commit()
    }

    override fun backToSubscription() {
        // Flag 0 keeps the named SubscriptionFragment entry and pops only the entries added above
        // it.
        supportFragmentManager.popBackStack(SubscriptionFragment::class.simpleName, 0)
    }

    /**
     * Finishes with RESULT_OK and a true boolean extra; the caller tells goToHome, goToSignIn and
     * cleanSession apart by which extra key is present.
     */
    override fun goToHome() {
        setResult(RESULT_OK, Intent().apply { putExtra("tv.garrorel.app.presentation.subscription.ACTION_HOME_RETURN", true) })
        finish()
    }

    override fun onBackPressed() {
        // One entry left means only the plan list is showing, so the activity finishes and hands
        // back the stored resource model.
        if (supportFragmentManager.backStackEntryCount == 1) {
            setResult(
                RESULT_OK,
                Intent().apply { putExtra("tv.garrorel.app.presentation.subscription.ACTION_HOME_CDP", viewModel.getResourceDomainModel()) }
            )
            finish()
        }
        // These steps run on every back press, including right after finish(): the stack is popped
        // to the plan list and any ErrorFragment is removed by tag, because it has no back-stack
        // entry that a pop would remove.
        backToSubscription()

        supportFragmentManager.findFragmentByTag(ErrorFragment::class.simpleName)?.let {
            supportFragmentManager.beginTransaction().remove(it).commit()
        }
    }

    override fun goToSignIn() {
        setResult(RESULT_OK, Intent().apply { putExtra("tv.garrorel.app.presentation.subscription.ACTION_SIGN_IN_RETURN", true) })
        finish()
    }

    /**
     * The fragment gets a back-stack entry, so closeErrorRespFragment removes it with a single
     * pop.
     */
    override fun showErrorRespFragment(errorCode: String?) {
        supportFragmentManager.beginTransaction()
            .replace(R.id.subscription_fragment, ErrorResponseFragment().apply {
                arguments = bundleOf("tv.garrorel.app.presentation.error.ERROR_CODE_RESPONSE" to errorCode)
            }).addToBackStack(null).commit()
    }

    override fun closeErrorRespFragment() {
        supportFragmentManager.popBackStack()
    }

    /**
     * Reached from the API error collector; finishes with RESULT_OK and a logout boolean extra.
     */
    override fun cleanSession() {
        setResult(RESULT_OK, Intent().apply { putExtra("tv.garrorel.app.presentation.seting.ACTION_LOGOUT_RETURN", true) })
        finish()
    }
}
