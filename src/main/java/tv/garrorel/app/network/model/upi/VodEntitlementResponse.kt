/*
 * Gson models for a VOD entitlements reply, where one top-level wrapper key holds a message
 * carrying either a token and per-service entitlement details, or a failure code and failure
 * messages. Every property has a default, so absent keys leave values at their defaults instead of
 * failing parsing.
 */
package tv.garrorel.app.network.model.upi

import com.google.gson.annotations.SerializedName
import tv.garrorel.app.network.model.LogOutUserResponse

data class VodEntitlementResponse(
    @SerializedName("GetVODEntitlementsResponseMessage") val vodEntitlementResponseMessage: VodEntitlementResponseMessage? = null
) {
    data class VodEntitlementResponseMessage(
        @SerializedName("tvodToken") val tvodToken: String? = null,
        @SerializedName("message") val message: String? = null,
        @SerializedName("failureCode") val failureCode: String? = null,
        @SerializedName("VODDetailsMessage") val vodDetailsMessage: List<VodDetailMessage>? = null,
        @SerializedName("failureMessage") val failureMessage: List<LogOutUserResponse.LogOutUserResponseMessage.FailureMessage>? = null
    ) {
        data class VodDetailMessage(
            @SerializedName("serviceName") val serviceName: String? = null,
            @SerializedName("serviceID") val serviceID: String = "",
            @SerializedName("validityEndDate") val validityEndDate: String? = null,
            @SerializedName("startDate") val startDate: String? = null,
            @SerializedName("contentTitle") val contentTitle: String? = null,
            @SerializedName("sku") val sku: String? = null,
            @SerializedName("price") val price: String? = null,
            @SerializedName("paymentType") val paymentType: String? = null,
        )

        data class FailureMessage(
            @SerializedName("errorCode") val errorCode: String? = null,
            @SerializedName("errorMessage") val errorMessage: String? = null
        )
    }
}
