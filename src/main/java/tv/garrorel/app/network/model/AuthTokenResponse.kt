package tv.garrorel.app.network.model

import com.google.gson.annotations.SerializedName

/**
 * Answer of the gateway OAuth token call (form POST to the configured oAuthURL); expiresIn is in
 * seconds.
 */
data class AuthTokenResponse(
    @SerializedName("access_token")
    val accessToken: String? = null,
    @SerializedName("expires_in")
    val expiresIn: Long = 0L
)
