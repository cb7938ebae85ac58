/*
 * Declares a lookup keyed on content ID, content type, genre, season and episode numbers, and pn.
 * It returns a flow of network results wrapping a resource model.
 */
package tv.garrorel.app.domain.usecase

import kotlinx.coroutines.flow.Flow

import tv.garrorel.app.domain.model.NetworkResult
import tv.garrorel.app.domain.model.ResourceDomainModel

interface GetUpNextUseCase {
    fun execute(
        id: String,
        contentType: String,
        genre: String,
        seasonNumber: Int,
        episodeNumber: Int,
        pn: String,
    ): Flow<NetworkResult<ResourceDomainModel>>
}
