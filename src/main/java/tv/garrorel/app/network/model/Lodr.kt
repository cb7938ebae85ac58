/*
 * JSON model with an id and two lists; as a Parcelable it writes and reads only the id.
 */
package tv.garrorel.app.network.model

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName

data class Lodr(

    @field:SerializedName("id")
    var id: String? = null

): Parcelable {

    /**
     * Outside the constructor, so equals, hashCode, copy and toString see only id, and a parcel
     * round trip yields these lists empty.
     */
    @SerializedName("ia")
    var ia: ArrayList<String> = arrayListOf()

    @SerializedName("lon")
    var lon: ArrayList<Lon> = arrayListOf()


    companion object CREATOR : Parcelable.Creator<Lodr> {
        override fun createFromParcel(parcel: Parcel): Lodr {
            return Lodr(parcel.readString())
        }

        override fun newArray(size: Int): Array<Lodr?> {
            return arrayOfNulls(size)
        }
    }

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(id)
    }
}
