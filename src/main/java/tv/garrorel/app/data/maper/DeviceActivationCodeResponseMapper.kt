/*
 * Reduces an activation response to its code, the first failure message and whether an access
 * token came back. A missing response message yields nulls and false.
 */
package tv.garrorel.app.data.maper

import tv.garrorel.app.domain.model.DeviceActivationCodeModel
import tv.garrorel.app.network.model.DeviceActivationCodeResponse

class DeviceActivationCodeResponseMapper : Mapper<DeviceActivationCodeResponse, DeviceActivationCodeModel> {

    override fun map(input: DeviceActivationCodeResponse): DeviceActivationCodeModel {
        val response = input.generateDeviceActivationCodeResponseMessage
        val activationCode = response?.activationCode
        val message = response?.failureMessage?.firstOrNull()?.errorMessage
        val isAccessTokenGenerated = response?.accessToken != null

        return DeviceActivationCodeModel(activationCode, message, isAccessTokenGenerated)
    }
}
