/*
 * Gson maps a JSON body holding a data object and a header object into these classes. The header
 * carries a numeric status code, a message, a source, the server time, a tracking id and a list of
 * error entries. Every property defaults to null, so a key missing from the JSON leaves its
 * property null.
 */
package tv.garrorel.app.network.model

import com.google.gson.annotations.SerializedName

data class ContentDataResponse(
    @SerializedName("data")
    val data: Cd? = null,
    @SerializedName("header")
    val header: Header? = null
) {
    data class Header(
        @SerializedName("code")
        val code: Int? = null,
        @SerializedName("errors")
        val errors: List<Error>? = null,
        @SerializedName("message")
        val message: String? = null,
        @SerializedName("source")
        val source: String? = null,
        @SerializedName("system_time")
        val systemTime: Long? = null,
        @SerializedName("tracking_id")
        val trackingId: String? = null
    ) {
        /**
         * Error codes are strings here, unlike the header's integer code.
         */
        data class Error(
            @SerializedName("code")
            val code: String? = null,
            @SerializedName("description")
            val description: String? = null
        )
    }
}
