/*
 * Carries a recommendation response parsed by Gson and lets it cross Android component boundaries
 * as a Parcelable, together with its nested EventData, ContainerName and Field types. Each type
 * writes its fields in a fixed sequence, and its CREATOR reads them back in exactly that sequence.
 * Nested objects are written through their own writeToParcel and read through their CREATOR.
 * Nullable objects and numbers are preceded by an int flag (0 for null, 1 for present) and lists
 * by their size, so any change to one side must be mirrored on the other.
 */
package tv.garrorel.app.network.model

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName

data class RecommendTilesResponse(
    @SerializedName("data") var data: ArrayList<Cd>? = arrayListOf(),
    @SerializedName("eventData") val eventData: EventData? = null
) : Parcelable {

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        // Nullable values are preceded by a 0/1 presence flag
        val items = this.data
        if (items == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            // The count goes before the elements so the reader knows how many Cd records to take;
            // three tiles are written as 1, 3, then three Cd records.
            parcel.writeInt(items.size)
            for (cd in items) {
                cd.writeToParcel(parcel, flags)
            }
        }
        if (eventData == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            eventData.writeToParcel(parcel, flags)
        }
    }

    override fun describeContents(): Int = 0

    companion object CREATOR : Parcelable.Creator<RecommendTilesResponse> {
        override fun createFromParcel(parcel: Parcel): RecommendTilesResponse {
            // A 0 flag restores null, keeping it distinct from an empty list, which is written as
            // 1, 0 and read back as an empty ArrayList.
            val items = if (parcel.readInt() == 0) {
                null
            } else {
                val size = parcel.readInt()
                val list = ArrayList<Cd>(size)
                for (i in 0 until size) {
                    list.add(Cd.CREATOR.createFromParcel(parcel))
                }
                list
            }
            // The EventData flag is read only after the whole list, matching the write order;
            // reading it earlier would consume list bytes instead.
            val eventData = if (parcel.readInt() != 0) EventData.CREATOR.createFromParcel(parcel) else null
            return RecommendTilesResponse(items, eventData)
        }

        override fun newArray(size: Int): Array<RecommendTilesResponse?> = arrayOfNulls(size)
    }

    data class EventData(
        @SerializedName("container_name") val containerName: ContainerName? = null,
        @SerializedName("fields") val fields: List<Field?>? = null,
        @SerializedName("item") val item: String? = null,
        @SerializedName("recommendedIds") val recommendedIds: List<String?>? = null,
        @SerializedName("type") val type: String? = null,
        @SerializedName("version") val version: String? = null
    ) : Parcelable {

        override fun writeToParcel(parcel: Parcel, flags: Int) {
            // Only the ContainerName object and the fields list get presence flags here; the plain
            // strings need none, since writeString and readString carry null themselves.
            if (containerName == null) {
                parcel.writeInt(0)
            } else {
                parcel.writeInt(1)
                containerName.writeToParcel(parcel, flags)
            }
            if (fields == null) {
                parcel.writeInt(0)
            } else {
                parcel.writeInt(1)
                parcel.writeInt(fields.size)
                for (field in fields) {
                    // Entries may be null too, so each one gets its own flag; a list of one Field
                    // and one null is written as 1, 2, 1, the Field, 0.
                    if (field == null) {
                        parcel.writeInt(0)
                    } else {
                        parcel.writeInt(1)
                        field.writeToParcel(parcel, flags)
                    }
                }
            }
            parcel.writeString(item)
            // writeStringList records a null list distinctly from an empty one, and
            // createStringArrayList on the reading side returns null for it.
            parcel.writeStringList(recommendedIds)
            parcel.writeString(type)
            parcel.writeString(version)
        }

        override fun describeContents(): Int = 0

        companion object CREATOR : Parcelable.Creator<EventData> {
            override fun createFromParcel(parcel: Parcel): EventData {
                val containerName = if (parcel.readInt() == 0) null else ContainerName.CREATOR.createFromParcel(parcel)
                var fields: ArrayList<Field?>? = null
                if (parcel.readInt() != 0) {
                    val size = parcel.readInt()
                    fields = ArrayList(size)
                    for (i in 0 until size) {
                        // Each entry reads its own flag first, mirroring the per-entry flag
                        // written in writeToParcel.
                        fields.add(if (parcel.readInt() == 0) null else Field.CREATOR.createFromParcel(parcel))
                    }
                }
                // Kotlin evaluates these arguments left to right, so the remaining reads happen in
                // the written order: item, recommendedIds, type, version.
                return EventData(
                    containerName,
                    fields,
                    parcel.readString(),
                    parcel.createStringArrayList(),
                    parcel.readString(),
                    parcel.readString()
                )
            }

            override fun newArray(size: Int): Array<EventData?> = arrayOfNulls(size)
        }

        data class ContainerName(
            @SerializedName("en") val en: String? = null,
            @SerializedName("ta") val ta: String? = null,
            @SerializedName("te") val te: String? = null
        ) : Parcelable {

            override fun writeToParcel(parcel: Parcel, flags: Int) {
                parcel.writeString(en)
                parcel.writeString(ta)
                parcel.writeString(te)
            }

            override fun describeContents(): Int = 0

            companion object CREATOR : Parcelable.Creator<ContainerName> {
                /**
                 * Reads the three strings in the order writeToParcel wrote them.
                 */
                override fun createFromParcel(parcel: Parcel): ContainerName = ContainerName(
                    parcel.readString(),
                    parcel.readString(),
                    parcel.readString()
                )

                override fun newArray(size: Int): Array<ContainerName?> = arrayOfNulls(size)
            }
        }

        data class Field(
            @SerializedName("bias") val bias: Int? = null,
            @SerializedName("name") val name: String? = null,
            @SerializedName("values") val values: List<String?>? = null
        ) : Parcelable {

            override fun writeToParcel(parcel: Parcel, flags: Int) {
                // writeInt cannot take null, so bias gets a flag: 5 is written as 1, 5 and null as
                // 0 alone.
                if (bias == null) {
                    parcel.writeInt(0)
                } else {
                    parcel.writeInt(1)
                    parcel.writeInt(bias)
                }
                parcel.writeString(name)
                parcel.writeStringList(values)
            }

            override fun describeContents(): Int = 0

            companion object CREATOR : Parcelable.Creator<Field> {
                override fun createFromParcel(parcel: Parcel): Field = Field(
                    parcel.readInt().let { if (it == 0) null else parcel.readInt() },
                    parcel.readString(),
                    parcel.createStringArrayList()
                )

                override fun newArray(size: Int): Array<Field?> = arrayOfNulls(size)
            }
        }
    }
}
