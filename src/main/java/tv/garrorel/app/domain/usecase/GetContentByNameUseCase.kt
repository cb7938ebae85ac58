/*
 * Contract for finding a resource by movie name and content type, streamed as network results.
 */
package tv.garrorel.app.domain.usecase

import kotlinx.coroutines.flow.Flow

import tv.garrorel.app.domain.model.NetworkResult
import tv.garrorel.app.domain.model.ResourceDomainModel

interface GetContentByNameUseCase {

    fun execute(
        movieName: String,
        contentType: String
    ): Flow<NetworkResult<ResourceDomainModel>>
}
