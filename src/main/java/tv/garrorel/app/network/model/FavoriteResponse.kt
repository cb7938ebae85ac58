/*
 * Gson model for a JSON reply about one item, with one Data object, an optional errors list and a
 * header. Any part may be null when its key is absent.
 */
package tv.garrorel.app.network.model

import com.google.gson.annotations.SerializedName

data class FavoriteResponse(
    @SerializedName("data") val data: Data? = null,
    @SerializedName("errors") val errors: List<Error>? = null,
    @SerializedName("header") val header: Header? = null
) {
    data class Header(
        @SerializedName("code") val code: Int? = null,
        @SerializedName("message") val message: String? = null,
        @SerializedName("source") val source: String? = null,
        @SerializedName("system_time") val systemTime: Long? = null,
        @SerializedName("tracking_id") val trackingId: String? = null
    )
    /**
     * Same shape as FavoriteListResponse.Data but a separate type, so values need mapping to move
     * between them.
     */
    data class Data(
        @SerializedName("itemId") val itemId: String? = null,
        @SerializedName("ut") val ut: Long? = null
    )
    /**
     * Error code is a String here, unlike the Int code in Header.
     */
    data class Error(
        @SerializedName("code") val code: String? = null,
        @SerializedName("description") val description: String? = null
    )
}
