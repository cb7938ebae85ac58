/*
 * Checks whether a movie is a favorite by calling a lookup endpoint built from the saved favorites
 * base URL and the movie ID. The flow emits a loading state, then either a Boolean success or an
 * error message. The work runs on the injected IO dispatcher.
 */
package tv.garrorel.app.domain.usecase

import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.flowOn

import tv.garrorel.app.domain.model.NetworkResult
import tv.garrorel.app.domain.repo.Repository

class isFavoriteMovieUseCaseImplement(
    private val repository: Repository,
    private val coroutineDispatcherIO: CoroutineDispatcher,
    private val getSavedSystemConfigurationParamUseCase: GetSavedSystemConfigurationParamUseCase
) : isFavoriteMovieUseCase {
    override fun execute(movieId: String): Flow<NetworkResult<Boolean>> {
        return flow {
            val gwUrl=getSavedSystemConfigurationParamUseCase.execute("favoriteURL")
            // Emit loading state
            emit(NetworkResult.LoadingState)
            val result = runCatching {
                repository.getFavoriteItem(
                    gwUrl + "user/favorite/lookup/"+movieId,
                    "YOUR_CHANNEL_PARTNER_ID"
                )
            }
            result.onSuccess { response ->

                val favoriteItemId = response.data?.itemId

                // A movie counts as a favorite only when the returned item ID equals the requested
                // one. A null data block or a null item ID gives false.
                val isFavorite = favoriteItemId==movieId
                emit(NetworkResult.Success(isFavorite))
            }
            result.onFailure {
                emit(NetworkResult.Error(it.message ?: "Something went wrong"))
            }
        }.flowOn(coroutineDispatcherIO)
    }
}
