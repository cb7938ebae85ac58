/*
 * JSON model pairing a lang string with a list of n strings, parcelled through lang alone.
 */
package tv.garrorel.app.network.model

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName

data class Log(

    @field:SerializedName("lang")
    var lang: String? = null

): Parcelable {

    /**
     * Body property: not part of equals, hashCode or copy, and rebuilt empty by createFromParcel,
     * since only lang is written.
     */
    @SerializedName("n")
    var n: ArrayList<String> = arrayListOf()


    companion object CREATOR : Parcelable.Creator<Log> {
        override fun createFromParcel(parcel: Parcel): Log {
            return Log(parcel.readString())
        }

        override fun newArray(size: Int): Array<Log?> {
            return arrayOfNulls(size)
        }
    }

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(lang)
    }


}
