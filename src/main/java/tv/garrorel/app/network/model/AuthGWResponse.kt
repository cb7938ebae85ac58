package tv.garrorel.app.network.model

import com.google.gson.annotations.SerializedName

/**
 * Answer of the platform access-token call; dataT.token is the X-Authorization token.
 */
data class AuthGWResponse(
    @SerializedName("data")
    val dataT: DataT? = null
) {
    data class DataT(
        @SerializedName("token")
        val token: String? = null
    )
}
