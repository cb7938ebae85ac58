/*
 * Builds a get-contact request body, with the API credentials and channel partner ID nested in one
 * object under the GetContactRequestMessage key.
 */
package tv.garrorel.app.network.model

import com.google.gson.annotations.SerializedName

data class EvergenGetContactRequest(
        @SerializedName("GetContactRequestMessage") val getContactRequestMessage: GetContactRequestMessage? = null
) {
    data class GetContactRequestMessage(
            @SerializedName("apiPassword") val apiPassword: String? = null,
            @SerializedName("apiUser") val apiUser: String? = null,
            @SerializedName("channelPartnerID") val channelPartnerID: String? = null
            )
}
