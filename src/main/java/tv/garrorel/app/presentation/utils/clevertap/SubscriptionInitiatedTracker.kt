/*
 * Sends a "Subscription_Initiated" CleverTap event built from the plan and offer details given at
 * construction plus the current content and display languages. No user or entitlement data is
 * fetched.
 */
package tv.garrorel.app.presentation.utils.clevertap

internal class SubscriptionInitiatedTracker(
    private val manager: ClevertapManager,
    private val offerCodeSelected: String?,
    private val paymentPlan: String?,
    private val planID: String?,
    private val currency: String?,
    private val actualPrice: Double?,
    private val discountedPrice: Double?,
    private val isConfirmed: Boolean?

) {
    suspend operator fun invoke() {

        val payload = mutableMapOf(
            "offerCodeSelected" to offerCodeSelected,
            "paymentPlan" to paymentPlan,
            "planID" to planID,
            "currency" to currency,
            "actualPrice" to actualPrice,
            "discountedPrice" to discountedPrice,
            "isConfirmed" to isConfirmed,
            "contentLanguage" to manager.getContentLanguageUseCase.execute(),
            "displayLanguage" to manager.getDisplayLanguageUseCase.execute()
        )

        // Null values are filtered out first, so unset optional fields are omitted. When the
        // default CleverTap instance is null, nothing is sent.
        manager.cleverTapDefaultInstance?.pushEvent(
            "Subscription_Initiated",
            payload.filterValues { it != null } as MutableMap<String, Any>
        )
    }
}
