/*
 * Holds response metadata parsed by Gson: status code, message, paging counts, server time and
 * tracking id. Missing keys stay null.
 */
package tv.garrorel.app.network.model

import com.google.gson.annotations.SerializedName

data class Header(
        val code: Int? = null,
        @SerializedName("count")
        val count: Int? = null,
        val message: String? = null,
        val rows: Int? = null,
        val source: String? = null,
        val start: Int? = null,
        val systemTime: Long? = null,
        val trackingId: String? = null
)
