/*
 * Model read by Gson from the count, cu, priority and type keys, and also Parcelable so it can
 * pass between Android components. The parcel constructor must read the fields in the order
 * writeToParcel writes them: count, cu, priority, type, imageAspectRation. imageAspectRation has
 * no @SerializedName, so Gson maps it by its property name.
 */
package tv.garrorel.app.network.model

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName

data class I(
        @SerializedName("count") var count: Int? = null,
        @SerializedName("cu") var cu: String? = null,
        @SerializedName("priority") var priority: Double? = null,
        @SerializedName("type") var type: String? = null,
        var imageAspectRation: String? = null) : Parcelable {
    // Nullable numbers are stored as a presence flag followed by the value
    constructor(parcel: Parcel) : this(
            if (parcel.readInt() == 0) null else parcel.readInt(),
            parcel.readString(),
            if (parcel.readInt() == 0) null else parcel.readDouble(),
            parcel.readString(),
            parcel.readString())

    /**
     * Returns 0 because no file descriptors are parcelled.
     */
    override fun describeContents(): Int {
        return 0
    }

    /**
     * A null count or priority is written as flag 0 alone; otherwise flag 1 is followed by the
     * value. For example, count 5 writes 1 then 5.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        val count = this.count
        if (count == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            parcel.writeInt(count)
        }
        parcel.writeString(cu)
        val priority = this.priority
        if (priority == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            parcel.writeDouble(priority)
        }
        parcel.writeString(type)
        parcel.writeString(imageAspectRation)
    }

    /**
     * Android rebuilds instances through the static CREATOR field this companion produces.
     */
    companion object CREATOR : Parcelable.Creator<I> {
        override fun createFromParcel(parcel: Parcel): I {
            return I(parcel)
        }

        override fun newArray(size: Int): Array<I?> {
            return arrayOfNulls(size)
        }
    }
}
