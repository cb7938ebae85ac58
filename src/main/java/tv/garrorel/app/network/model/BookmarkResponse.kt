package tv.garrorel.app.network.model

import com.google.gson.annotations.SerializedName

// Data class for the entire JSON response
data class BookmarkResponse(
    // Makes the property nullable
    @SerializedName("data")
    val data: Data? = null,
    // Makes the property nullable
    @SerializedName("header")
    val header: Header? = null
) {
    // Data class for the nested "data" object
    data class Data(
        // Makes the property nullable
        @SerializedName("episodeId")
        val episodeId: String? = null,
        // Makes the property nullable
        @SerializedName("itemId")
        val itemId: String? = null,
        // Makes the property nullable
        @SerializedName("offset")
        val offset: Int? = null,
        // Makes the property nullable
        @SerializedName("seasonId")
        val seasonId: String? = null,
        // Makes the property nullable
        @SerializedName("ut")
        val ut: Long? = null
    )

    // Data class for the nested "header" object
    data class Header(
        // Makes the property nullable
        @SerializedName("code")
        val code: Int? = null,
        // Makes the property nullable
        @SerializedName("count")
        val count: Int? = null,
        // Makes the property nullable
        @SerializedName("message")
        val message: String? = null,
        // Makes the property nullable
        @SerializedName("rows")
        val rows: Int? = null,
        // Makes the property nullable
        @SerializedName("source")
        val source: String? = null,
        // Makes the property nullable
        @SerializedName("start")
        val start: Int? = null,
        // Makes the property nullable
        @SerializedName("system_time")
        val systemTime: Long? = null,
        // Makes the property nullable
        @SerializedName("tracking_id")
        val trackingId: String? = null
    )
}
