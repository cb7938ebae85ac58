/*
 * Models the JSON body of an entitlements request, where one outer object wraps a nested message
 * whose Gson annotations fix each JSON key name.
 */
package tv.garrorel.app.network.model

import com.google.gson.annotations.SerializedName

/**
 * With no argument, the wrapper holds a null message.
 */
data class EvergenGetEntitlementsRequest(
    @SerializedName("GetEntitlementsRequestMessage")
    val getEntitlementsRequestMessage: GetEntitlementsRequestMessage? = null
) {

    /**
     * Every field is nullable and defaults to null, so callers set only the values they need.
     */
    data class GetEntitlementsRequestMessage(
        @SerializedName("apiPassword")
        val apiPassword: String? = null,

        @SerializedName("apiUser")
        val apiUser: String? = null,

        @SerializedName("channelPartnerID")
        val channelPartnerID: String? = null,

        @SerializedName("contactID")
        val contactID: String? = null,

        @SerializedName("returnUpgradableFlag")
        val returnUpgradableFlag: Boolean? = null,

        @SerializedName("returnProductAttributes")
        val returnProductAttributes: Boolean? = null,

        @SerializedName("dmaID")
        val dmaID: String? = null
    )
}
