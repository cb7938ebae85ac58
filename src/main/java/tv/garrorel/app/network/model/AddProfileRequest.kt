/*
 * Gson request body for the UMS addContact call. The outer object holds only the message, whose
 * fields carry the channel login and partner ID plus the new contact's name, languages and region.
 */
package tv.garrorel.app.network.model

import com.google.gson.annotations.SerializedName

/**
 * Body of the UMS addContact call, nested under the "AddContactRequestMessage" key.
 */
data class AddProfileRequest(
    @SerializedName("AddContactRequestMessage")
    val addContactRequestMessage: AddContactRequestMessage? = null
) {
    /**
     * Every field defaults to null, and a default Gson() leaves null fields out of the JSON, so
     * unset fields are not sent.
     */
    data class AddContactRequestMessage(
        @SerializedName("channelLoginPasswd")
        val channelLoginPasswd: String? = null,
        @SerializedName("channelLoginUser")
        val channelLoginUser: String? = null,
        @SerializedName("channelPartnerID")
        val channelPartnerID: String? = null,
        @SerializedName("contentLang")
        val contentLang: String? = null,
        @SerializedName("name")
        val name: String? = null,
        @SerializedName("preferredLang")
        val preferredLang: String? = null,
        @SerializedName("region")
        val region: String? = null
    )
}
