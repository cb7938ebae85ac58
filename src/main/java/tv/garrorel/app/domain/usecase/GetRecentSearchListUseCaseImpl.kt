package tv.garrorel.app.domain.usecase

import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.flowOn

import tv.garrorel.app.domain.model.NetworkResult
import tv.garrorel.app.domain.repo.Repository
import tv.garrorel.app.network.model.RecentSearchResponse

/**
 * Use Case: Encapsulates the business logic for GetRecentSearchListUseCaseImpl operation.
 * 
 * [Clean Architecture] UseCases orchestrate data flow between repositories and the UI layer,
 * containing the core business rules of the application.
 *
 * @property repository The repository for data access.
 * @property coroutineDispatcherIO Dispatcher the flow runs on.
 * @property getSavedSystemConfigurationParamUseCase GetSavedSystemConfigurationParamUseCase
 */
class GetRecentSearchListUseCaseImpl(val repository: Repository,
    val coroutineDispatcherIO: CoroutineDispatcher,
    val getSavedSystemConfigurationParamUseCase: GetSavedSystemConfigurationParamUseCase) : GetRecentSearchListUseCase {
    /**
     * Emits LoadingState, then one Success or Error; request failures are emitted as Error instead
     * of thrown.
     */
    override fun execute(): Flow<NetworkResult<RecentSearchResponse>> {
        return flow<NetworkResult<RecentSearchResponse>> {
            // LoadingState goes out before the request starts, so the UI can show progress while
            // it runs.
            emit(NetworkResult.LoadingState)
            val url = "https://search-history.api.example/user/search/list"
            // The arguments 1 and 50 are fixed here, so callers cannot change them.
            val apiResult = runCatching { repository.getRecentSearchList(url, 1, 50) }
            if (apiResult.isSuccess) {
                val response = apiResult.getOrThrow()
                emit(NetworkResult.Success(response))
            }
            // Uses a fixed message when the exception carries none.
            apiResult.onFailure { e: Throwable ->
                emit(NetworkResult.Error(e.message ?: "Something went wrong"))
            }
        }.flowOn(coroutineDispatcherIO)
    }
}
