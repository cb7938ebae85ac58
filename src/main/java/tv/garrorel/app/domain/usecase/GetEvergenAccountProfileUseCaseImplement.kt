/*
 * Cold flow fetching the signed-in account's profile, run on the injected IO dispatcher. With no
 * access token it emits one Error and stops. With a stored profile and no refresh asked for, it
 * emits that profile without a network call or LoadingState. Otherwise it emits LoadingState, then
 * one outcome of the getAccountProfile request built from saved system configuration values.
 */
package tv.garrorel.app.domain.usecase

import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.flowOn
import retrofit2.HttpException
import tv.garrorel.app.domain.model.NetworkResult
import tv.garrorel.app.domain.repo.Repository
import tv.garrorel.app.domain.util.GET_PROFILE
import tv.garrorel.app.network.model.EvergenAccountProfileRequest
import tv.garrorel.app.network.model.EvergenAccountProfileResponse

/**
 * The signed-in account's profile (subscription status among it): the stored copy unless a
 * refresh is asked for, else UmsURL + getAccountProfile.
 */
class GetEvergenAccountProfileUseCaseImplement(
    val repository: Repository,
    val coroutineDispatcherIO: CoroutineDispatcher,
    val getSavedSystemConfigurationParamUseCase: GetSavedSystemConfigurationParamUseCase,
    private val hasEvergenAccessTokenUseCase: HasEvergenAccessTokenUseCase
) : GetEvergenAccountProfileUseCase {
    override fun execute(refreshAccountFromServer: Boolean): Flow<NetworkResult<EvergenAccountProfileResponse.GetAccountProfileResponseMessage>> =
        flow {
            if (!hasEvergenAccessTokenUseCase.getEvergenAccessToken()) {
                emit(NetworkResult.Error("Not logged In"))
                return@flow
            }
            val cached = repository.getEvergenAccountProfile()
            // A null stored profile forces the request even when refreshAccountFromServer is
            // false.
            if (cached != null && !refreshAccountFromServer) {
                emit(NetworkResult.Success(cached))
                return@flow
            }
            val request = EvergenAccountProfileRequest(
                EvergenAccountProfileRequest.GetAccountProfileRequestMessage(
                    "YOUR_UMS_API_PASSWORD",
                    getSavedSystemConfigurationParamUseCase.execute("umsApiUser"),
                    getSavedSystemConfigurationParamUseCase.execute("channelPartnerID")
                )
            )
            emit(NetworkResult.LoadingState)
            runCatching {
                // The URL is the saved "UmsURL" value with GET_PROFILE appended.
                repository.requestEvergenAccountProfile(
                    getSavedSystemConfigurationParamUseCase.execute("UmsURL") + GET_PROFILE, request
                )
            }.onSuccess { profile ->
                if (profile?.responseCode == "1") {
                    emit(NetworkResult.Success(profile))
                } else {
                    // Only the first failure entry is reported; a null profile or an empty failure
                    // list gives ErrorAPI(null, null).
                    val failure = profile?.failureMessage?.firstOrNull()
                    // For this error code the stored user data is cleared before the error is
                    // emitted, so it is already gone when collectors receive it.
                    if (failure?.errorCode == "eV2124") repository.clearUserData()
                    emit(NetworkResult.ErrorAPI(failure?.errorCode, failure?.errorMessage))
                }
            }.onFailure {
                val code = (it as? HttpException)?.code()
                // HTTP 401 or 403 becomes ErrorAPI with the code as text and "Invalid Session".
                // Any other exception, including other HTTP codes, becomes Error with the
                // exception message or a generic fallback.
                if (code == 401 || code == 403) emit(NetworkResult.ErrorAPI("$code", "Invalid Session"))
                else emit(NetworkResult.Error(it.message ?: "Something went wrong"))
            }
        }.flowOn(coroutineDispatcherIO)
}
