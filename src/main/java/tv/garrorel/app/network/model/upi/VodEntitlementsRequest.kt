/*
 * Gson request body for fetching VOD entitlements, nesting API credentials and partner ID under
 * one wrapper key.
 */
package tv.garrorel.app.network.model.upi

import com.google.gson.annotations.SerializedName

data class VodEntitlementsRequest(
    @SerializedName("GetVODEntitlementsRequestMessage") val vodEntitlementsRequestMessage: VodEntitlementsRequestMessage? = null
) {
    data class VodEntitlementsRequestMessage(
        @SerializedName("apiPassword") val apiPassword: String? = null,
        @SerializedName("apiUser") val apiUser: String? = null,
        @SerializedName("channelPartnerID") val channelPartnerID: String? = null
    )
}
