/*
 * Contract for loading the storefront as a flow of network results.
 */
package tv.garrorel.app.domain.usecase

import kotlinx.coroutines.flow.Flow
import tv.garrorel.app.domain.model.NetworkResult
import tv.garrorel.app.network.model.StoreFrontData

interface GetStoreFrontUseCase {
    fun execute(): Flow<NetworkResult<StoreFrontData>>
}
