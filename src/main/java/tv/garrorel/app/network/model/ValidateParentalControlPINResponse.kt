/*
 * Models the reply to a parental control PIN check, which Gson reads from a
 * ValidateParentalControlPINResponseMessage key into a message with a response code, status and
 * failure list.
 */
package tv.garrorel.app.network.model

import com.google.gson.annotations.SerializedName

data class ValidateParentalControlPINResponse(

    @SerializedName("ValidateParentalControlPINResponseMessage")
    val validateParentalControlPINResponseMessage: ValidateParentalControlPINResponseMessage? = null
) {
    /**
     * Keys missing from the reply stay null, and failureMessage entries are parsed as
     * LogOutUserResponse's FailureMessage type rather than the class declared below.
     */
    data class ValidateParentalControlPINResponseMessage(

        @SerializedName("responseCode")
        val responseCode: String? = null,
        @SerializedName("status")
        val status: String? = null,
        @SerializedName("failureMessage")
        val failureMessage: List<LogOutUserResponse.LogOutUserResponseMessage.FailureMessage>? = null
    ){
        /**
         * Pairs an errorCode with an errorMessage under the same JSON keys.
         */
        data class FailureMessage(

            @SerializedName("errorCode")
            val errorCode: String? = null,
            @SerializedName("errorMessage")
            val errorMessage: String? = null
        )
    }
}
