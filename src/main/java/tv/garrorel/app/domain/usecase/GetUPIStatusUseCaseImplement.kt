/*
 * Queries the status of a transaction on a payment channel fixed to PAYTMQR. It reads saved
 * configuration values, wraps them in a request, and reports the repository result through a cold
 * Flow as loading, then success or error, all on the IO dispatcher. Unlike the link-creation use
 * case, this request carries no region.
 */
package tv.garrorel.app.domain.usecase

import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.flowOn

import tv.garrorel.app.domain.model.NetworkResult
import tv.garrorel.app.domain.repo.Repository
import tv.garrorel.app.network.model.upi.TransactionStatusRequest
import tv.garrorel.app.network.model.upi.TransactionStatusResponse

class GetUPIStatusUseCaseImplement(val repository: Repository,
                                 val coroutineDispatcherIO: CoroutineDispatcher,
                                   val getSavedSystemConfigurationParamUseCase: GetSavedSystemConfigurationParamUseCase,
                                   val getRegionUseCase: GetRegionUseCase
): GetUPIStatusUseCase  {

    override fun execute(transactionID:String): Flow<NetworkResult<TransactionStatusResponse>> {
            return flow {
                val umsURL = getSavedSystemConfigurationParamUseCase.execute("UmsURL")
                val umsAPIUser = getSavedSystemConfigurationParamUseCase.execute("umsApiUser")
                val channelPartnerID =getSavedSystemConfigurationParamUseCase.execute("channelPartnerID")
                val requestMessage = TransactionStatusRequest.GetTransactionStatusV2RequestMessage(
                    apiPassword = "YOUR_UMS_KEY",
                    apiUser = umsAPIUser,
                    channelPartnerID = channelPartnerID,
                    paymentChannel = "PAYTMQR",
                    transactionId = transactionID
                )
                val request = TransactionStatusRequest(requestMessage)

                // The configuration reads above run before this emit and outside runCatching, so
                // their exceptions propagate to the collector instead of becoming an Error.
                emit(NetworkResult.LoadingState)

                runCatching {
                    // The URL is the base plus "getTransactionStatusV2" with nothing inserted
                    // between them, so the configured base must end with a separator.
                    repository.getEvergenTransactionStatus(
                        url = "${umsURL}getTransactionStatusV2",
                        transactionStatusRequest = request
                    )
                }.onSuccess {
                    emit(NetworkResult.Success(it))
                }.onFailure {
                    // A null exception message falls back to the generic text.
                    emit(NetworkResult.Error(it.message ?: "Something went wrong"))
                }


            }.flowOn(coroutineDispatcherIO)
        }

}
