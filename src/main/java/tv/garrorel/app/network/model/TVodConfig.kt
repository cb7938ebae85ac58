/*
 * Carries a SKU, start and end dates as strings and two long values, read from JSON by Gson and
 * passed between Android components as a Parcelable.
 */
package tv.garrorel.app.network.model

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName

data class TVodConfig(
    @SerializedName("tp_ed_dt") var endDate: String = "",
    @SerializedName("tp_st_dt") var startDate: String = "",
    @SerializedName("sku") var sku: String = "",
    @SerializedName("ard") var ard: Long = 0,
    @SerializedName("awd") var awd: Long = 0
) : Parcelable {
    companion object CREATOR : Parcelable.Creator<TVodConfig> {
        /**
         * Reads back in the order writeToParcel writes, three strings then two longs; the !! holds
         * because every string written is non-null.
         */
        override fun createFromParcel(parcel: Parcel): TVodConfig {
            return TVodConfig(
                parcel.readString()!!,
                parcel.readString()!!,
                parcel.readString()!!,
                parcel.readLong(),
                parcel.readLong()
            )
        }

        override fun newArray(size: Int): Array<TVodConfig?> {
            return arrayOfNulls(size)
        }
    }

    /**
     * Returns 0 because no field holds a file descriptor.
     */
    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(endDate)
        parcel.writeString(startDate)
        parcel.writeString(sku)
        parcel.writeLong(ard)
        parcel.writeLong(awd)
    }
}
