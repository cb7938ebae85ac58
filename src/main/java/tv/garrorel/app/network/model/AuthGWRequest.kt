package tv.garrorel.app.network.model

import com.google.gson.annotations.SerializedName

/**
 * Body of the platform access-token call (guestFlatURL + /platform/access/token).
 */
data class AuthGWRequest(
    @SerializedName("clientID")
    val clientID: String? = null,
    @SerializedName("deviceID")
    val deviceID: String? = null
)
