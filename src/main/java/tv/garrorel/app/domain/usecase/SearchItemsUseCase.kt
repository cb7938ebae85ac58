/*
 * Search contract: a query string yields a flow of NetworkResult-wrapped lists of resources.
 */
package tv.garrorel.app.domain.usecase

import kotlinx.coroutines.flow.Flow
import tv.garrorel.app.domain.model.NetworkResult
import tv.garrorel.app.domain.model.ResourceDomainModel

interface SearchItemsUseCase {
    fun execute(searchRequest: String): Flow<NetworkResult<List<ResourceDomainModel>>>
}
