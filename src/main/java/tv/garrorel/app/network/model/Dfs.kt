/*
 * Holds a Gson-mapped record of three nullable strings and a nullable Long, and lets it pass
 * between Android components as a Parcelable. The parcel constructor reads the fields in exactly
 * the order writeToParcel writes them, so the two must change together.
 */
package tv.garrorel.app.network.model

import android.os.Parcel
import android.os.Parcelable

import com.google.gson.annotations.SerializedName

data class Dfs(
    @SerializedName("fn") var fn: String? = null,
    @SerializedName("fs") var fs: Long? = null,
    @SerializedName("ft") var ft: String? = null,
    @SerializedName("q") var q: String? = null

):Parcelable

{
    constructor(parcel: Parcel) : this(
            parcel.readString(),
            if (parcel.readInt() == 0) null else parcel.readLong(),
            parcel.readString(),
    parcel.readString())

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(fn)
        // A leading flag marks whether the nullable size follows
        fs?.let {
            parcel.writeInt(1)
            parcel.writeLong(it)
        } ?: parcel.writeInt(0)
        parcel.writeString(ft)
        parcel.writeString(q)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<Dfs> {
        override fun createFromParcel(parcel: Parcel): Dfs {
            return Dfs(parcel)
        }

        override fun newArray(size: Int): Array<Dfs?> {
            return arrayOfNulls(size)
        }
    }
}
