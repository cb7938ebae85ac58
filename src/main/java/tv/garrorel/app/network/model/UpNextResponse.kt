/*
 * Models a response that Gson maps from a JSON object with a "data" list and a "header" object of
 * status and paging values such as code, start, rows and count. Every property is nullable and
 * defaults to null, so keys missing from the JSON stay null.
 */
package tv.garrorel.app.network.model

import com.google.gson.annotations.SerializedName

data class UpNextResponse(
    @SerializedName("data")
    val `data`: List<Cd>? = null,
    @SerializedName("header")
    val header: Header? = null
) {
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
