/*
 * Declares one execute that returns the continue-watching items as a NetworkResult flow.
 */
package tv.garrorel.app.domain.usecase

import kotlinx.coroutines.flow.Flow
import tv.garrorel.app.domain.model.NetworkResult
import tv.garrorel.app.domain.model.ResourceDomainModel

interface GetContinueWatchingItemsUseCase {

  fun execute() : Flow<NetworkResult<List<ResourceDomainModel?>>>
}
