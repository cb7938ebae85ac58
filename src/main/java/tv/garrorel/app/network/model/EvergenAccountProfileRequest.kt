/*
 * Builds the JSON body for an account-profile request, with the credentials and channel partner ID
 * inside one nested object under the GetAccountProfileRequestMessage key.
 */
package tv.garrorel.app.network.model

import com.google.gson.annotations.SerializedName

data class EvergenAccountProfileRequest(
        @SerializedName("GetAccountProfileRequestMessage") val getAccountProfileRequestMessage: GetAccountProfileRequestMessage? = null) {
    data class GetAccountProfileRequestMessage(
            @SerializedName("apiPassword") val apiPassword: String? = null,
            @SerializedName("apiUser") val apiUser: String? = null,
            @SerializedName("channelPartnerID") val channelPartnerID: String? = null)
}
