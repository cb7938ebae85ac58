/*
 * Holds the logout request body, which Gson serializes under the LogOutUserRequestMessage key,
 * wrapping the API user, API password and channel partner ID.
 */
package tv.garrorel.app.network.model

import com.google.gson.annotations.SerializedName

data class LogoutRequest(

    @field:SerializedName("LogOutUserRequestMessage")
    val logOutUserRequestMessage: LogOutUserRequestMessage? = null
) {

    data class LogOutUserRequestMessage(

        @field:SerializedName("apiPassword")
        val apiPassword: String? = null,

        @field:SerializedName("apiUser")
        val apiUser: String? = null,

        @field:SerializedName("channelPartnerID")
        val channelPartnerID: String? = null
    )
}
