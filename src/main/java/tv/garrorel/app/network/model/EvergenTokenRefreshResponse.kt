/*
 * Models a token-refresh reply as Gson-mapped JSON: a wrapper whose single key holds the message
 * with tokens, status fields and a list of failure entries.
 */
package tv.garrorel.app.network.model

import com.google.gson.annotations.SerializedName

data class EvergenTokenRefreshResponse(
    @SerializedName("RefreshTokenResponseMessage")
    val refreshTokenResponseMessage: RefreshTokenResponseMessage? = null
) {
    /**
     * Every field is a nullable String defaulting to null, so a key absent from the JSON leaves
     * its property null; expiresIn stays text and must be parsed before numeric use.
     */
    data class RefreshTokenResponseMessage(
        @SerializedName("accessToken")
        val accessToken: String? = null,
        @SerializedName("channelPartnerID")
        val channelPartnerID: String? = null,
        @SerializedName("expiresIn")
        val expiresIn: String? = null,
        @SerializedName("message")
        val message: String? = null,
        @SerializedName("refreshToken")
        val refreshToken: String? = null,
        @SerializedName("responseCode")
        val responseCode: String? = null,
        @SerializedName("status")
        val status: String? = null,
        @SerializedName("tokenType")
        val tokenType: String? = null,
        @SerializedName("failureMessage")
        val failureMessage: List<FailureMessage>? = null
    ) {
        /**
         * One entry per reported failure; the list itself stays null, not empty, when the key is
         * missing.
         */
        data class FailureMessage(
            @SerializedName("errorCode")
            val errorCode: String? = null,
            @SerializedName("errorMessage")
            val errorMessage: String? = null
        )
    }
}
