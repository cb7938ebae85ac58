/*
 * Holds four optional string settings that Gson fills from JSON, and passes them between Android
 * components as a Parcelable. A Parcel is read back by position, so writeToParcel and
 * createFromParcel must use the same order: autoplay, direction, loop, type.
 */
package tv.garrorel.app.network.model

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName

data class ScrollStyle(
    @SerializedName("autoplay")
    var autoplay: String? = null,
    @SerializedName("direction")
    var direction: String? = null,
    @SerializedName("loop")
    var loop: String? = null,
    @SerializedName("type")
    var type: String? = null
) : Parcelable {
    override fun writeToParcel(dest: Parcel, flags: Int) {
        // A null string is written as null and read back as null, so fields missing from the JSON
        // stay null after the round trip.
        dest.writeString(autoplay)
        dest.writeString(direction)
        dest.writeString(loop)
        dest.writeString(type)
    }

    override fun describeContents(): Int {
        return 0
    }

    /**
     * The companion is named CREATOR so that Android finds the static CREATOR field that
     * Parcelable requires.
     */
    companion object CREATOR : Parcelable.Creator<ScrollStyle> {
        override fun createFromParcel(parcel: Parcel): ScrollStyle {
            return ScrollStyle(
                parcel.readString(),
                parcel.readString(),
                parcel.readString(),
                parcel.readString()
            )
        }

        override fun newArray(size: Int): Array<ScrollStyle?> {
            return arrayOfNulls(size)
        }
    }
}
