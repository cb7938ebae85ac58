/*
 * Wraps a settings reply; because header is typed Any, Gson builds it as generic maps or lists.
 */
package tv.garrorel.app.network.model

import com.google.gson.annotations.SerializedName

data class UserSettingsModel(
    @SerializedName("header") var header: Any,
    @SerializedName("data") var data: UserSettingsResponse?
)
