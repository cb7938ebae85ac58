/*
 * Parcelable snapshot of a text overlay's state (edit flag, text, color, size, id, font index,
 * position, size progress, rotation), so it can travel in Bundles and Intents.
 */
package com.miriria.videoeditor.ui.model

import android.os.Parcel
import android.os.Parcelable
import androidx.annotation.Keep

@Keep
data class EditTextModel(
    val isEdit: Boolean,
    val text: String,
    val textColor: Int,
    val textSize: Float,
    val id: Int,
    val fontPosition: Int,
    val positionX: Float,
    val positionY: Float,
    val sizeProgress: Int,
    val rotation: Float,
) : Parcelable {

    /**
     * Reads the fields in exactly the order writeToParcel writes them; changing one side without
     * the other corrupts every later field. A null string becomes empty.
     */
    constructor(parcel: Parcel) : this(
        parcel.readByte() != 0.toByte(),
        parcel.readString().orEmpty(),
        parcel.readInt(),
        parcel.readFloat(),
        parcel.readInt(),
        parcel.readInt(),
        parcel.readFloat(),
        parcel.readFloat(),
        parcel.readInt(),
        parcel.readFloat()
    )

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        // The Boolean travels as one byte, 1 or 0.
        parcel.writeByte(if (isEdit) 1 else 0)
        parcel.writeString(text)
        parcel.writeInt(textColor)
        parcel.writeFloat(textSize)
        parcel.writeInt(id)
        parcel.writeInt(fontPosition)
        parcel.writeFloat(positionX)
        parcel.writeFloat(positionY)
        parcel.writeInt(sizeProgress)
        parcel.writeFloat(rotation)
    }

    override fun describeContents(): Int {
        return 0
    }

    /**
     * Named CREATOR, as Android's Parcelable requires, to rebuild instances and typed arrays.
     */
    companion object CREATOR : Parcelable.Creator<EditTextModel> {
        override fun createFromParcel(parcel: Parcel): EditTextModel {
            return EditTextModel(parcel)
        }

        override fun newArray(size: Int): Array<EditTextModel?> {
            return arrayOfNulls(size)
        }
    }
}
