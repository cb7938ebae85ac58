/*
 * Models the JSON body of a linked-account refresh request for Gson, holding one nested message
 * with only API credentials and a partner ID.
 */
package tv.garrorel.app.network.model

import com.google.gson.annotations.SerializedName

/**
 * Gson takes the JSON key from the annotation, so the property's own name never appears in the
 * serialized body.
 */
data class EvergenRefreshCignalLinkedAccounts(
    @SerializedName("RefreshCignalLinkedAcctsRequestMessage")
    val getEntitlementsRequestMessage: RefreshCignalLinkedAcctsRequestMessage? = null
) {
    data class RefreshCignalLinkedAcctsRequestMessage(
        @SerializedName("apiPassword")
        val apiPassword: String? = null,
        @SerializedName("apiUser")
        val apiUser: String? = null,
        @SerializedName("channelPartnerID")
        val channelPartnerID: String? = null,
    )
}
