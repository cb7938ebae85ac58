/*
 * Describes the JSON reply to a profile update for Gson: an outer wrapper holding one message
 * object with message, responseCode, status and a list of failure entries. Every property is
 * nullable with a null default, so keys absent from the reply stay null instead of failing
 * parsing.
 */
package tv.garrorel.app.network.model

import com.google.gson.annotations.SerializedName

/**
 * UpdateProfileResponse model for the result of a profile update
 *
 */
data class UpdateProfileResponse(
    @SerializedName("UpdateProfileResponseMessage")
    val updateProfileResponseMessage: UpdateProfileResponseMessage? = null
) {
    data class UpdateProfileResponseMessage(
        @SerializedName("message")
        val message: String? = null,

        @SerializedName("responseCode")
        val responseCode: String? = null,

        @SerializedName("status")
        val status: String? = null,

        @SerializedName("failureMessage")
        val failureMessage: List<LogOutUserResponse.LogOutUserResponseMessage.FailureMessage>? = null
    ) {
        data class FailureMessage(
            @SerializedName("errorCode")
            val errorCode: String? = null,

            @SerializedName("errorMessage")
            val errorMessage: String? = null
        )
    }
}
