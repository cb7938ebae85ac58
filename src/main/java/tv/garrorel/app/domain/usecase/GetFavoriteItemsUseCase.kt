/*
 * Declares a use case that supplies favorite items as a Flow of NetworkResult-wrapped resource
 * domain models.
 */
package tv.garrorel.app.domain.usecase

import kotlinx.coroutines.flow.Flow

import tv.garrorel.app.domain.model.NetworkResult
import tv.garrorel.app.domain.model.ResourceDomainModel

interface GetFavoriteItemsUseCase {

    fun execute(): Flow<NetworkResult<List<ResourceDomainModel>>>
}
