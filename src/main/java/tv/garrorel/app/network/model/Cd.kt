/*
 * Gson data model for a content record that can also be sent as a Parcelable: JSON keys map to
 * properties through SerializedName, or by property name where no annotation is given.
 * writeToParcel turns the whole object into one JSON string. CREATOR reads that string back and
 * rebuilds the object with Gson, so both sides must stay on this single-string format.
 */
package tv.garrorel.app.network.model

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.Gson
import com.google.gson.annotations.SerializedName

/**
 * Only ad is a primary-constructor property, so the data-class equals, hashCode, toString and copy
 * consider ad alone, and copy leaves every body property at its default. JvmOverloads adds a
 * no-argument constructor.
 */
data class Cd @JvmOverloads constructor(
    var ad: String? = null
) : Parcelable {
    @SerializedName("acl")
    var acl: String? = null

    var ao: String? = null

    var aq: String? = null

    // ratio
    var aspectRatio: String? = null

    /**
     * Unannotated properties like this one are matched by Gson to a JSON key spelled exactly as
     * the property name.
     */
    var adv = ArrayList<String>()

    @SerializedName("c_lo")
    var c_lo: String? = null

    @SerializedName("c")
    var c: ArrayList<C> = ArrayList()

    var ct: String? = null

    var cty: String? = null
    var dfs = ArrayList<Dfs>()

    @SerializedName("ent")
    var ent: ArrayList<Ent> = ArrayList()

    @SerializedName("epnum")
    var epnum = 0

    @SerializedName("ev_ed_dt")
    var ev_ed_dt: String? = null

    @SerializedName("ev_st_dt")
    var ev_st_dt: String? = null

    @SerializedName("ex_id")
    var exId: String? = null

    var edDt: String? = null
    @SerializedName("ia")
    var ia = ArrayList<String>()

    @SerializedName("id")
    var id: String? = null

    @SerializedName("key")
    var key: String? = null

    @SerializedName("lwe")
    var lwe: String? = null

    @SerializedName("lws")
    var lws: String? = null

    @SerializedName("locs")
    var locs = ArrayList<Locs>()

    @SerializedName("locr")
    var locr = ArrayList<Locs>()

    @SerializedName("lod")
    var lod: ArrayList<Lod> = ArrayList()

    @SerializedName("lodr")
    var lodr: ArrayList<Locs> = ArrayList()

    @SerializedName("log")
    var log: ArrayList<Log> = ArrayList()

    @SerializedName("lok")
    var lok: ArrayList<Lok?> = ArrayList()

    @SerializedName("lon")
    var lon: ArrayList<Lon> = ArrayList()

    @SerializedName("lostl")
    var lostl: ArrayList<Lostl> = ArrayList()

    @SerializedName("mar")
    var mar: ArrayList<Mar> = ArrayList()

    @SerializedName("net")
    var net: String? = null

    @SerializedName("nu")
    var nu: String? = null

    @SerializedName("pe")
    var pe: String? = null

    @SerializedName("pn")
    var pn: String? = null

    @SerializedName("ph")
    var ph: ArrayList<Ph> = ArrayList()

    @SerializedName("pt")
    var pt: String? = null

    @SerializedName("r")
    var r = 0

    /**
     * Each entry is a free-form string-to-string map, so any keys under a rat object are kept
     * without a fixed schema.
     */
    @SerializedName("rat")
    var rat: ArrayList<HashMap<String, String>> = ArrayList()

    @SerializedName("rt")
    var rt = 0

    @SerializedName("setl_id")
    var setlId: String? = null

    @SerializedName("snum")
    var snum = 0

    @SerializedName("st")
    var st: String? = null

    @SerializedName("stl_id")
    var stlId: String? = null

    @SerializedName("st_dt")
    var stDt: String? = null

    @SerializedName("ty")
    var ty: String? = null

    @SerializedName("urn")
    var urn: String? = null

    @SerializedName("ut")
    var ut: String? = null

    var vq: String? = null

    @SerializedName("tids")
    var tids: ArrayList<String> = ArrayList()

    /**
     * The JSON key tv_pc fills this property. It is typed as List but starts as an empty
     * ArrayList.
     */
    @SerializedName("tv_pc")
    var tVodConfig: List<TVodConfig> = ArrayList()

    /**
     * Returns 0 because only a string is written, with no file descriptors.
     */
    override fun describeContents(): Int {
        return 0
    }

    // All properties are parcelled as one JSON string
    override fun writeToParcel(dest: Parcel, flags: Int) {
        // Gson serialises the body properties as well as ad, so everything survives the round trip
        // even though the data-class methods ignore them.
        dest.writeString(Gson().toJson(this))
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<Cd> = object : Parcelable.Creator<Cd> {
            override fun createFromParcel(source: Parcel): Cd {
                // Reads back the JSON string writeToParcel wrote; every property is restored.
                return Gson().fromJson(source.readString(), Cd::class.java)
            }

            // The array starts filled with nulls at the requested size, for the Parcelable
            // framework to fill.
            override fun newArray(size: Int): Array<Cd?> {
                return arrayOfNulls(size)
            }
        }
    }
}
