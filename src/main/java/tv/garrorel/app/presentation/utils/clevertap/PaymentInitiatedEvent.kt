/*
 * Reports the start of a payment as a Payment_Initiated event. It combines plan, price, currency
 * and payment mode details with the content and display languages that the manager's use cases
 * return when invoked. Nullable fields let callers send only what they know at that point.
 */
package tv.garrorel.app.presentation.utils.clevertap

internal class PaymentInitiatedEvent(
    private val offerApplied: Boolean?,
    private val transactionAmount: Int?,
    private val paymentPlan: String?,
    private val paymentMode: String?,
    private val planID: String?,
    private val paymentSubMode: String?,
    private val currency: String?,
    private val paymentSubModeOffer: String?,
    private val actualPrice: Int?,
    private val discountedPrice: Int?,
    private val manager: ClevertapManager
) {

    suspend operator fun invoke() = with(manager) {
        val contentLanguage = getContentLanguageUseCase.execute()
        val displayLanguage = getDisplayLanguageUseCase.execute()
        // The discounted price goes out under the key discountPrice rather than the field's own
        // name, so anything reading the event must look for that key.
        val params = mutableMapOf(
            "offerApplied" to offerApplied,
            "transactionAmount" to transactionAmount,
            "paymentPlan" to paymentPlan,
            "paymentMode" to paymentMode,
            "planID" to planID,
            "paymentSubMode" to paymentSubMode,
            "currency" to currency,
            "paymentSubModeOffer" to paymentSubModeOffer,
            "actualPrice" to actualPrice,
            "contentLanguage" to contentLanguage,
            "discountPrice" to discountedPrice,
            "displayLanguage" to displayLanguage,
        )
        // Properties without a value are left out of the event
        cleverTapDefaultInstance?.pushEvent("Payment_Initiated", params.filterValues { it != null })
    }
}
