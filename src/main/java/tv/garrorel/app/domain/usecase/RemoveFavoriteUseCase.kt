package tv.garrorel.app.domain.usecase

import kotlinx.coroutines.flow.Flow

import tv.garrorel.app.domain.model.NetworkResult

/**
 * Contract for removing one movie from favorites, reporting progress and outcome as a flow.
 */
interface RemoveFavoriteUseCase {
    fun execute(movieId: String): Flow<NetworkResult<Boolean>>
}
