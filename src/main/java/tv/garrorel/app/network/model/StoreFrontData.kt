/*
 * Holds the Data list under the "data" JSON key and carries it as a Parcelable. The list is
 * written as a count followed by one writeValue per element, and it is read back as that count of
 * readValue calls.
 */
package tv.garrorel.app.network.model

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName

data class StoreFrontData(
    @SerializedName("data")
    var data: ArrayList<Data> = arrayListOf()
) : Parcelable {
    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeInt(data.size)
        data.forEach {
            dest.writeValue(it)
        }
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<StoreFrontData> {
        override fun createFromParcel(parcel: Parcel): StoreFrontData {
            val size = parcel.readInt()
            val list = ArrayList<Data>(size)
            repeat(size) {
                // readValue uses this class loader to rebuild each element, and the cast to Data
                // fails on any other type.
                list.add(parcel.readValue(StoreFrontData::class.java.classLoader) as Data)
            }
            return StoreFrontData(list)
        }

        override fun newArray(size: Int): Array<StoreFrontData?> {
            return arrayOfNulls(size)
        }
    }
}
