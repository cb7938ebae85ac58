/*
 * Declares a use case that turns search text into a flow of result states.
 */
package tv.garrorel.app.domain.usecase

import kotlinx.coroutines.flow.Flow

import tv.garrorel.app.domain.model.NetworkResult
import tv.garrorel.app.network.model.CreatedSearchQueryResponse

interface CreateSearchQueryUseCase {
    fun execute(searchQuery: String): Flow<NetworkResult<CreatedSearchQueryResponse>>
}
