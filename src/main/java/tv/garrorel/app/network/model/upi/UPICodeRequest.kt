/*
 * Gson model for a request body asking for a payment QR code, with all its fields nested in one
 * object that is serialized under "CreatePaymentQRCodeRequestMessage".
 */
package tv.garrorel.app.network.model.upi

import com.google.gson.annotations.SerializedName

data class UPICodeRequest(
    @SerializedName("CreatePaymentQRCodeRequestMessage")
    val createPaymentQRCodeRequestMessage: CreatePaymentQRCodeRequestMessage? = null
) {
    data class CreatePaymentQRCodeRequestMessage(
        @SerializedName("apiPassword")
        val apiPassword: String? = null,
        @SerializedName("apiUser")
        val apiUser: String? = null,
        @SerializedName("brand")
        val brand: String? = null,
        @SerializedName("channelPartnerID")
        val channelPartnerID: String? = null,
        @SerializedName("paymentChannel")
        val paymentChannel: String? = "PAYTMQR",
        @SerializedName("platform")
        val platform: String? = null,
        @SerializedName("serviceID")
        val serviceID: String? = null,
        @SerializedName("serviceType")
        val serviceType: String? = "PRODUCT",
        @SerializedName("source")
        val source: String? = null,
        @SerializedName("stateCode")
        val stateCode: String? = null
    )
}
