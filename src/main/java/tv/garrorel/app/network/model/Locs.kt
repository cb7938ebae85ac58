/*
 * JSON model with an id and two lists, passed between Android components as a Parcelable whose
 * parcel form holds just the id.
 */
package tv.garrorel.app.network.model

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName

data class Locs(

    @field:SerializedName("id")
    var id: String? = null

): Parcelable {


    /**
     * Declared in the body, so data-class equals, hashCode, copy and toString ignore this list and
     * lon.
     */
    @SerializedName("ia")
    var ia: ArrayList<String> = arrayListOf()



    @SerializedName("lon")
    var lon: ArrayList<Lon> = arrayListOf()


    companion object CREATOR : Parcelable.Creator<Locs> {
        override fun createFromParcel(parcel: Parcel): Locs {
            return Locs(parcel.readString())
        }

        override fun newArray(size: Int): Array<Locs?> {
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
