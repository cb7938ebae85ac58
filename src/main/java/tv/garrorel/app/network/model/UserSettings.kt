/*
 * Holds one settings entry that Gson maps from short JSON keys; url has no annotation, so it maps
 * from a key named url.
 */
package tv.garrorel.app.network.model

import com.google.gson.annotations.SerializedName

data class UserSettings (
    @SerializedName("cty")var cty:String,
    @SerializedName("id")var id:String,
    @SerializedName("lgc")var lgc:String,
    @SerializedName("lgid")var lgid:String,
    @SerializedName("spt_ty")var spt_ty:String,
    @SerializedName("urn")var urn:String,
    var url:String
)
