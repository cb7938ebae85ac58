/*
 * Maps six nullable string fields plus a list of strings from Gson JSON, but parcels only the six
 * constructor strings. The parcel constructor reads them in the same order writeToParcel writes
 * them, so any field that is added or moved must change in both places.
 */
package tv.garrorel.app.network.model

import android.os.Parcel
import android.os.Parcelable

import com.google.gson.annotations.SerializedName

data class Ent(
        @SerializedName("con") var con: String? = null,
        @SerializedName("prd") var prd: String? = null,
        @SerializedName("det") var det: String? = null,
        @SerializedName("dt") var dt: String? = null,
        @SerializedName("f_ed_dt") var fEdDt: String? = null,
        @SerializedName("f_st_dt") var fStDt: String? = null,
):Parcelable {
    // Kept out of the constructor, so it is not part of equals/hashCode/toString or the parcel
    @SerializedName("sp") var sp: ArrayList<String> = ArrayList()

    /**
     * A copy rebuilt from a parcel always starts with an empty sp list, whatever the source held.
     */
    constructor(parcel: Parcel) : this(
            parcel.readString(),
    parcel.readString(),
    parcel.readString(),
    parcel.readString(),
    parcel.readString(),
    parcel.readString())

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(con)
        parcel.writeString(prd)
        parcel.writeString(det)
        parcel.writeString(dt)
        parcel.writeString(fEdDt)
        // fEdDt is written before fStDt, matching the fifth and sixth constructor parameters.
        parcel.writeString(fStDt)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<Ent> {
        override fun createFromParcel(parcel: Parcel): Ent {
            return Ent(parcel)
        }

        override fun newArray(size: Int): Array<Ent?> {
            return arrayOfNulls(size)
        }
    }
}
