/*
 * Declares one use case returning, for the given ip and deviceId, a flow of NetworkResult holding
 * a nullable DeviceActivationCodeModel.
 */
package tv.garrorel.app.domain.usecase

import kotlinx.coroutines.flow.Flow
import tv.garrorel.app.domain.model.DeviceActivationCodeModel
import tv.garrorel.app.domain.model.NetworkResult

interface GetDeviceActivationCodeUseCase {
  fun execute(ip: String, deviceId: String): Flow<NetworkResult<DeviceActivationCodeModel?>>
}
