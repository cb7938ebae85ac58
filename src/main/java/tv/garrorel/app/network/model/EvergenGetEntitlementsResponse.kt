/*
 * Holds the parsed entitlements reply as Gson reads it: a wrapper carries one message object,
 * which holds account service entries, token fields, a response code and failures. Every field is
 * nullable or defaulted, so a partial reply still parses.
 */
package tv.garrorel.app.network.model

import com.google.gson.annotations.SerializedName

data class EvergenGetEntitlementsResponse(
    @SerializedName("GetEntitlementsResponseMessage")
    val getEntitlementsResponseMessage: GetEntitlementsResponseMessage? = null
) {

    /**
     * Every parameter has a default, so Kotlin emits a no-argument constructor that Gson uses;
     * absent keys then keep these values, making a missing service list empty but a missing
     * failure list null. failureMessage has no SerializedName, so its JSON key is the property
     * name.
     */
    data class GetEntitlementsResponseMessage(
        @SerializedName("AccountServiceMessage")
        val accountServiceMessage: List<AccountServiceMessage>? = mutableListOf(),
        @SerializedName("message")
        val message: String? = null,
        @SerializedName("ovatToken")
        val ovatToken: String? = null,
        @SerializedName("responseCode")
        val responseCode: String? = null,
        val failureMessage: List<FailureMessage>? = null,
        @SerializedName("ovatTokenExpiry")
        val ovatTokenExpiry: Int = 0
    ) {

        /**
         * startDate and validityTill arrive as numbers while validityEndDate is a string; nothing
         * here converts between them.
         */
        data class AccountServiceMessage(
            @SerializedName("description")
            val description: String? = null,
            @SerializedName("isContent")
            val isContent: Boolean? = null,
            @SerializedName("isRenewal")
            val isRenewal: Boolean? = null,
            @SerializedName("isUpgradeAllowed")
            val isUpgradeAllowed: Boolean? = null,
            @SerializedName("name")
            val name: String? = null,
            @SerializedName("paymentMethod")
            val paymentMethod: String? = null,
            @SerializedName("serviceID")
            val serviceID: String? = null,
            @SerializedName("serviceName")
            val serviceName: String? = null,
            @SerializedName("startDate")
            val startDate: Long? = null,
            @SerializedName("status")
            val status: String? = null,
            @SerializedName("upgradable")
            val upgradable: Boolean? = null,
            @SerializedName("upgradablePlans")
            val upgradablePlans: List<String>? = null,
            @SerializedName("validityEndDate")
            val validityEndDate: String? = null,
            @SerializedName("typeOfService")
            val typeOfService: String? = null,
            @SerializedName("ovpSKU")
            val ovpSKU: String? = null,
            @SerializedName("validityTill")
            val validityTill: Long? = null
        )

        /**
         * Unlike the other models its fields are var, so they can be reassigned after parsing.
         */
        data class FailureMessage (
            @SerializedName("errorCode")
            var errorCode: String? = null,
            @SerializedName("errorMessage")
            var errorMessage: String? = null
        )
    }
}
