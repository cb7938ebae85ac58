/*
 * Wraps the Amazon in-app purchasing service: it requests product data for a set of SKUs,
 * refreshes user data and purchase updates on resume, starts purchases and marks receipts as
 * fulfilled. Each PurchasingService call only issues a request, and its response arrives later at
 * the purchasing listener registered with that service, so no method here returns a result. Resume
 * and purchase steps are logged both through LogInstrumentation and the injected logger callback.
 */
package tv.garrorel.app.presentation.subscription.billing

import com.amazon.device.iap.PurchasingService
import com.amazon.device.iap.model.FulfillmentResult
import com.amazon.device.iap.model.Receipt
import com.amazon.device.iap.model.RequestId
import com.newrelic.agent.android.instrumentation.LogInstrumentation

class AmazonPurchaseManager(val logger: (tag: String, log: String) -> Unit) {

    fun notifyFulfillment(receipt: Receipt) {
        // Always reports FULFILLED, so a caller that cannot deliver the item must not call this.
        PurchasingService.notifyFulfillment(receipt.receiptId, FulfillmentResult.FULFILLED)
    }

    fun getProduct(mySku: List<String>) {
        LogInstrumentation.d(TAG, "onStart: call getProductData for skus: $mySku")
        // Copying into a HashSet drops duplicate SKUs, since getProductData takes a Set; for
        // example ["a", "a", "b"] sends {"a", "b"}.
        val skusSet: MutableSet<String> = HashSet()
        for (sku in mySku) {
            skusSet.add(sku)
        }
        PurchasingService.getProductData(skusSet)
    }

    fun resume() {
        LogInstrumentation.d(TAG, "onResume: call getUserData")
        logger(TAG_LOGGER, "onResume: call getUserData")
        PurchasingService.getUserData()
        LogInstrumentation.d(TAG, "onResume: getPurchaseUpdates")
        logger(TAG_LOGGER, "onResume: getPurchaseUpdates")
        // Passing false asks only for purchase updates since the last call, not the whole purchase
        // history.
        PurchasingService.getPurchaseUpdates(false)
    }

    // User has selected an Item to Buy.
    fun onBuyMagazineClick(sku: String) {
        LogInstrumentation.d(TAG, "onBuyMagazineClick: requesku ($sku)")
        logger(TAG_LOGGER, "onBuyMagazineClick: requesku ($sku)")
        // The RequestId is only logged here; the purchase outcome comes back later through the
        // listener.
        val requestId: RequestId = PurchasingService.purchase(sku)
        LogInstrumentation.d(TAG, "onBuyMagazineClick: requestId ($requestId)")
        logger(TAG_LOGGER, "onBuyMagazineClick: requestId ($requestId)")
    }

    companion object {
        private const val TAG = "Amazon"
        /**
         * Every logger callback in this class uses this one tag, whichever method logs.
         */
        private const val TAG_LOGGER = "onPurchaseUpdatesResponse"
    }
}
