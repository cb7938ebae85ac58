/*
 * Gson response body shaped like the request: an outer object with one nested message that carries
 * a text message, a response code and a status, all as nullable strings.
 */
package tv.garrorel.app.network.model.upi

import com.google.gson.annotations.SerializedName

data class PayTMQRPaymentLinkResponse(
    @SerializedName("SendPayTMQRPaymentLinkResponseMessage")
    val sendPayTMQRPaymentLinkResponseMessage: SendPayTMQRPaymentLinkResponseMessage? = null
) {
    data class SendPayTMQRPaymentLinkResponseMessage(
        @SerializedName("message")
        val message: String? = null,
        @SerializedName("responseCode")
        val responseCode: String? = null,
        @SerializedName("status")
        val status: String? = null
    )
}
