/*
 * Contract for asking whether one movie, by its ID, is among the user's favorites.
 */
package tv.garrorel.app.domain.usecase

import kotlinx.coroutines.flow.Flow

import tv.garrorel.app.domain.model.NetworkResult

interface isFavoriteMovieUseCase {
    fun execute(
        movieId: String
    ): Flow<NetworkResult<Boolean>>
}
