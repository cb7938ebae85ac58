/*
 * Builds a cold flow that authenticates a device: it reads a base URL from saved configuration,
 * posts the client and device IDs to the token path under it, and reports the outcome as
 * NetworkResult states. Collectors see LoadingState first, then either Success or Error.
 */
package tv.garrorel.app.domain.usecase

import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.flowOn

import tv.garrorel.app.domain.model.NetworkResult
import tv.garrorel.app.domain.repo.Repository
import tv.garrorel.app.network.model.AuthGWRequest
import tv.garrorel.app.network.model.AuthGWResponse

class AuthGWUseCaseImplement(
    val repository: Repository,
    val coroutineDispatcherIO: CoroutineDispatcher,
    val getSavedSystemConfigurationParamUseCase: GetSavedSystemConfigurationParamUseCase
) : AuthGWUseCase {
    override fun execute(deviceID: String, clientID: String): Flow<NetworkResult<AuthGWResponse>> {
        // flowOn moves the whole block, including the configuration read and the repository call,
        // onto the injected dispatcher.
        return flow {
            // This read runs before LoadingState and outside runCatching, so an exception here
            // reaches the collector instead of becoming an Error.
            val url = getSavedSystemConfigurationParamUseCase.execute("guestFlatURL")
            val request = AuthGWRequest(
                clientID = clientID,
                deviceID = deviceID
            )

            emit(NetworkResult.LoadingState)
            val result = runCatching {
                repository.authGW("$url/platform/access/token", request)
            }

            // When the exception carries no message, the Error gets a fixed fallback text.
            if(result.isSuccess) emit(NetworkResult.Success(result.getOrThrow()))
            else emit(NetworkResult.Error(result.exceptionOrNull()?.message?: "Something went wrong"))
        }.flowOn(coroutineDispatcherIO)
    }
}
