/*
 * Gson-mapped shape of the JSON reply to adding a subscription, where one wrapper object holds the
 * result message, order details, validity and any failures.
 */
package tv.garrorel.app.network.model

import com.google.gson.annotations.SerializedName

data class EvergentAddSubscriptionResponse(
    @SerializedName("AddSubscriptionResponseMessage")
    val addSubscriptionResponseMessage: AddSubscriptionResponseMessage? = null,
){
    /**
     * Every field is nullable, so a key missing from the JSON leaves that property null instead of
     * failing the parse.
     */
    data class AddSubscriptionResponseMessage(
        @SerializedName("message")
        val message: String? = null,

        @SerializedName("orderID")
        val orderID: String? = null,

        @SerializedName("orderedProductIds")
        val orderedProductIds: List<String>? = null,

        @SerializedName("responseCode")
        val responseCode: String? = null,

        @SerializedName("validityTill")
        val validityTill: Long? = null,

        @SerializedName("failureMessage")
        val failureMessage: List<FailureMessage>? = null,

    ){
        /**
         * One entry of failureMessage, pairing an error code with its text.
         */
        data class FailureMessage(
            @SerializedName("errorCode")
            var errorCode: String? = null,

            @SerializedName("errorMessage")
            var errorMessage: String? = null
        )
    }
}
