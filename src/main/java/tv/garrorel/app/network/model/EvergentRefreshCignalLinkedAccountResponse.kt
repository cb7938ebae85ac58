/*
 * Gson model for a linked-account refresh reply, where the RefreshCignalLinkedAcctsResponseMessage
 * key is read into a nested object carrying a response code and status.
 */
package tv.garrorel.app.network.model

import com.google.gson.annotations.SerializedName

data class EvergentRefreshCignalLinkedAccountResponse(
    @SerializedName("RefreshCignalLinkedAcctsResponseMessage")
    val refreshCignalLinkedAccountResponse: RefreshCignalLinkedAcctsResponseMessage
) {
    data class RefreshCignalLinkedAcctsResponseMessage(
        @SerializedName("responseCode")
        val responseCode: String? = null,

        @SerializedName("status")
        val status: String? = null
    )
}
