/*
 * Builds a flow that reads the saved favorite base URL, emits a loading state, then sends the
 * movie ID to the favorite-create endpoint through the repository on the IO dispatcher. A header
 * code of 0 means success, and a thrown exception becomes an error.
 */
package tv.garrorel.app.domain.usecase

import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.flowOn
import tv.garrorel.app.domain.model.NetworkResult
import tv.garrorel.app.domain.repo.Repository
import tv.garrorel.app.network.model.FavoriteAddRequest

class AddFavoriteUseCaseImplement(
  val repository: Repository,
  val coroutineDispatcherIO: CoroutineDispatcher,
  val getSavedSystemConfigurationParamUseCase: GetSavedSystemConfigurationParamUseCase) :
  AddFavoriteUseCase {

  override fun execute(movieId: String): Flow<NetworkResult<Boolean>> =
    flow {
      // This value is read inside the flow, so each collection picks up the value saved at that
      // moment.
      val favoriteURL =
        getSavedSystemConfigurationParamUseCase.execute("favoriteURL")
      emit(NetworkResult.LoadingState)
      runCatching {
        repository.addFavoriteItem(
          url = "${favoriteURL}user/favorite/create",
          favoriteAddRequest = FavoriteAddRequest(itemId = movieId),
          client = "pldt-plive-mobile")
      }.onSuccess { response ->
        val isSuccessful = response.header?.code == 0
        // For example, header code 0 gives Success(true), while code 3 or a null header gives
        // Success(false) rather than an Error.
        emit(NetworkResult.Success(isSuccessful))
      }.onFailure { exception ->
        val errorMessage = exception.message ?: "Something went wrong"
        // When the exception has no message, a fixed message is used instead.
        emit(NetworkResult.Error(errorMessage))
      }
    }.flowOn(coroutineDispatcherIO)
}
