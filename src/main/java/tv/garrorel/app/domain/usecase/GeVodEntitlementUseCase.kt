/*
 * Contract for a one-shot suspend VOD entitlement lookup returning a single result.
 * refreshAccountFromServer defaults to false.
 */
package tv.garrorel.app.domain.usecase

import tv.garrorel.app.domain.model.NetworkResult
import tv.garrorel.app.network.model.upi.VodEntitlementResponse

interface GeVodEntitlementUseCase {
    suspend fun execute(refreshAccountFromServer: Boolean = false): NetworkResult<VodEntitlementResponse>
}
