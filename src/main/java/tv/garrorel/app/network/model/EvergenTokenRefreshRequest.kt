/*
 * Models the JSON body of a token refresh request for Gson, wrapped under the key
 * RefreshTokenRequestMessage.
 */
package tv.garrorel.app.network.model

import com.google.gson.annotations.SerializedName

data class EvergenTokenRefreshRequest(
    @SerializedName("RefreshTokenRequestMessage")
    val refreshTokenRequestMessage: RefreshTokenRequestMessage? = null
) {
    /**
     * It takes the same credential and partner fields as the sibling request models, plus the
     * refresh token being exchanged; each one defaults to null.
     */
    data class RefreshTokenRequestMessage(
        @SerializedName("apiPassword")
        val apiPassword: String? = null,
        @SerializedName("apiUser")
        val apiUser: String? = null,
        @SerializedName("channelPartnerID")
        val channelPartnerID: String? = null,
        @SerializedName("refreshToken")
        val refreshToken: String? = null
    )
}
