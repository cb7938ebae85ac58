/*
 * Contract for a use case that emits network results holding a list of resource models for a URL.
 */
package tv.garrorel.app.domain.usecase

import kotlinx.coroutines.flow.Flow
import tv.garrorel.app.domain.model.NetworkResult
import tv.garrorel.app.domain.model.ResourceDomainModel

interface GetActionItemsUseCase {
    fun execute(url: String) : Flow<NetworkResult<List<ResourceDomainModel>>>
}
