/*
 * Contract for a parameterless search that streams recommended resources wrapped in NetworkResult.
 */
package tv.garrorel.app.domain.usecase

import kotlinx.coroutines.flow.Flow
import tv.garrorel.app.domain.model.NetworkResult
import tv.garrorel.app.domain.model.ResourceDomainModel

interface SearchRecommendedItemsUseCase {
    fun execute(): Flow<NetworkResult<List<ResourceDomainModel>>>
}
