/*
 * Holds one item of a network response as Gson reads it from JSON. Each property is bound to its
 * JSON key by @SerializedName, so renaming a Kotlin property leaves parsing unchanged, but editing
 * a key string does not.
 */
package tv.garrorel.app.network.model

import com.google.gson.annotations.SerializedName

/**
 * Every parameter has a default, so Kotlin emits a no-argument constructor that Gson can call.
 * Keys missing from the JSON then keep these defaults: empty lists and fresh nested objects such
 * as Appliesif() instead of null, while the String and Boolean fields stay null. As a data class,
 * its equals, hashCode and copy cover all these fields, including the mutable lists.
 */
data class Data(

    @SerializedName("appliesif") var appliesif: Appliesif? = Appliesif(),
    @SerializedName("cd") var cd: ArrayList<Cd> = arrayListOf(),
    @SerializedName("click_action") var clickAction: String? = null,
    @SerializedName("con_tg") var conTg: String? = null,
    @SerializedName("diar") var diar: ArrayList<Diar> = arrayListOf(),
    @SerializedName("ed_dt") var edDt: String? = null,
    @SerializedName("edit") var edit: Boolean? = null,
    @SerializedName("i") var i: ArrayList<I> = arrayListOf(),
    @SerializedName("iar") var iar: String? = null,
    @SerializedName("id") var id: String? = null,
    @SerializedName("lo") var lo: String? = null,
    @SerializedName("logo_overlay") var logoOverlay: LogoOverlay? = LogoOverlay(),
    @SerializedName("lon") var lon: ArrayList<Lon> = arrayListOf(),
    @SerializedName("s") var s: String? = null,
    @SerializedName("scroll_style") var scrollStyle: ScrollStyle? = ScrollStyle(),
    @SerializedName("st_dt") var stDt: String? = null,
    @SerializedName("stl") var stl: String? = null,
    @SerializedName("tag_overlay") var tagOverlay: TagOverlay? = TagOverlay(),
    @SerializedName("text_style") var textStyle: TextStyle? = TextStyle(),
    @SerializedName("ct") var ct: String? = null,
    @SerializedName("key") var key: String? = null,
    @SerializedName("localizedField") var localizedField: ArrayList<LocalizedField> = arrayListOf(),
    @SerializedName("st") var st: String? = null,
    @SerializedName("t") var t: ArrayList<T> = arrayListOf(),
    @SerializedName("ty") var ty: String? = null,
    @SerializedName("urn") var urn: String? = null,
    @SerializedName("ut") var ut: String? = null,
    @SerializedName("src_ty") var src_ty: String? = null,
    @SerializedName("ent") var ent: ArrayList<Ent> = arrayListOf(),
    @SerializedName("ev_st_dt") var ev_st_dt: String? = null,
    @SerializedName("ev_ed_dt") var ev_ed_dt: String? = null,
    @SerializedName("pt") var pt: String? =null,
    @SerializedName("tv_pc") var tVodConfig: List<TVodConfig> = arrayListOf(),
    @SerializedName("vcs") var vcs: String? =null
)
