/*
 * Maps the JSON body of an account-profile lookup onto nested Kotlin classes for Gson. Every
 * property is nullable and defaults to null, so a key missing from the payload leaves null instead
 * of failing, and callers must null-check each level, starting with the outer message wrapper.
 * Each @SerializedName fixes the exact JSON key, so renaming a Kotlin property does not change
 * parsing.
 */
package tv.garrorel.app.network.model

import com.google.gson.annotations.SerializedName

/**
 * Because every constructor parameter has a default, Kotlin also emits a no-argument constructor,
 * which Gson can call before it fills fields from the JSON.
 */
data class EvergenAccountProfileResponse(
    @SerializedName("GetAccountProfileResponseMessage")
    val getAccountProfileResponseMessage: GetAccountProfileResponseMessage? = null
) {

    /**
     * Profile fields sit alongside responseCode, message and failureMessage in this one object, so
     * success and failure are told apart by inspecting those fields rather than by type. Gson
     * rejects a number that does not fit the declared type, so the trial dates must fit an Int,
     * while the billing, expiry, login and subscriberSince times are read as Long.
     */
    data class GetAccountProfileResponseMessage(
        @SerializedName("accountId")
        val accountId: String? = null,
        @SerializedName("accountStatus")
        val accountStatus: String? = null,
        @SerializedName("countryOfRegistration")
        val countryOfRegistration: String? = null,
        @SerializedName("customerFirstName")
        val customerFirstName: String? = null,
        @SerializedName("customerLastName")
        val customerLastName: String? = null,
        @SerializedName("downloadCount")
        val downloadCount: Int? = null,
        @SerializedName("downloadLimit")
        val downloadLimit: Int? = null,
        @SerializedName("email")
        val email: String? = null,
        @SerializedName("freeTrialEndDate")
        val freeTrialEndDate: Int? = null,
        @SerializedName("freeTrialStartDate")
        val freeTrialStartDate: Int? = null,
        @SerializedName("hasActivationCode")
        val hasActivationCode: Boolean? = null,
        @SerializedName("isUserFreeTrial")
        val isUserFreeTrial: String? = null,
        @SerializedName("message")
        val message: String? = null,
        @SerializedName("neverSubscribed")
        val neverSubscribed: Boolean? = null,
        @SerializedName("nextBillingDateTime")
        val nextBillingDateTime: Long? = null,
        @SerializedName("numDeviceRegistered")
        val numDeviceRegistered: Int? = null,
        @SerializedName("prevSubExpDateTime")
        val prevSubExpDateTime: Long? = null,
        @SerializedName("mobileNumber")
        val mobileNumber: String? = null,
        @SerializedName("referralData")
        val referralData: ReferralData? = null,
        @SerializedName("responseCode")
        val responseCode: String? = null,
        @SerializedName("accountSubType")
        val accountSubType: String? = null,
        @SerializedName("stringAttribute")
        val stringAttribute: List<StringAttribute>? = null,
        @SerializedName("subscribedProductCodes")
        val subscribedProductCodes: List<String>? = null,
        @SerializedName("subscriberSince")
        val subscriberSince: Long? = null,
        @SerializedName("subscriptionExpDateTime")
        val subscriptionExpDateTime: Long? = null,
        @SerializedName("subscriptionStatus")
        val subscriptionStatus: Boolean? = null,
        @SerializedName("withinGracePeriod")
        val withinGracePeriod: Boolean? = null,
        @SerializedName("subscribedCatalogue")
        val subscribedCatalogue: List<String>? = null,
        @SerializedName("failureMessage")
        val failureMessage: List<FailureMessage>? = null,
        @SerializedName("lastLoginTime")
        val lastLoginTime: Long? =null,
    ) {
        // The JSON wraps the code in its own object, so it is reached as
        // referralData?.referralCode.
        data class ReferralData(
            @SerializedName("referralCode")
            val referralCode: String? = null
        )

        // Extra attributes arrive as a list of name/value entries rather than as named keys, so
        // finding one means scanning the list and matching attributeType.attributeName; either
        // part may be null.
        data class StringAttribute(
            @SerializedName("attributeType")
            val attributeType: AttributeType? = null,
            @SerializedName("value")
            val value: String? = null
        ) {
            data class AttributeType(
                @SerializedName("attributeName")
                val attributeName: String? = null,
                @SerializedName("objectType")
                val objectType: String? = null
            )
        }


        // These properties are var, unlike those of the other classes, so an error code or message
        // can be replaced after parsing.
        data class FailureMessage(
            @SerializedName("errorCode")
            var errorCode: String? = null,
            @SerializedName("errorMessage")
            var errorMessage: String? = null

        )
    }
}
