/*
 * Gson request body: one outer object wrapping a single nested message, where each JSON key is set
 * by SerializedName rather than the Kotlin name.
 */
package tv.garrorel.app.network.model.upi

import com.google.gson.annotations.SerializedName

data class PayTMQRPaymentLinkRequest(
    @SerializedName("SendPayTMQRPaymentLinkRequestMessage")
    val sendPayTMQRPaymentLinkRequestMessage: SendPayTMQRPaymentLinkRequestMessage? = null
) {
    /**
     * Holds the API credentials, the partner ID and country, the target mobile number and the
     * transaction ID, and every field defaults to null.
     */
    data class SendPayTMQRPaymentLinkRequestMessage(
        @SerializedName("apiPassword")
        val apiPassword: String? = null,
        @SerializedName("apiUser")
        val apiUser: String? = null,
        @SerializedName("channelPartnerID")
        val channelPartnerID: String? = null,
        @SerializedName("country")
        val country: String? = null,
        @SerializedName("mobileNumber")
        val mobileNumber: String? = null,
        @SerializedName("transactionID")
        val transactionID: String? = null
    )
}
