/*
 * Builds a payment-link request from saved configuration values and the current region, then wraps
 * the repository call in a cold Flow that reports loading, then either success or an error
 * message. Each collection reads the configuration and region again and makes one network call.
 * The whole block runs on the injected IO dispatcher through flowOn.
 */
package tv.garrorel.app.domain.usecase

import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.flowOn

import tv.garrorel.app.domain.model.NetworkResult
import tv.garrorel.app.domain.repo.Repository
import tv.garrorel.app.network.model.upi.PayTMQRPaymentLinkRequest
import tv.garrorel.app.network.model.upi.PayTMQRPaymentLinkResponse

class GetUPILinkUseCaseImplement(val repository: Repository,
                                 val coroutineDispatcherIO: CoroutineDispatcher,
                                 val getSavedSystemConfigurationParamUseCase: GetSavedSystemConfigurationParamUseCase,
                                 val getRegionUseCase: GetRegionUseCase
                                 ): GetUPILinkUseCase  {


    /**
     * Nothing runs until the flow is collected, and each collector triggers its own configuration
     * reads and request.
     */
    override fun execute(transactionID:String,mobileNumber:String): Flow<NetworkResult<PayTMQRPaymentLinkResponse>> {
        return flow {
            val umsURL = getSavedSystemConfigurationParamUseCase.execute("UmsURL")
            val umsAPIUser = getSavedSystemConfigurationParamUseCase.execute("umsApiUser")
            val channelPartnerID =getSavedSystemConfigurationParamUseCase.execute("channelPartnerID")
            val region = getRegionUseCase.execute()
            val sendPayTMQRPaymentLinkRequestMessage =
                PayTMQRPaymentLinkRequest.SendPayTMQRPaymentLinkRequestMessage(
                    apiPassword = "YOUR_UMS_KEY",
                    apiUser = umsAPIUser,
                    channelPartnerID = channelPartnerID,
                    country = region,
                    mobileNumber = mobileNumber,
                    transactionID = transactionID)

            val request = PayTMQRPaymentLinkRequest(sendPayTMQRPaymentLinkRequestMessage)

            // The configuration and region reads happen before this emit and outside runCatching,
            // so an exception there reaches the collector directly and is not turned into an Error
            // result.
            emit(NetworkResult.LoadingState)

            runCatching {
                // The path is appended to the configured base with no separator added, so UmsURL
                // must already end with one; for example, a base of "base/" gives
                // "base/sendPayTMQRPaymentLink".
                repository.getEvergenPayTMQRPaymentLink(
                    url = "${umsURL}sendPayTMQRPaymentLink",
                    payTMQRPaymentLinkRequest = request,
                )
            }.onSuccess {
                emit(NetworkResult.Success(it))
            }.onFailure {
                // An exception with a null message is reported with a fixed generic text instead.
                emit(NetworkResult.Error(it.message ?: "Something went wrong"))
            }


        }.flowOn(coroutineDispatcherIO)
    }

}
