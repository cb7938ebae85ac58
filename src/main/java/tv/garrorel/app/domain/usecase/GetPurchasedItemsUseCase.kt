/*
 * Contract mapping purchased IDs to a flow of resource models wrapped in NetworkResult states.
 */
package tv.garrorel.app.domain.usecase

import kotlinx.coroutines.flow.Flow
import tv.garrorel.app.domain.model.NetworkResult
import tv.garrorel.app.domain.model.ResourceDomainModel

interface GetPurchasedItemsUseCase {
    fun execute(purchasedIds: List<String>): Flow<NetworkResult<List<ResourceDomainModel>>>
}
