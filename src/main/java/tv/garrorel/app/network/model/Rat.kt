/*
 * Holds three nullable strings that Gson fills from the JSON keys "cc", "s" and "v", and passes
 * them between Android components as a Parcelable.
 */
package tv.garrorel.app.network.model

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName

data class Rat(

    @SerializedName("cc") var cc: String? = null,
    @SerializedName("s") var s: String? = null,
    @SerializedName("v") var v: String? = null
):Parcelable{

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(cc)
        parcel.writeString(s)
        parcel.writeString(v)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<Rat> {
        /**
         * Reads cc, s, v in the order writeToParcel wrote them. Changing one order without the
         * other shifts values into the wrong fields.
         */
        override fun createFromParcel(parcel: Parcel): Rat {
            return Rat(
                parcel.readString(),
                parcel.readString(),
                parcel.readString())
        }

        override fun newArray(size: Int): Array<Rat?> {
            return arrayOfNulls(size)
        }
    }


}
