/*
 * Contract for fetching the UPI code of a product SKU as a flow of network results.
 */
package tv.garrorel.app.domain.usecase

import kotlinx.coroutines.flow.Flow
import tv.garrorel.app.domain.model.NetworkResult
import tv.garrorel.app.network.model.upi.UPICodeResponse

interface GetUPICodeUseCase {
    fun execute(productSKU: String): Flow<NetworkResult<UPICodeResponse>>
}
