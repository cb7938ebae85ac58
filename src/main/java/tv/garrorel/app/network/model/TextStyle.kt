/*
 * Holds text-styling values that Gson maps from snake_case JSON keys, and lets Android pass them
 * between components as a Parcelable. writeToParcel writes the six strings and then the optional
 * transparency, and Creator.createFromParcel reads them back in that same order, so the two must
 * change together.
 */
package tv.garrorel.app.network.model

import android.os.Parcel
import android.os.Parcelable

import com.google.gson.annotations.SerializedName

data class TextStyle(
    @SerializedName("font_size")
    var fontSize: String? = null,
    @SerializedName("font_stretch")
    var fontStretch: String? = null,
    @SerializedName("font_style")
    var fontStyle: String? = null,
    @SerializedName("font_weight")
    var fontWeight: String? = null,
    @SerializedName("position")
    var position: String? = null,
    @SerializedName("text_overlay")
    var textOverlay: String? = null,
    @SerializedName("transparency")
    var transparency: Int? = null
): Parcelable {

    /**
     * The write order here must match the constructor argument order read in createFromParcel; a
     * field added in only one place shifts every later value.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(fontSize)
        parcel.writeString(fontStretch)
        parcel.writeString(fontStyle)
        parcel.writeString(fontWeight)
        parcel.writeString(position)
        parcel.writeString(textOverlay)
        // A 0 marks a missing transparency; otherwise a 1 precedes the value
        val transparency = this.transparency
        if (transparency == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            parcel.writeInt(transparency)
        }
    }

    override fun describeContents(): Int {
        return 0
    }

    class Creator : Parcelable.Creator<TextStyle> {
        override fun createFromParcel(parcel: Parcel): TextStyle {
            // Arguments are evaluated left to right, so the reads follow the write order. The last
            // argument reads the flag and reads a second int only when the flag is nonzero: 1 then
            // 80 gives 80, while a lone 0 gives null.
            return TextStyle(
                parcel.readString(),
                parcel.readString(),
                parcel.readString(),
                parcel.readString(),
                parcel.readString(),
                parcel.readString(),
                if (parcel.readInt() == 0) null else parcel.readInt()
            )
        }

        override fun newArray(size: Int): Array<TextStyle?> {
            return arrayOfNulls(size)
        }
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<TextStyle> = Creator()
    }
}
