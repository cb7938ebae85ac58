/*
 * Maps a JSON object through Gson, each property bound to its SerializedName key, with dates kept
 * as raw strings.
 */
package tv.garrorel.app.network.model

import com.google.gson.annotations.SerializedName

/**
 * Every parameter has a default, so keys absent from the JSON keep empty lists or default objects.
 */
data class T(
    @SerializedName("appliesif")
    var appliesif: Appliesif? = Appliesif(),
    @SerializedName("c")
    var c: ArrayList<Container> = arrayListOf(),
    @SerializedName("ed_dt")
    var edDt: String? = null,
    @SerializedName("id")
    var id: String? = null,
    @SerializedName("lon")
    var lon: ArrayList<LocalizedField> = arrayListOf(),
    @SerializedName("seo")
    var seo: Seo? = Seo(),
    @SerializedName("st_dt")
    var stDt: String? = null,
    @SerializedName("urn")
    var urn: String? = null,
    @SerializedName("tab_tg")
    var tabTag: String? = null
)
