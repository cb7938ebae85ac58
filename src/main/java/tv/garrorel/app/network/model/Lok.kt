package tv.garrorel.app.network.model

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName

data class Lok(
    @SerializedName("lang")
    var lang: String? = null,
): Parcelable{
    // Not part of the constructor, so it is left out of equals, copy and the parcel
    @SerializedName("n")
    var n = arrayListOf<String>()

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(lang)
    }

    override fun describeContents(): Int {
        return 0
    }

    /**
     * The companion is named CREATOR so Android finds the static field it uses to rebuild parceled
     * objects.
     */
    companion object CREATOR: Parcelable.Creator<Lok> {
        override fun createFromParcel(parcel: Parcel): Lok {
            // Reads exactly the one string written above, so a null lang stays null.
            return Lok(parcel.readString())
        }

        override fun newArray(size: Int): Array<Lok?> {
            return arrayOfNulls(size)
        }
    }

}
