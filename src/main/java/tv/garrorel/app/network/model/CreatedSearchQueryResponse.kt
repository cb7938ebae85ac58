/*
 * Gson maps a reply that carries only a header object into these classes, with every property null
 * when its key is absent.
 */
package tv.garrorel.app.network.model

import com.google.gson.annotations.SerializedName

data class CreatedSearchQueryResponse(
    @SerializedName("header")
    val header: CreateQueryHeader? = null
) {
    /**
     * Uses the same keys as ContentDataResponse.Header, but without the errors list.
     */
    data class CreateQueryHeader(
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
