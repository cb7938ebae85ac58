/*
 * Gson model for the reply to a QR-code request, with the result nested under the key
 * "CreatePaymentQRCodeResponseMessage".
 */
package tv.garrorel.app.network.model.upi

import com.google.gson.annotations.SerializedName

data class UPICodeResponse(
    @SerializedName("CreatePaymentQRCodeResponseMessage")
    val createPaymentQRCodeResponseMessage: CreatePaymentQRCodeResponseMessage? = null
) {
    /**
     * All six fields are nullable with null defaults, so each one stays null when its key is
     * missing from the reply JSON.
     */
    data class CreatePaymentQRCodeResponseMessage(
        @SerializedName("message")
        val message: String? = null,
        @SerializedName("paymentChannel")
        val paymentChannel: String? = null,
        @SerializedName("qrData")
        val qrData: String? = null,
        @SerializedName("qrImage")
        val qrImage: String? = null,
        @SerializedName("responseCode")
        val responseCode: String? = null,
        @SerializedName("transactionID")
        val transactionID: String? = null
    )
}
