/*
 * Builds the Gson request body for generating a device activation code as three nested data
 * classes. The top level has one field under "GenerateDeviceActivationCodeRequestMessage". Inside
 * it sit the API credentials, partner ID, locale and an optional device-details object. Callers
 * fill only the values they have, and the rest stay at their defaults.
 */
package tv.garrorel.app.network.model

import com.google.gson.annotations.SerializedName

/**
 * Root request model for the device activation code API.
 * Wraps the payload inside "GenerateDeviceActivationCodeRequestMessage".
 */
data class DeviceActivationCodeRequest(
    @SerializedName("GenerateDeviceActivationCodeRequestMessage")
    val generateDeviceActivationCodeRequestMessage: GenerateDeviceActivationCodeRequestMessage
) {

    /**
     * Every field except locale is nullable and defaults to null. Locale is non-null and falls
     * back to "en_US" when the caller omits it.
     */
    data class GenerateDeviceActivationCodeRequestMessage(
        @SerializedName("apiUser")
        val apiUser: String? = null,
        @SerializedName("apiPassword")
        val apiPassword: String? = null,
        @SerializedName("channelPartnerID")
        val channelPartnerID: String? = null,
        @SerializedName("locale")
        val locale: String = "en_US",
        @SerializedName("deviceDetails")
        val deviceDetails: DeviceDetailsRequestMessage? = null
    ) {

        /**
         * Sent under "deviceDetails"; all seven values are optional strings, passed through with
         * no format checks here.
         */
        data class DeviceDetailsRequestMessage(
            @SerializedName("deviceName")
            val deviceName: String? = null,
            @SerializedName("appType")
            val appType: String? = null,
            @SerializedName("deviceType")
            val deviceType: String? = null,
            @SerializedName("location")
            val location: String? = null,
            @SerializedName("modelNo")
            val modelNo: String? = null,
            @SerializedName("serialNo")
            val serialNo: String? = null,
            @SerializedName("userAgent")
            val userAgent: String? = null
        )
    }
}
