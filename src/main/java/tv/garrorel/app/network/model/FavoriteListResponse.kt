/*
 * Gson model for a JSON reply holding a list of item entries and a header. Every property is
 * nullable with a null default, so any key missing from the JSON reads as null and callers must
 * null-check each level.
 */
package tv.garrorel.app.network.model

import com.google.gson.annotations.SerializedName

data class FavoriteListResponse(
    @SerializedName("data") val data: List<Data>? = null,
    @SerializedName("header") val header: Header? = null
) {
    /**
     * The start, rows and count fields make this header carry paging values that the single-item
     * header lacks.
     */
    data class Header(
        @SerializedName("code") val code: Int? = null,
        @SerializedName("count") val count: Int? = null,
        @SerializedName("message") val message: String? = null,
        @SerializedName("rows") val rows: Int? = null,
        @SerializedName("source") val source: String? = null,
        @SerializedName("start") val start: Int? = null,
        @SerializedName("system_time") val systemTime: Long? = null,
        @SerializedName("tracking_id") val trackingId: String? = null
    )
    /**
     * Each list entry pairs an itemId with a ut timestamp-like Long.
     */
    data class Data(
        @SerializedName("itemId") val itemId: String? = null,
        @SerializedName("ut") val ut: Long? = null
    )
}
