/*
 * Gson model for a transaction-status reply, where one nullable wrapper field holds the nested
 * message object found under the JSON key "GetTransactionStatusV2ResponseMessage".
 */
package tv.garrorel.app.network.model.upi

import com.google.gson.annotations.SerializedName

data class TransactionStatusResponse(
    @SerializedName("GetTransactionStatusV2ResponseMessage")
    val getTransactionStatusV2ResponseMessage: GetTransactionStatusV2ResponseMessage? = null
) {
    /**
     * Every field is nullable with a null default, so any key absent from the JSON leaves its
     * field null.
     */
    data class GetTransactionStatusV2ResponseMessage(
        @SerializedName("comments")
        val comments: String? = null,
        @SerializedName("isPending")
        val isPending: Boolean? = null,
        @SerializedName("responseCode")
        val responseCode: String? = null,
        @SerializedName("transactionStatus")
        val transactionStatus: String? = null
    )
}
