/*
 * Gson model for a favorite add or delete reply that carries only a header block, with
 * SerializedName mapping snake-case keys such as system_time onto camel-case properties.
 */
package tv.garrorel.app.network.model

import com.google.gson.annotations.SerializedName

data class FavoriteAddDeleteResponse(
    @SerializedName("header")
    val header: Header? = null
) {
    data class Header(
        @SerializedName("code")
        val code: Int? = null,

        @SerializedName("message")
        val message: String? = null,

        @SerializedName("source")
        val source: String? = null,

        @SerializedName("system_time")
        val systemTime: Long? = null,

        @SerializedName("tracking_id")
        val trackingId: String? = null
    )
}
