/*
 * Logo overlay settings read from JSON and carried as a Parcelable: three nullable strings written
 * as is, plus a nullable Int transparency that needs the presence flag written below.
 */
package tv.garrorel.app.network.model

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName

data class LogoOverlay(

    @SerializedName("enable")
    var enable: String? = null,

    @SerializedName("image_name")
    var imageName: String? = null,

    @SerializedName("position")
    var position: String? = null,

    @SerializedName("transparency")
    var transparency: Int? = null,


    ): Parcelable {

    companion object CREATOR : Parcelable.Creator<LogoOverlay> {
        override fun createFromParcel(parcel: Parcel): LogoOverlay {
            // Arguments run left to right, matching write order; transparency 40 is parcelled as
            // 1, 40, so the non-zero flag leads to reading 40, while null is parcelled as only 0.
            return LogoOverlay(parcel.readString(), parcel.readString(), parcel.readString(), if (parcel.readInt() == 0) null else parcel.readInt())
        }

        override fun newArray(size: Int): Array<LogoOverlay?> {
            return arrayOfNulls(size)
        }
    }

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(enable)
        dest.writeString(imageName)
        dest.writeString(position)

        // Presence flag first (0 = null), then the value if present
        val value = transparency
        if (value == null) {
            dest.writeInt(0)
        } else {
            dest.writeInt(1)
            dest.writeInt(value)
        }
    }

}
