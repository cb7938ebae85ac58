/*
 * Gson model of the getContact answer: an envelope holding one message with the response code, any
 * failure entries and the account's contacts. Each field has a null default, so a key missing from
 * the JSON leaves that field null instead of failing the parse, and a contact is Parcelable so one
 * profile can be handed whole to another component.
 */
package tv.garrorel.app.network.model

import android.os.Parcelable
import com.google.gson.annotations.SerializedName
import kotlinx.parcelize.Parcelize

/**
 * Answer of the UMS getContact call: the account's contacts (profiles).
 */
data class EvergenGetContactResponse(
    @SerializedName("GetContactResponseMessage")
    val getContactResponseMessage: GetContactResponseMessage? = null
) {
    /**
     * Failure entries reuse the logout answer's type; contactMessage may be null and may also hold
     * null entries, so readers must guard both levels, and flags such as main and parentalControl
     * are nullable Booleans where null means the key was absent.
     */
    data class GetContactResponseMessage(
        @SerializedName("message")
        val message: String? = null,
        @SerializedName("responseCode")
        val responseCode: String? = null,
        @SerializedName("failureMessage")
        val failureMessage: List<LogOutUserResponse.LogOutUserResponseMessage.FailureMessage>? = null,
        @SerializedName("contactMessage")
        val contactMessage: ArrayList<ContactMessage?>? = null
    ) {
        // Passed between screens as an Intent extra.
        @Parcelize
        data class ContactMessage(
            @SerializedName("contactID")
            val contactID: String? = null,
            @SerializedName("firstName")
            val firstName: String? = null,
            @SerializedName("fullName")
            val fullName: String? = null,
            @SerializedName("userName")
            val userName: String? = null,
            @SerializedName("email")
            val email: String? = null,
            @SerializedName("mobileNumber")
            val mobileNumber: String? = null,
            @SerializedName("main")
            val main: Boolean? = null,
            @SerializedName("contactType")
            val contactType: String? = null,
            @SerializedName("parentalControl")
            val parentalControl: Boolean? = null,
            @SerializedName("ageGroup")
            val ageGroup: String? = null,
            @SerializedName("contentLanguage")
            val contentLanguage: String? = null,
            @SerializedName("language")
            val language: String? = null
        ) : Parcelable
    }
}
