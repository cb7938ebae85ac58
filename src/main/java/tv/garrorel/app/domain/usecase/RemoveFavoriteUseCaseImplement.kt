/*
 * Deletes a movie from favorites by joining the saved favoriteURL configuration with a delete path
 * and the movie ID, then calling the repository on the IO dispatcher. The flow emits LoadingState
 * first, then one Success or Error.
 */
package tv.garrorel.app.domain.usecase

import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.flowOn

import tv.garrorel.app.domain.model.NetworkResult
import tv.garrorel.app.domain.repo.Repository
import tv.garrorel.app.network.model.FavoriteAddDeleteResponse

/**
 * Remove favorite
 */
class RemoveFavoriteUseCaseImplement(
    private val repository: Repository,
    private val coroutineDispatcherIO: CoroutineDispatcher,
    private val getSavedSystemConfigurationParamUseCase: GetSavedSystemConfigurationParamUseCase
) : RemoveFavoriteUseCase {

    override fun execute(movieId: String): Flow<NetworkResult<Boolean>> = flow {
        val favoriteURL = getSavedSystemConfigurationParamUseCase.execute("favoriteURL")
        emit(NetworkResult.LoadingState)
        // A thrown exception becomes Error with its message. A completed call yields Success
        // holding true only when the response header code is 0. A missing header or any other code
        // gives Success(false), so collectors must check the value.
        kotlin.runCatching {
            repository.deleteFavoriteItem(
                url = "${favoriteURL}user/favorite/delete/$movieId",
                client = "YOUR_PARTNER_NAME"
            )
        }.onSuccess { response: FavoriteAddDeleteResponse ->
            emit(
                NetworkResult.Success(
                    data = (response.header?.code == 0)
                )
            )
        }.onFailure { exception ->
            emit(
                NetworkResult.Error(
                    exception = exception.message ?: "Something went wrong"
                )
            )
        }
    }.flowOn(coroutineDispatcherIO)
}
