/*
 * Holds a Gson-parsed list response: a data array of Cd items alongside a header that carries a
 * status code, a message, paging numbers and tracking values.
 */
package tv.garrorel.app.network.model

import com.google.gson.annotations.SerializedName

data class ContentDataListResponse(
    @SerializedName("data")
    val data: List<Cd>? = null,
    @SerializedName("header")
    val header: Header? = null
) {
    /**
     * Every header field is nullable with a null default, so a missing key leaves that field null
     * rather than zero.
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
