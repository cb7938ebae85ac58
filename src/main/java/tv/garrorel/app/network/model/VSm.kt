/*
 * A Gson model that is parcelled by hand: only ff is in the primary constructor, so rs and locd
 * are left out of the generated equals, hashCode, copy and toString.
 */
package tv.garrorel.app.network.model

import android.os.Parcel
import android.os.Parcelable

import com.google.gson.annotations.SerializedName

import java.util.ArrayList

data class VSm(
    @SerializedName("ff")
    var ff: String? = null
) : Parcelable {

    @SerializedName("rs")
    var rs: String? = null

    @SerializedName("locd")
    var locd: ArrayList<Locd> = arrayListOf()

    override fun describeContents(): Int {
        return 0
    }

    // Only ff is written to the parcel; rs and locd are not kept
    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(ff)
    }

    /**
     * Reads back the single string that writeToParcel wrote, so a restored instance has rs null
     * and locd empty.
     */
    companion object CREATOR : Parcelable.Creator<VSm> {
        override fun createFromParcel(parcel: Parcel): VSm {
            return VSm(parcel.readString())
        }

        override fun newArray(size: Int): Array<VSm?> {
            return arrayOfNulls(size)
        }
    }
}
