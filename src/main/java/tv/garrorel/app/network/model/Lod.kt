/*
 * JSON model of two nullable strings, lang and n, that also travels between Android components as
 * a Parcelable.
 */
package tv.garrorel.app.network.model

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName

data class Lod(

    @SerializedName("lang")
    var lang: String? = null,

    @SerializedName("n")
    var n: String? = null

): Parcelable {

    companion object CREATOR : Parcelable.Creator<Lod> {
        override fun createFromParcel(parcel: Parcel): Lod {
            // Reads lang then n, the same order writeToParcel writes them; swapping either side
            // would swap the two values.
            return Lod(parcel.readString(), parcel.readString())
        }

        override fun newArray(size: Int): Array<Lod?> {
            return arrayOfNulls(size)
        }
    }

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(lang)
        dest.writeString(n)
    }


}
