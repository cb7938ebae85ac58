/*
 * Holds the same lang and n string pair as a Parcelable, but without SerializedName annotations,
 * so Gson maps them by the property names.
 */
package tv.garrorel.app.network.model

import android.os.Parcel
import android.os.Parcelable

data class Lostl(
    var lang:String?=null,
    var n:String?=null
):Parcelable {
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(lang)
        parcel.writeString(n)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR: Parcelable.Creator<Lostl> {
        override fun createFromParcel(parcel: Parcel): Lostl {
            // The read order mirrors writeToParcel, and a null string comes back as null.
            return Lostl(parcel.readString(), parcel.readString())
        }

        override fun newArray(size: Int): Array<Lostl?> {
            return arrayOfNulls(size)
        }
    }
}
