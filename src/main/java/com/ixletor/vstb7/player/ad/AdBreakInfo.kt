package com.ixletor.vstb7.player.ad

import android.os.Parcel
import android.os.Parcelable
import com.squareup.moshi.JsonClass

/**
 * A data object that holds the ad information related to a particular ad break
 *
 * @property adBreakID unique ID of the ad break
 * @property adSequencePosition the sequence position index of the ad break within all ad breaks
 * @property adBreakStartTimeOffsetMs the start time position of the ad break, expressed in milliseconds
 * @property remainingTimeMs the remaining time of the ad break, expressed in milliseconds
 * @property durationMs the time duration of the ad break, expressed in milliseconds
 * @property totalAds the total number of ad content in this ad break
 * @property adBreakIndex the current ad content index for this ad break
 */
@JsonClass(generateAdapter = true)
data class AdBreakInfo(
    val adBreakID: String,
    val contentTimePosition: AdContentTimePosition,
    val adSequencePosition: Int,
    val adBreakStartTimeOffsetMs: Double = -1.0,
    val remainingTimeMs: Double = -1.0,
    val durationMs: Double = -1.0,
    val totalAds: Int,
    val adBreakIndex: Int = Int.MIN_VALUE, // as non existent
) : Parcelable {

    /**
     * Reads the fields in exactly the order writeToParcel writes them. The !! throws if the ID or
     * time position was read back as null.
     */
    constructor(parcel: Parcel) : this(
        parcel.readString()!!,
        parcel.readParcelable<AdContentTimePosition>(AdContentTimePosition::class.java.classLoader)!!,
        parcel.readInt(),
        parcel.readDouble(),
        parcel.readDouble(),
        parcel.readDouble(),
        parcel.readInt(),
        parcel.readInt()
    )

    /**
     * Keep this order in step with the Parcel constructor. Moving fields of the same type, such as
     * the three Doubles, would silently swap their values.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(adBreakID)
        parcel.writeParcelable(contentTimePosition, flags)
        parcel.writeInt(adSequencePosition)
        parcel.writeDouble(adBreakStartTimeOffsetMs)
        parcel.writeDouble(remainingTimeMs)
        parcel.writeDouble(durationMs)
        parcel.writeInt(totalAds)
        parcel.writeInt(adBreakIndex)
    }

    /**
     * No file descriptors are written, so no content flags are reported.
     */
    override fun describeContents(): Int = 0

    companion object CREATOR : Parcelable.Creator<AdBreakInfo> {
        override fun createFromParcel(parcel: Parcel): AdBreakInfo = AdBreakInfo(parcel)

        override fun newArray(size: Int): Array<AdBreakInfo?> = arrayOfNulls(size)
    }
}
