/*
 * Lets a decoder type travel in a Parcel by writing its ordinal as an int and reading it back by
 * index.
 */
package com.ixletor.vstb7.player.info.playback

import android.os.Parcel
import android.os.Parcelable

/**
 * Decoder type
 */
enum class CodecType : Parcelable {
    /**
     * Software decoder type
     */
    SOFTWARE,
    /**
     * Hardware decoder type
     */
    HARDWARE,
    /**
     * Unknown decoder type
     */
    UNKNOWN;

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeInt(ordinal)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<CodecType> {
        override fun createFromParcel(parcel: Parcel): CodecType {
            // The index must match the ordinal from writeToParcel, so reordering constants remaps
            // older parcels, and an out-of-range int throws.
            return entries[parcel.readInt()]
        }

        override fun newArray(size: Int): Array<CodecType?> {
            return arrayOfNulls(size)
        }
    }

}
