/*
 * Holds a nullable language string and a mutable string list n, and can cross an Android Parcel,
 * though only the language survives the trip.
 */
package tv.garrorel.app.network.model

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName

data class Ph(
    @SerializedName("lang")
    var lang: String? = null
) : Parcelable {

    /**
     * Declared in the body, so the data class equals, hashCode, toString and copy ignore it.
     */
    @SerializedName("n")
    var n: ArrayList<String> = ArrayList()

    override fun describeContents(): Int {
        return 0
    }

    // Only the language is parcelled; the name list is not written
    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(lang)
    }

    companion object CREATOR : Parcelable.Creator<Ph> {
        override fun createFromParcel(parcel: Parcel): Ph {
            // The rebuilt instance starts with an empty n.
            return Ph(parcel.readString())
        }

        override fun newArray(size: Int): Array<Ph?> {
            return arrayOfNulls(size)
        }
    }
}
