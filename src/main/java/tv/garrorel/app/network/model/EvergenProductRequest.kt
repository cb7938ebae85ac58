/*
 * Models the JSON body of a product lookup request for Gson, with one nested message wrapped under
 * the key GetProductsRequestMessage. That message carries credentials, partner and region
 * identifiers, an offer type, a sales channel and option flags. Every property has a default, so
 * callers can pass only the named arguments they need.
 */
package tv.garrorel.app.network.model

import com.google.gson.annotations.SerializedName

data class EvergenProductRequest(
    @SerializedName("GetProductsRequestMessage")
    val getProductsRequestMessage: GetProductsRequestMessage? = null
) {
    data class GetProductsRequestMessage(
        @SerializedName("AccessToken")
        val accessToken: String? = null,
        @SerializedName("apiPassword")
        val apiPassword: String? = null,
        @SerializedName("apiUser")
        val apiUser: String? = null,
        @SerializedName("channelPartnerID")
        val channelPartnerID: String? = null,
        @SerializedName("dmaID")
        val dmaID: String? = null,
        @SerializedName("offerType")
        val offerType: String? = null,
        @SerializedName("returnAppChannels")
        val returnAppChannels: String = "F",
        @SerializedName("returnAttributes")
        val returnAttributes: String = "F",
        @SerializedName("returnLocaleDisplayName")
        val returnLocaleDisplayName: String = "F",
        @SerializedName("returnPromotions")
        val returnPromotions: String = "F",
        @SerializedName("salesChannel")
        val salesChannel: String? = null
    )
}
