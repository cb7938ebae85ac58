/*
 * A Gson-mapped channel name and group, each null when absent.
 */
package tv.garrorel.app.domain.usecase

import com.google.gson.annotations.SerializedName

data class LanguageItem(
    @SerializedName("evChannelName") val evChannelName: String? = null,
    @SerializedName("group") val group: String? = null
)
