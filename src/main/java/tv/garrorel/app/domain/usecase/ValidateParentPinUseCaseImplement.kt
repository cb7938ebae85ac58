/*
 * Checks a parental-control PIN against a remote service and reports the outcome as a cold flow.
 * Each collection reads the endpoint base and account fields from saved configuration, builds the
 * request, emits a loading state, then emits either a Boolean success or an error message. All of
 * this runs on the injected IO dispatcher.
 */
package tv.garrorel.app.domain.usecase

import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.flowOn

import tv.garrorel.app.domain.model.NetworkResult
import tv.garrorel.app.domain.repo.Repository
import tv.garrorel.app.network.model.ValidateParentalControlPINRequest
import tv.garrorel.app.network.model.ValidateParentalControlPINRequest.ValidateParentalControlPINRequestMessage

class ValidateParentPinUseCaseImplement(
    private val repository: Repository,
    private val coroutineDispatcherIO: CoroutineDispatcher,
    private val getSavedSystemConfigurationParamUseCase: GetSavedSystemConfigurationParamUseCase

) : ValidateParentPinUseCase {
    override fun execute(pinCode: String): Flow<NetworkResult<Boolean>> {
        return flow {

            // Configuration is read inside the flow block, so every collection uses the values
            // saved at that moment rather than values captured at construction.
            val baseUrlValidatePin =getSavedSystemConfigurationParamUseCase.execute("UmsURL")
            val umsApiUser= getSavedSystemConfigurationParamUseCase.execute("umsApiUser")
            val channelPartnerID=getSavedSystemConfigurationParamUseCase.execute("channelPartnerID")
            val PIN_API_KEY = "YOUR_PIN_API_KEY"




            // The nested message takes its four fields by position: key, API user, partner ID,
            // then the caller's PIN.
            val requestBody = ValidateParentalControlPINRequest(
                    ValidateParentalControlPINRequestMessage(
                            PIN_API_KEY,
                            umsApiUser,
                            channelPartnerID,
                            pinCode
                    )
            )
            emit(NetworkResult.LoadingState)
            val result = runCatching {

                // The endpoint name is appended with no separator, so the configured base must
                // already end with any delimiter the path needs.
                repository.validatePin(
                        baseUrlValidatePin + "validateParentalControlPIN",
                        requestBody,
                )
            }
            result
                    .onSuccess { response ->
                        val pinResponse =
                                response.validateParentalControlPINResponseMessage?.responseCode?.toIntOrNull()
                        // Only a response code that parses to 1 counts as valid. For example, "1"
                        // gives true, while "0", non-numeric text or a missing message or code
                        // gives false.
                        emit(NetworkResult.Success(pinResponse == 1))
                    }
            result
                    .onFailure {
                        it.let {
                            // A thrown exception with no message still produces an error with this
                            // fallback text.
                            emit(NetworkResult.Error(it.message ?: "Something went wrong"))
                        }
                    }
        }
                .flowOn(coroutineDispatcherIO)
    }
}
