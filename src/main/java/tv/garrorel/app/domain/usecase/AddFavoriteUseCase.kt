/*
 * Declares the contract for marking a movie as a favorite.
 */
package tv.garrorel.app.domain.usecase

import kotlinx.coroutines.flow.Flow
import tv.garrorel.app.domain.model.NetworkResult

interface AddFavoriteUseCase {
  fun execute(movieId: String): Flow<NetworkResult<Boolean>>
}
