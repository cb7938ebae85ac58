/*
 * Logs the user out and streams the outcome as NetworkResult values. With no saved access token it
 * only clears user data. Otherwise it reads three saved configuration values, builds a logout
 * request, emits a loading state and calls the logout endpoint. The response code, a listed
 * failure or an HTTP 401/403 decides what is emitted and whether local data is cleared. The work
 * runs on the injected IO dispatcher through flowOn and starts only when the flow is collected.
 */
package tv.garrorel.app.domain.usecase

import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.flowOn

import retrofit2.HttpException

import tv.garrorel.app.domain.model.NetworkResult
import tv.garrorel.app.domain.repo.Repository
import tv.garrorel.app.network.model.LogOutUserResponse
import tv.garrorel.app.network.model.LogoutRequest

class LogOutUseCaseImplement(
    val repository: Repository,
    val coroutineDispatcherIO: CoroutineDispatcher,
    val getSavedSystemConfigurationParamUseCase: GetSavedSystemConfigurationParamUseCase
) : LogOutUseCase {

    override fun execute(): Flow<NetworkResult<Boolean>> =
        flow {
            val accessToken = repository.getEvergenAccessToken()
            // A null or empty token skips the server call, so local data is cleared and success is
            // emitted with no loading state first.
            if (accessToken.isNullOrEmpty()) {
                repository.clearUserData()
                emit(NetworkResult.Success(true))
                return@flow
            }
            val umsUrl =
                getSavedSystemConfigurationParamUseCase.execute("UmsURL")
            val umsApiUser =
                getSavedSystemConfigurationParamUseCase.execute("umsApiUser")
            val channelPartnerID =
                getSavedSystemConfigurationParamUseCase.execute("channelPartnerID")

            val request =
                LogoutRequest(
                    LogoutRequest.LogOutUserRequestMessage(
                        "UMS_API_PASSWORD_PLACEHOLDER",
                        umsApiUser,
                        channelPartnerID
                    )
                )
            emit(NetworkResult.LoadingState)

            val result = runCatching {
                // The endpoint is the saved URL with logOutUser appended. For example, a URL
                // ending in "/" gives ".../logOutUser". Any thrown failure is captured in result.
                repository.evergenLogout(umsUrl + "logOutUser", request)
            }
            if (result.isSuccess) {
                val logOutResponse: LogOutUserResponse = result.getOrThrow()
                val responseMessage = logOutResponse.logOutUserResponseMessage
                val responseCode = responseMessage?.responseCode
                if (responseCode == "1") {
                    emit(NetworkResult.Success(responseCode?.toIntOrNull() == 1))
                } else {
                    // Only the first listed failure is reported. If that list is empty or absent,
                    // nothing follows the loading state, but cached entitlements are still cleared
                    // below.
                    val failureMessage = responseMessage?.failureMessage?.firstOrNull()
                    if (failureMessage != null) {
                        if (failureMessage.errorCode == "eV2124")
                            repository.clearUserData()
                        emit(NetworkResult.ErrorAPI(failureMessage.errorCode, failureMessage.errorMessage))
                    }
                }
                // Runs after every parsed response, success or failure, but not when the call
                // threw.
                repository.clearCachedEntitlements()
            } else {
                val nonNullErr = result.exceptionOrNull() ?: return@flow
                try {
                    // Failures that are not HTTP errors fail this cast and are reported as a generic error
                    val exception = nonNullErr as HttpException
                    // A 401 or 403 is reported as an invalid session and also clears local user
                    // data.
                    if (exception.code() == 403 || exception.code() == 401) {
                        repository.clearUserData()
                        emit(NetworkResult.ErrorAPI("${exception.code()}", "Invalid Session"))
                    } else {
                        emit(NetworkResult.Error(nonNullErr.message ?: "Something went wrong"))
                    }
                } catch (ex: ClassCastException) {
                    emit(NetworkResult.Error(nonNullErr.message ?: "Something went wrong"))
                }
            }
        }.flowOn(coroutineDispatcherIO)

}
