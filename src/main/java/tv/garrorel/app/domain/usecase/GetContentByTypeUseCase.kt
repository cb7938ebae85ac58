/*
 * Contract for loading the catalog containers of one content type as a flow of network results.
 */
package tv.garrorel.app.domain.usecase

import kotlinx.coroutines.flow.Flow
import tv.garrorel.app.domain.model.ContainerDomainModel
import tv.garrorel.app.domain.model.NetworkResult

interface GetContentByTypeUseCase {
    fun execute(contentType: String): Flow<NetworkResult<List<ContainerDomainModel>>>
}
