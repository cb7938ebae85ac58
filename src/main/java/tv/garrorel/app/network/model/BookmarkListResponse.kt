/*
 * Models a Gson-read JSON reply: a list of bookmark entries plus a header, with every property
 * nullable so that absent keys stay null.
 */
package tv.garrorel.app.network.model

import com.google.gson.annotations.SerializedName

/**
 * The list and each of its entries may be null, so callers must check both before use.
 */
data class BookmarkListResponse(
    @SerializedName("data")
    val data: List<Data?>? = null,
    @SerializedName("header")
    val header: Header? = null
) {
    /**
     * Same fields as BookmarkResponse.Data.
     */
    data class Data(
        @SerializedName("episodeId")
        val episodeId: String? = null,
        @SerializedName("itemId")
        val itemId: String? = null,
        @SerializedName("offset")
        val offset: Int? = null,
        @SerializedName("seasonId")
        val seasonId: String? = null,
        @SerializedName("ut")
        val ut: Long? = null
    )

    /**
     * SerializedName maps the snake_case keys system_time and tracking_id to camelCase properties.
     */
    data class Header(
        @SerializedName("code")
        val code: Int? = null,
        @SerializedName("count")
        val count: Int? = null,
        @SerializedName("message")
        val message: String? = null,
        @SerializedName("rows")
        val rows: Int? = null,
        @SerializedName("source")
        val source: String? = null,
        @SerializedName("start")
        val start: Int? = null,
        @SerializedName("system_time")
        val systemTime: Long? = null,
        @SerializedName("tracking_id")
        val trackingId: String? = null
    )
}
