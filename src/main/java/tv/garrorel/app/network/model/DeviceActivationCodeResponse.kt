/*
 * Gives Gson a target for the activation-code response, mirroring the request's wrapper shape.
 * Every field at every level is nullable with a null default, so a body missing any key still
 * parses. Callers must null-check the wrapper before reading tokens, the activation code or
 * failures.
 */
package tv.garrorel.app.network.model

import com.google.gson.annotations.SerializedName

/**
 * Model untuk API response dari Device Activation API
 */
data class DeviceActivationCodeResponse(
    @SerializedName("GenerateDeviceActivationCodeResponseMessage")
    val generateDeviceActivationCodeResponseMessage: GenerateDeviceActivationCodeResponseMessage? = null
) {
    /**
     * responseCode is kept as a String rather than a number. failureMessage may be null, empty or
     * hold several entries.
     */
    data class GenerateDeviceActivationCodeResponseMessage(
        @SerializedName("accessToken")
        val accessToken: String? = null,
        @SerializedName("activationCode")
        val activationCode: String? = null,
        @SerializedName("channelPartnerID")
        val channelPartnerID: String? = null,
        @SerializedName("failureMessage")
        val failureMessage: List<FailureMessage>? = null,
        @SerializedName("message")
        val message: String? = null,
        @SerializedName("refreshToken")
        val refreshToken: String? = null,
        @SerializedName("responseCode")
        val responseCode: String? = null,
        @SerializedName("sessionToken")
        val sessionToken: String? = null
    ) {
        /**
         * One failure entry, pairing an error code string with its message text; either may be
         * absent.
         */
        data class FailureMessage(
            @SerializedName("errorCode")
            val errorCode: String? = null,
            @SerializedName("errorMessage")
            val errorMessage: String? = null
        )
    }
}
