/*
 * Carries one optional search string, which Gson serializes under the "text" key.
 */
package tv.garrorel.app.network.model

import com.google.gson.annotations.SerializedName

data class SearchQueryRequest(
    @SerializedName("text")
    val text: String? = null
)
