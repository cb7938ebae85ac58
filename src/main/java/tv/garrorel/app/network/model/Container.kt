package tv.garrorel.app.network.model

import com.google.gson.annotations.SerializedName

/**
 * Every parameter has a default, so Kotlin emits a no-argument constructor that Gson can use. Keys
 * missing from the JSON then keep these defaults: fresh nested objects, empty lists, or null
 * strings.
 */
data class Container(
    @SerializedName("appliesif")
    var appliesif: Appliesif? = Appliesif(),
    @SerializedName("click_action")
    var clickAction: String? = null,
    @SerializedName("con_tg")
    var conTg: String? = null,
    @SerializedName("diar")
    var diar: ArrayList<Diar> = arrayListOf(),
    @SerializedName("ed_dt")
    var edDt: String? = null,
    @SerializedName("edit")
    var edit: Boolean? = null,
    @SerializedName("i")
    var i: ArrayList<I> = arrayListOf(),
    @SerializedName("iar")
    var iar: String? = null,
    @SerializedName("id")
    var id: String? = null,
    @SerializedName("lo")
    var lo: String? = null,
    @SerializedName("logo_overlay")
    var logoOverlay: LogoOverlay? = LogoOverlay(),
    @SerializedName("localizedField")
    var localizedField: ArrayList<LocalizedField> = arrayListOf(),
    @SerializedName("s")
    var s: String? = null,
    @SerializedName("scroll_style")
    var scrollStyle: ScrollStyle? = ScrollStyle(),
    @SerializedName("st_dt")
    var stDt: String? = null,
    @SerializedName("stl")
    var stl: String? = null,
    @SerializedName("tag_overlay")
    var tagOverlay: TagOverlay? = TagOverlay(),
    @SerializedName("text_style")
    var textStyle: TextStyle? = TextStyle(),
    @SerializedName("urn")
    var urn: String? = null
)
