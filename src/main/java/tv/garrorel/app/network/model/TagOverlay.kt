/*
 * Carries four nullable values read from JSON by Gson and copies them across Android Parcels. The
 * three strings go through writeString and readString as they are, while the nullable Int
 * transparency needs a presence flag to survive the trip.
 */
package tv.garrorel.app.network.model

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName

data class TagOverlay(
    @SerializedName("enable")
    var enable: String? = null,
    @SerializedName("position")
    var position: String? = null,
    @SerializedName("tag_name")
    var tagName: String? = null,
    @SerializedName("transparency")
    var transparency: Int? = null
) : Parcelable {
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(enable)
        parcel.writeString(position)
        parcel.writeString(tagName)
        // Presence flag first, then the value when present
        val value = transparency
        if (value == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            parcel.writeInt(value)
        }
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<TagOverlay> {
        /**
         * Must mirror writeToParcel: after the three strings the first int is the flag, so 0
         * yields null and 1 reads the next int, e.g. 1 then 40 gives transparency 40.
         */
        override fun createFromParcel(parcel: Parcel): TagOverlay {
            return TagOverlay(
                parcel.readString(),
                parcel.readString(),
                parcel.readString(),
                if (parcel.readInt() == 0) null else parcel.readInt()
            )
        }

        override fun newArray(size: Int): Array<TagOverlay?> {
            return arrayOfNulls(size)
        }
    }
}
