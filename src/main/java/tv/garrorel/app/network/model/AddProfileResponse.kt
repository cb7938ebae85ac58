/*
 * Gson model of the addContact answer: one optional envelope message with text, response code and
 * failure entries, each null when its key is absent.
 */
package tv.garrorel.app.network.model

import com.google.gson.annotations.SerializedName

/**
 * Answer of the UMS addContact call; responseCode "1" means the profile was added.
 */
data class AddProfileResponse(
    @SerializedName("AddContactResponseMessage")
    val addContactResponseMessage: AddContactResponseMessage? = null
) {
    /**
     * Failure entries reuse the logout answer's FailureMessage type.
     */
    data class AddContactResponseMessage(
        @SerializedName("message")
        val message: String? = null,
        @SerializedName("responseCode")
        val responseCode: String? = null,
        @SerializedName("failureMessage")
        val failureMessage: List<LogOutUserResponse.LogOutUserResponseMessage.FailureMessage>? = null
    )
}
