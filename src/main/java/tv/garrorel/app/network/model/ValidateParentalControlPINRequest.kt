/*
 * Builds the JSON body for a parental control PIN check: Gson writes the outer object under one
 * ValidateParentalControlPINRequestMessage key, holding API credentials, channel partner ID and
 * the PIN.
 */
package tv.garrorel.app.network.model

import com.google.gson.annotations.SerializedName

data class ValidateParentalControlPINRequest(

    @SerializedName("ValidateParentalControlPINRequestMessage")
    val validateParentalControlPINRequestMessage: ValidateParentalControlPINRequestMessage? = null
) {
    /**
     * All fields default to null, so a caller can fill in only the values it has.
     */
    data class ValidateParentalControlPINRequestMessage(

        @SerializedName("apiPassword")
        val apiPassword: String? = null,
        @SerializedName("apiUser")
        val apiUser: String? = null,
        @SerializedName("channelPartnerID")
        val channelPartnerID: String? = null,
        @SerializedName("parentalControlPin")
        val parentalControlPin: String? = null
    )
}
