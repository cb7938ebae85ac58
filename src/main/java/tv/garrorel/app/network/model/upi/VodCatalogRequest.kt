/*
 * Gson-mapped request body that wraps the VOD catalog query parameters in one nested message under
 * the GetVODCatalogRequestMessage key.
 */
package tv.garrorel.app.network.model.upi

import com.google.gson.annotations.SerializedName

data class VodCatalogRequest(
    @SerializedName("GetVODCatalogRequestMessage")
    val vodCatalogRequestMessage: VodCatalogRequestMessage? = null
) {

    /**
     * Every field is nullable with a null default, and Gson leaves null fields out of its JSON by
     * default, so unset parameters are not sent.
     */
    data class VodCatalogRequestMessage(
        @SerializedName("apiPassword")
        val apiPassword: String? = null,
        @SerializedName("apiUser")
        val apiUser: String? = null,
        @SerializedName("channelPartnerID")
        val channelPartnerID: String? = null,
        @SerializedName("dmaID")
        val dmaID: String? = null,
        @SerializedName("returnProductAttributes")
        val returnProductAttributes: Boolean? = null,
        @SerializedName("returnPromotions")
        val returnPromotions: Boolean? = null
    )
}
