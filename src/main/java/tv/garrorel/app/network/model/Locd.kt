/*
 * Gson model with d, lang, n and tags, which is also Parcelable.
 */
package tv.garrorel.app.network.model

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName

data class Locd(
        @SerializedName("d") var d: String? = null) : Parcelable {

    /**
     * Properties declared in the body are left out of equals, hashCode and copy, which use only d.
     */
    @SerializedName("lang")
    var lang: String? = null

    @SerializedName("n")
    var n: String? = null

    @SerializedName("tags")
    var tags: ArrayList<String> = ArrayList()

    constructor(parcel: Parcel) : this(
            parcel.readString()) {
    }

    /**
     * Only d is parcelled, so a rebuilt instance has null lang and n and an empty tags list.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(d)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<Locd> {
        override fun createFromParcel(parcel: Parcel): Locd {
            return Locd(parcel)
        }

        override fun newArray(size: Int): Array<Locd?> {
            return arrayOfNulls(size)
        }
    }
}
