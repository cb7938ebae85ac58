/*
 * Requests a new Evergen token from the UMS refresh endpoint as a cold flow that runs on the IO
 * dispatcher. It first checks the repository for a stored refresh token. It then reads the UMS
 * URL, API user and channel partner ID from saved system configuration and builds the request
 * body. LoadingState is emitted before the repository call, and any exception from that call is
 * caught and emitted as Error rather than thrown to the collector.
 */
package tv.garrorel.app.domain.usecase

import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.flowOn

import tv.garrorel.app.domain.model.NetworkResult
import tv.garrorel.app.domain.repo.Repository
import tv.garrorel.app.network.model.EvergenTokenRefreshRequest

/**
 * RefreshEvergen
 */
class RefreshEvergenTokenUseCaseImplement(
    private val repository: Repository,
    private val coroutineDispatcherIO: CoroutineDispatcher,
    private val getSavedSystemConfigurationParamUseCase: GetSavedSystemConfigurationParamUseCase
) : RefreshEvergenTokenUseCase {

    override fun execute(): Flow<NetworkResult<Boolean>> = flow {
        // A null or empty stored refresh token ends the flow with a single Error and no
        // LoadingState, so no configuration is read and no request is sent.
        if (repository.getEvergenRefreshToken().isNullOrEmpty()) {
            emit(NetworkResult.Error("Something went wrong"))
            return@flow
        }
        val umsURL = getSavedSystemConfigurationParamUseCase.execute("UmsURL")
        val umsApiUser = getSavedSystemConfigurationParamUseCase.execute("umsApiUser")
        val channelPartnerID = getSavedSystemConfigurationParamUseCase.execute("channelPartnerID")
        val refreshToken = repository.getEvergenRefreshToken()
        val body = EvergenTokenRefreshRequest(
            refreshTokenRequestMessage = EvergenTokenRefreshRequest.RefreshTokenRequestMessage(
                apiPassword = "YOUR_UMS_API_PASSWORD",
                apiUser = umsApiUser,
                channelPartnerID = channelPartnerID,
                refreshToken = refreshToken!!
            )
        )
        emit(NetworkResult.LoadingState)
        kotlin.runCatching {
            repository.evergenTokenRefresh(
                url = "${umsURL}refreshToken",
                evergenTokenRefreshRequest = body
            )
        }.onSuccess { response ->
            emit(NetworkResult.Success(response))
        }.onFailure { exception ->
            emit(
                NetworkResult.Error(
                    exception = exception.message ?: "Something went wrong"
                )
            )
        }
    }.flowOn(coroutineDispatcherIO)
}
