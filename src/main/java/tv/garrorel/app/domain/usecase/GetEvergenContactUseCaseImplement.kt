/*
 * Fetches the user's contact record from the UMS service as a Flow. It reads the UMS base URL, API
 * user and channel partner ID from saved configuration, builds the request, emits a loading state
 * and then calls the repository. The outcome becomes one NetworkResult: success when the response
 * code is "1", an API error from the first failure entry, or an error for HTTP and other
 * exceptions. All work runs on the injected IO dispatcher through flowOn.
 */
package tv.garrorel.app.domain.usecase

import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.flowOn

import retrofit2.HttpException

import tv.garrorel.app.domain.model.NetworkResult
import tv.garrorel.app.domain.repo.Repository
import tv.garrorel.app.network.model.EvergenGetContactRequest
import tv.garrorel.app.network.model.EvergenGetContactResponse

class GetEvergenContactUseCaseImplement(
    val repository: Repository,
    val coroutineDispatcherIO: CoroutineDispatcher,
    val getSavedSystemConfigurationParamUseCase: GetSavedSystemConfigurationParamUseCase
) : GetEvergenContactUseCase {
    /**
     * The flow is cold, so each collection repeats the configuration reads and the network
     * request.
     */
    override fun execute(): Flow<NetworkResult<EvergenGetContactResponse>> = flow {
        val defaultErrorMessage = "Something went wrong"

        // The saved base URL is joined directly to "getContact" at the call, with no separator
        // added between them.
        val evergenUmsUrl = getSavedSystemConfigurationParamUseCase.execute("UmsURL")
        val umsApiUser = getSavedSystemConfigurationParamUseCase.execute("umsApiUser")
        val channelPartnerID = getSavedSystemConfigurationParamUseCase.execute("channelPartnerID")

        val getContactRequestBody = EvergenGetContactRequest(
            EvergenGetContactRequest.GetContactRequestMessage(
                apiPassword = "SYSTEM_PASSWORD_PLACEHOLDER",
                channelPartnerID = channelPartnerID,
                apiUser = umsApiUser
            )
        )
        // Loading is emitted before the call, so collectors see it first even when no result
        // follows.
        emit(NetworkResult.LoadingState)

        kotlin.runCatching {
            repository.evergenGetContact(evergenUmsUrl + "getContact", getContactRequestBody)
        }.onSuccess {
            val responseMessage = it?.getContactResponseMessage
            when {
                // Only responseCode "1" counts as success. Any other code reports the first
                // failure entry, and emits nothing if that list is null or empty.
                responseMessage?.responseCode == "1" -> emit(NetworkResult.Success(it!!))
                responseMessage != null -> {
                    responseMessage.failureMessage?.firstOrNull()?.let { failureMessage ->
                        if (failureMessage.errorCode == "eV2124") {
                            // Error code eV2124 also clears stored user data before the error is
                            // emitted.
                            repository.clearUserData()
                        }
                        emit(
                            NetworkResult.ErrorAPI(
                                code = failureMessage.errorCode,
                                message = failureMessage.errorMessage
                            )
                        )
                    }
                }
                else -> {
                    // No response message: nothing is emitted
                }
            }
        }.onFailure {
            // Anything that is not an HttpException falls back to a generic error
            try {
                val httpException = it as HttpException
                // Statuses 401 and 403 both become ErrorAPI with the status as text, for example
                // "401", and the message "Invalid Session".
                when (httpException.code()) {
                    403, 401 -> {
                        emit(
                            NetworkResult.ErrorAPI(
                                code = "${httpException.code()}",
                                message = "Invalid Session"
                            )
                        )
                    }
                    else -> emit(NetworkResult.Error(it.message ?: defaultErrorMessage))
                }
            } catch (e: ClassCastException) {
                emit(NetworkResult.Error(it.message ?: defaultErrorMessage))
            }
        }
    }.flowOn(coroutineDispatcherIO)
}
