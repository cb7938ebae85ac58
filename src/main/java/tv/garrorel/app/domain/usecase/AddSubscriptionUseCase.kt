/*
 * Declares the subscription-adding use case. Callers can omit the transaction message and label,
 * which default to "success" and the billing label.
 */
package tv.garrorel.app.domain.usecase

import kotlinx.coroutines.flow.Flow
import tv.garrorel.app.domain.model.NetworkResult
import tv.garrorel.app.network.model.EvergentAddSubscriptionResponse

interface AddSubscriptionUseCase {
    fun execute(
        transactionID: String,
        transactionMessage: String = "success",
        appServiceID: String,
        label: String = "App Store Billing"
    ): Flow<NetworkResult<EvergentAddSubscriptionResponse>>
}
