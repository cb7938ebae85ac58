/*
 * Declares a use case that emits the product list as a Flow of NetworkResult values.
 */
package tv.garrorel.app.domain.usecase

import kotlinx.coroutines.flow.Flow
import tv.garrorel.app.domain.model.NetworkResult
import tv.garrorel.app.network.model.EvergenProductsResponse

interface GetProductsUseCase {
    fun execute(): Flow<NetworkResult<List<EvergenProductsResponse.GetProductsResponseMessage.ProductsResponseMessage>>>
}
