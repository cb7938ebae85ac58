/*
 * Sends search text to a fixed search-history endpoint as a cold flow on the injected dispatcher.
 * Collectors see LoadingState, then Success with the created query or Error.
 */
package tv.garrorel.app.domain.usecase

import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.flowOn

import tv.garrorel.app.domain.model.NetworkResult
import tv.garrorel.app.domain.repo.Repository
import tv.garrorel.app.network.model.CreatedSearchQueryResponse
import tv.garrorel.app.network.model.SearchQueryRequest

class CreateSearchQueryUseCaseImpl(
    val repository: Repository,
    val coroutineDispatcherIO: CoroutineDispatcher,
    val getSavedSystemConfigurationParamUseCase: GetSavedSystemConfigurationParamUseCase
) : CreateSearchQueryUseCase {
    override fun execute(searchQuery: String): Flow<NetworkResult<CreatedSearchQueryResponse>> {
        return flow {
            val request = SearchQueryRequest(
                text = searchQuery
            )
            emit(NetworkResult.LoadingState)
            val url = "https://search-history.api.example/user/search/create"
            // Any exception from the repository becomes an Error carrying its message, or a fixed
            // text when there is none.
            val result = runCatching {
                repository.createSearchQuery(url, request)
            }
            if(result.isSuccess) emit(NetworkResult.Success(result.getOrThrow()))
            else emit(NetworkResult.Error(result.exceptionOrNull()?.message?: "Something went wrong"))
        }.flowOn(coroutineDispatcherIO)
    }
}
