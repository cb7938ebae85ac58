/*
 * Gson request body that asks for a transaction's status: one outer object wraps a nested message
 * holding credentials, the partner ID, the payment channel and the transaction ID.
 */
package tv.garrorel.app.network.model.upi

import com.google.gson.annotations.SerializedName

/**
 * The JSON key names a V2 message but the Kotlin property drops the V2, and only the annotation
 * decides the key.
 */
data class TransactionStatusRequest(
    @SerializedName("GetTransactionStatusV2RequestMessage")
    val getTransactionStatusRequestMessage: GetTransactionStatusV2RequestMessage? = null
) {
    data class GetTransactionStatusV2RequestMessage(
        @SerializedName("apiPassword")
        val apiPassword: String? = null,
        @SerializedName("apiUser")
        val apiUser: String? = null,
        @SerializedName("channelPartnerID")
        val channelPartnerID: String? = null,
        @SerializedName("paymentChannel")
        val paymentChannel: String? = null,
        @SerializedName("transactionId")
        val transactionId: String? = null
    )
}
