/*
 * Fetches configuration attributes from the repository as a cold flow on the IO dispatcher,
 * emitting a loading state first, then a success holding the map or an error message.
 */
package tv.garrorel.app.domain.usecase

import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.flowOn

import tv.garrorel.app.domain.model.NetworkResult
import tv.garrorel.app.domain.repo.Repository
import tv.garrorel.app.network.model.ConfigResponse

class GetConfigurationUseCaseImplement(
    val repository: Repository,
    val coroutineDispatcherIO: CoroutineDispatcher
) : GetConfigurationUseCase {

    override fun execute(): Flow<NetworkResult<Map<String, ConfigResponse.Datum.Attr>>> =
        flow {
            emit(NetworkResult.LoadingState)
            // runCatching turns a thrown exception into a failed Result, so an error is emitted
            // with its message or the fallback text.
            val result = kotlin.runCatching {
                repository.getConfiguration("plive-mobile", "pldt-plive-mobile")
            }
            result.getOrNull()?.let { emit(NetworkResult.Success(it)) }
            result.exceptionOrNull()?.let {
                emit(
                    NetworkResult.Error(
                        it.message ?: "Something went wrong"
                    )
                )
            }
        }.flowOn(coroutineDispatcherIO)
}
