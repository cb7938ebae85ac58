package com.ixletor.vstb7.player.info.playback

import android.os.Parcel
import android.os.Parcelable

/**
 * BufferedRange
 *
 * @property startTime Starting time of the buffered region.
 * @property duration Duration of the buffered region.
 *
 * @constructor Constructor containing the buffered range
 */
data class BufferedRange (
    val startTime: Long = -1,
    val duration: Long = -1
) : Parcelable {

    /**
     * Reads fields in the same order writeToParcel writes them, startTime then duration; changing
     * the order on one side requires the same change on the other.
     */
    constructor(parcel: Parcel) : this(
        parcel.readLong(),
        parcel.readLong()
    )

    /**
     * The -1 defaults are written as-is.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeLong(startTime)
        parcel.writeLong(duration)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<BufferedRange> {
        override fun createFromParcel(parcel: Parcel): BufferedRange {
            return BufferedRange(parcel)
        }

        override fun newArray(size: Int): Array<BufferedRange?> {
            return arrayOfNulls(size)
        }
    }
}
