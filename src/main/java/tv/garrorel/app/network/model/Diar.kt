/*
 * Maps two nullable string fields from Gson JSON and parcels them as two strings in the order they
 * are declared.
 */
package tv.garrorel.app.network.model

import android.os.Parcel
import android.os.Parcelable

import com.google.gson.annotations.SerializedName

data class Diar(
    @SerializedName("dt") var dt: String? = null,
    @SerializedName("iar") var iar: String? = null,
):Parcelable {
    /**
     * Reads dt and then iar, so swapping this order or the writes below would silently exchange
     * the two values.
     */
    constructor(parcel: Parcel) : this(parcel.readString(), parcel.readString())

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(dt)
        parcel.writeString(iar)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<Diar> {
        override fun createFromParcel(parcel: Parcel): Diar {
            return Diar(parcel)
        }

        override fun newArray(size: Int): Array<Diar?> {
            return arrayOfNulls(size)
        }
    }
}
