/*
 * Describes the JSON body for adding a subscription, nested in layers: the outer wrapper key, then
 * the message with API credentials and partner and service identifiers, then payment info holding
 * a transaction reference. Gson maps each property to the exact key in its SerializedName, so
 * casing such as paymentmethodInfo and appServiceID must match the server's spelling.
 */
package tv.garrorel.app.network.model

import com.google.gson.annotations.SerializedName

data class EvergentAddSubscriptionRequest(
    @SerializedName("AddSubscriptionRequestMessage")
    val addSubscriptionRequestMessage: AddSubscriptionRequestMessage? = null
) {
    /**
     * Under Gson's default settings, null properties are left out of the output, so any field not
     * set here is absent from the request rather than sent as null.
     */
    data class AddSubscriptionRequestMessage(
        @SerializedName("apiPassword")
        val apiPassword: String? = null,
        @SerializedName("apiUser")
        val apiUser: String? = null,
        @SerializedName("appServiceID")
        val appServiceID: String? = null,
        @SerializedName("channelPartnerID")
        val channelPartnerID: String? = null,
        @SerializedName("paymentmethodInfo")
        val paymentmethodInfo: PaymentmethodInfo? = null,
        @SerializedName("serviceType")
        val serviceType: String? = null
    ) {
        data class PaymentmethodInfo(
            @SerializedName("label")
            val label: String? = null,
            @SerializedName("transactionReferenceMsg")
            val transactionReferenceMsg: TransactionReferenceMsg? = null
        ) {
            /**
             * amount is a String, so it is sent exactly as formatted by the caller, with no
             * numeric checks.
             */
            data class TransactionReferenceMsg(
                @SerializedName("amount")
                val amount: String? = null,
                @SerializedName("txID")
                val txID: String? = null,
                @SerializedName("txMsg")
                val txMsg: String? = null
            )
        }
    }
}
