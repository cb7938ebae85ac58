/*
 * Builds one activation code request from three saved configuration values and the device details,
 * then polls the repository on the IO dispatcher. Before each call it emits a loading state, and
 * after the call it emits a success or an error result. Polling repeats every ten seconds and
 * stops only once a response reports activationSuccess.
 */
package tv.garrorel.app.domain.usecase

import android.os.Build
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.flowOn
import tv.garrorel.app.domain.model.DeviceActivationCodeModel
import tv.garrorel.app.domain.model.NetworkResult
import tv.garrorel.app.domain.repo.Repository
import tv.garrorel.app.network.model.DeviceActivationCodeRequest

class GetDeviceActivationCodeUseCaseImplement(
    val repository: Repository,
    val coroutineDispatcherIO: CoroutineDispatcher,
    val getSavedSystemConfigurationParamUseCase: GetSavedSystemConfigurationParamUseCase
) :
    GetDeviceActivationCodeUseCase {

    override fun execute(
        ip: String,
        deviceId: String,
    ): Flow<NetworkResult<DeviceActivationCodeModel>> = flow {

        // These values are read once per collection, so values saved while polling goes on are not
        // picked up until the flow is collected again.
        val umsUrl = getSavedSystemConfigurationParamUseCase.execute("UmsURL")
        val umsApiUser = getSavedSystemConfigurationParamUseCase.execute("umsApiUser")
        val channelPartnerIdParent = getSavedSystemConfigurationParamUseCase.execute("channelPartnerIdParent")

        val generateDeviceActivationCodeRequest = DeviceActivationCodeRequest(
            DeviceActivationCodeRequest.GenerateDeviceActivationCodeRequestMessage(
                apiUser = umsApiUser,
                apiPassword = "YOUR_UMS_API_PASSWORD",
                channelPartnerID = channelPartnerIdParent,
                deviceDetails = DeviceActivationCodeRequest.GenerateDeviceActivationCodeRequestMessage.DeviceDetailsRequestMessage(
                    modelNo = Build.DEVICE,
                    deviceName = "Android TV",
                    deviceType = "mobile",
                    location = ip,
                    appType = Build.BRAND,
                    serialNo = deviceId,
                    userAgent = "okhttp/4.12.0",
                ),
            )
        )

        var keepPolling = true // Control flag

        // Poll every 10 seconds until the device reports a successful activation
        while (keepPolling) {
            emit(NetworkResult.LoadingState)
            // A thrown repository error becomes an Error result here instead of ending the flow,
            // so the next iteration simply retries.
            runCatching {
                // The endpoint name is joined directly onto umsUrl with no separator added.
                repository.requestDeviceActivationCode(
                    "${umsUrl}generateDeviceActivationCode",
                    generateDeviceActivationCodeRequest
                )
            }.fold(
                onSuccess = { response ->
                    keepPolling = !response.activationSuccess
                    emit(NetworkResult.Success(response))
                },
                onFailure = { error ->
                    error.let {
                        emit(NetworkResult.Error(error.message ?: "Something went wrong"))
                    }
                },
            )
            // The wait also runs after the successful response, so the flow completes ten seconds
            // after activation is reported.
            delay(10000L)
        }
    }.flowOn(coroutineDispatcherIO)
}
