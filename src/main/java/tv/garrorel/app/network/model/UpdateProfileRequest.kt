/*
 * Forms the body of a profile-update request: Gson nests the API credentials, contact and
 * channel-partner IDs, first name and language settings under a single
 * "UpdateProfileRequestMessage" key.
 */
package tv.garrorel.app.network.model

import com.google.gson.annotations.SerializedName

data class UpdateProfileRequest(
    @SerializedName("UpdateProfileRequestMessage")
    val updateProfileRequestMessage: UpdateProfileRequestMessage? = null
) {
    data class UpdateProfileRequestMessage(
        @SerializedName("apiPassword")
        val apiPassword: String? = null,
        @SerializedName("apiUser")
        val apiUser: String? = null,
        @SerializedName("channelPartnerID")
        val channelPartnerID: String? = null,
        @SerializedName("contactID")
        val contactID: String? = null,
        @SerializedName("contentLanguage")
        val contentLanguage: String? = null,
        @SerializedName("firstName")
        val firstName: String? = null,
        @SerializedName("language")
        val language: String? = null
    )
}
