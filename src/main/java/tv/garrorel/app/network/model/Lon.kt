/*
 * Carries a lang string and an n string, read from JSON by Gson through the lang and n keys and
 * passed between Android components as a Parcelable.
 */
package tv.garrorel.app.network.model

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName

data class Lon(
    @SerializedName("lang")
    var lang: String? = null,
    @SerializedName("n")
    var n: String? = null,
):Parcelable {
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(lang)
        parcel.writeString(n)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR: Parcelable.Creator<Lon> {
        override fun createFromParcel(parcel: Parcel): Lon {
            // Reads lang and then n, the order writeToParcel wrote them; swapping either side
            // would exchange the two fields.
            return Lon(parcel.readString(), parcel.readString())
        }

        override fun newArray(size: Int): Array<Lon?> {
            return arrayOfNulls(size)
        }
    }
}
