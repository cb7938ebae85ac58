/*
 * Builds a "Subscription" analytics event for CleverTap and sends it, joining the purchase details
 * passed to the constructor with the latest entitlement data fetched for the current user. The
 * class is built with all transaction fields and then invoked as a suspending function. It reads
 * the user from the manager and collects the entitlements flow. On a successful result it
 * assembles plan, device and language values, drops null entries and pushes the event.
 */
package tv.garrorel.app.presentation.utils.clevertap

import android.os.Build
import kotlinx.coroutines.flow.collectLatest
import tv.garrorel.app.domain.model.NetworkResult

internal class SubscriptionCollector(
    val manager: ClevertapManager,
    private val offerApplied: Boolean?,
    private val paymentPlan: String?,
    private val paymentProvider: String?,
    private val orderID: Int?,
    private val planID: String?,
    private val paymentProviderOffer: String?,
    private val isAutoRenewalReSubscription: Boolean?,
    private val currency: String?,
    private val isAutoRenewal: Boolean?,
    private val failureReason: String?,
    private val actualPrice: Double?,
    private val subscriptionStatus: Boolean?,
    private val discountedPrice: Double?,
    private val transactionAmount: Double?,
    private val transactionID: String?,
    private val isUpgrade: Boolean?
) {

    suspend operator fun invoke() {
        // With no user set, nothing is fetched or sent. The user is also needed below to derive
        // isReferred.
        val user = manager._user.value ?: return
        // Only Success results build an event, so loading or error emissions from the entitlements
        // flow send nothing.
        manager.getEvergenEntitlementsUseCase.execute()
            .collectLatest {
                if (it is NetworkResult.Success) {
                    // Plan details come from the most recent entitlement, if any
                    val lastMessage =
                        it.data?.accountServiceMessage?.takeIf { it.isNotEmpty() }?.last()

                    // isReferred is true only when the user's referral code is non-null.
                    // deviceGroup is always "TV", and the other device fields come from
                    // android.os.Build.
                    val payload = mutableMapOf(
                        "offerApplied" to offerApplied,
                        "paymentMode" to lastMessage?.paymentMethod,
                        "isReferred" to (user.referralData?.referralCode != null),
                        "paymentPlan" to paymentPlan,
                        "paymentProvider" to paymentProvider,
                        "orderID" to orderID,
                        "planID" to planID,
                        "paymentProviderOffer" to paymentProviderOffer,
                        "isAutoRenewalReSubscription" to isAutoRenewalReSubscription,
                        "currency" to currency,
                        "isAutoRenewal" to isAutoRenewal,
                        "failureReason" to failureReason,
                        "actualPrice" to actualPrice,
                        "planStartDate" to lastMessage?.startDate,
                        "subscriptionStatus" to subscriptionStatus,
                        "discountedPrice" to discountedPrice,
                        "planEndDate" to lastMessage?.validityTill,
                        "contentLanguage" to manager.getContentLanguageUseCase.execute(),
                        "transactionAmount" to transactionAmount,
                        "transactionID" to transactionID,
                        "isUpgrade" to isUpgrade,
                        "deviceName" to Build.DEVICE,
                        "deviceGroup" to "TV",
                        "deviceManufacturer" to Build.MANUFACTURER,
                        "deviceModel" to Build.MODEL,
                        "displayLanguage" to manager.getDisplayLanguageUseCase.execute()
                    )

                    // filterValues removes null entries, so absent fields are left out of the
                    // event rather than sent as null. If cleverTapDefaultInstance is null, no
                    // event is pushed.
                    manager.cleverTapDefaultInstance?.pushEvent(
                        "Subscription",
                        payload.filterValues { it != null } as MutableMap<String, Any>?
                    )
                }
            }
    }
}
