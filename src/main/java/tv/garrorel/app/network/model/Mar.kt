/*
 * Holds two optional floats and a string, mapped from the JSON keys m_ed, m_st and t and flattened
 * into a Parcel. The writer and reader must keep the order mEd, mSt, t, or each read lands on the
 * wrong slot.
 */
package tv.garrorel.app.network.model

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName

data class Mar(

    @SerializedName("m_ed")
    var mEd: Float? = null,

    @SerializedName("m_st")
    var mSt: Float? = null,

    @SerializedName("t")
    var t: String? = null,
):Parcelable {
    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        // Each nullable float is preceded by a presence flag
        if (mEd == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            parcel.writeFloat(mEd!!)
        }

        if (mSt == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            parcel.writeFloat(mSt!!)
        }
        parcel.writeString(t)
    }

    companion object CREATOR: Parcelable.Creator<Mar> {
        override fun createFromParcel(parcel: Parcel): Mar {
            // With mEd null and mSt 2.5 the parcel holds 0, 1, 2.5, t; flag 0 skips the float
            // read, so the next int read is mSt's flag.
            return Mar(
                if (parcel.readInt() == 0) null else parcel.readFloat(),
                if (parcel.readInt() != 0) parcel.readFloat() else null,
                parcel.readString()
            )
        }

        override fun newArray(size: Int): Array<Mar?> {
            return arrayOfNulls(size)
        }
    }
}
