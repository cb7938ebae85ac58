/*
 * Registers a completed store purchase as a subscription with the remote subscription service.
 * Each collection reads three saved configuration values, builds the nested request around the
 * caller's transaction, emits a loading state and posts the request through the repository on the
 * IO dispatcher. Response code "1" yields Success carrying the whole response. Otherwise the first
 * failure entry becomes ErrorAPI, and one error code also clears stored user data first.
 * Exceptions thrown by the call become Error.
 */
package tv.garrorel.app.domain.usecase

import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.flowOn
import tv.garrorel.app.domain.model.NetworkResult
import tv.garrorel.app.domain.repo.Repository
import tv.garrorel.app.network.model.EvergentAddSubscriptionRequest
import tv.garrorel.app.network.model.EvergentAddSubscriptionResponse

class AddSubscriptionUseCaseImplement(
    val repository: Repository,
    val coroutineDispatcherIO: CoroutineDispatcher,
    val getSavedSystemConfigurationParamUseCase: GetSavedSystemConfigurationParamUseCase
) : AddSubscriptionUseCase {

    override fun execute(
        transactionID: String,
        transactionMessage: String,
        appServiceID: String,
        label: String
    ): Flow<NetworkResult<EvergentAddSubscriptionResponse>> {
        return flow {
            // This value is the base of the addSubscription path. The other two values fill the
            // API user and channel partner fields of the request.
            val addSubscriptionAPIUrl =
                getSavedSystemConfigurationParamUseCase.execute("UmsURL")
            val umsApiUser =
                getSavedSystemConfigurationParamUseCase.execute("umsApiUser")
            val channelPartnerID =
                getSavedSystemConfigurationParamUseCase.execute("channelPartnerID")


            // Amount is fixed at "1" and service type at "Product". Only the transaction ID,
            // message, service ID and label come from the caller.
            val evergentAddSubscriptionRequest = EvergentAddSubscriptionRequest(
                EvergentAddSubscriptionRequest.AddSubscriptionRequestMessage(
                    apiPassword = "YOUR_UMS_API_PASSWORD",
                    apiUser = umsApiUser,
                    appServiceID = appServiceID,
                    channelPartnerID = channelPartnerID,
                    paymentmethodInfo = EvergentAddSubscriptionRequest.AddSubscriptionRequestMessage.PaymentmethodInfo(
                        label = label,
                        transactionReferenceMsg = EvergentAddSubscriptionRequest.AddSubscriptionRequestMessage.PaymentmethodInfo.TransactionReferenceMsg(
                            amount = "1",
                            txID = transactionID,
                            txMsg = transactionMessage
                        )
                    ),
                    serviceType = "Product"
                )
            )
            // Loading is emitted after the request is built but before the network call starts.
            emit(NetworkResult.LoadingState)
            runCatching {
                repository.addEvergenSubscription(
                    url = "${addSubscriptionAPIUrl}addSubscription",
                    evergentAddSubscriptionRequest = evergentAddSubscriptionRequest
                )
            }.onSuccess { response ->
                when (response.addSubscriptionResponseMessage?.responseCode) {
                    "1" -> emit(NetworkResult.Success(response))
                    else -> {
                        // If the code is not "1" and the response has no failure entry, nothing
                        // more is emitted, so collectors see only the loading state.
                        response.addSubscriptionResponseMessage?.failureMessage?.firstOrNull()?.let { failure ->
                            if (failure.errorCode == "eV2124") {
                                // Only error code eV2124 clears user data, and it does so before
                                // the error is emitted. Other failure codes leave stored data
                                // untouched.
                                repository.clearUserData()
                            }
                            emit(
                                NetworkResult.ErrorAPI(
                                    code = failure.errorCode,
                                    message = failure.errorMessage
                                )
                            )
                        }
                    }
                }

            }.onFailure { exception ->
                val errorMessage = exception.message ?: "Something went wrong"
                // This handles any exception from the repository call, and a null message falls
                // back to a fixed text.
                emit(NetworkResult.Error(errorMessage))
            }
        }.flowOn(coroutineDispatcherIO)
    }
}
