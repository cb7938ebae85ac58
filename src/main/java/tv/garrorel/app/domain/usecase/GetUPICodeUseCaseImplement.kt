/*
 * Builds a payment QR-code request from saved configuration values, the device brand and model,
 * and the region, then sends it through the repository. The result is reported as a flow: a
 * loading state is emitted first, followed by either the response or an error message. The whole
 * flow runs on the injected IO dispatcher.
 */
package tv.garrorel.app.domain.usecase

import android.os.Build
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.flowOn
import tv.garrorel.app.domain.model.NetworkResult
import tv.garrorel.app.domain.repo.Repository
import tv.garrorel.app.network.model.upi.UPICodeRequest
import tv.garrorel.app.network.model.upi.UPICodeResponse

class GetUPICodeUseCaseImplement(
    val repository: Repository,
    val coroutineDispatcherIO: CoroutineDispatcher,
    val getSavedSystemConfigurationParamUseCase: GetSavedSystemConfigurationParamUseCase,
    val getRegionUseCase: GetRegionUseCase
) : GetUPICodeUseCase {
    override fun execute(productSKU: String): Flow<NetworkResult<UPICodeResponse>> = flow {
        val umsUrl = getSavedSystemConfigurationParamUseCase.execute("UmsURL")
        val umsApiUser = getSavedSystemConfigurationParamUseCase.execute("umsApiUser")
        val channelPartnerId =
            getSavedSystemConfigurationParamUseCase.execute("channelPartnerID")
        val brand = Build.BRAND
        val model = Build.MODEL
        val region = getRegionUseCase.execute()

        // The message is filled positionally, so reordering these arguments silently swaps fields
        // in the request.
        val reqBody = UPICodeRequest(
            UPICodeRequest.CreatePaymentQRCodeRequestMessage(
                "YOUR_API_PASSWORD",
                umsApiUser,
                brand,
                channelPartnerId,
                "PAYTMQR",
                "androidtv",
                productSKU,
                "PRODUCT",
                model,
                region
            )
        )
        emit(NetworkResult.LoadingState)
        // The endpoint name is appended directly to the saved base URL, and no separator is added.
        runCatching { repository.getEvergenUPICode(umsUrl + "createPaymentQRCode", reqBody) }.onSuccess {
            emit(NetworkResult.Success(it))
        }.onFailure {
            // A failure with a null message still yields an Error, using the generic text.
            emit(NetworkResult.Error(it.message ?: "Something went wrong"))
        }
    }.flowOn(coroutineDispatcherIO)
}
