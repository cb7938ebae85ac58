/*
 * Carries the settings entries next to a Long ct value, and the entries default to an empty list.
 */
package tv.garrorel.app.network.model

import com.google.gson.annotations.SerializedName

import java.util.ArrayList

data class UserSettingsResponse(
    @SerializedName("ct") var ct:Long,
    @SerializedName("data")var data: ArrayList<UserSettings>? = arrayListOf()
)
