/*
 * Holds three startup timings in milliseconds, each 0 by default, as an immutable Parcelable
 * value. The record methods never change this instance. Each returns a copy with one field
 * replaced, so callers must keep the returned object.
 */
package com.ixletor.vstb7.player.info.playback

import android.os.Parcel
import android.os.Parcelable

data class StreamStartUpTimeData constructor(val ssaiStreamUrlFetchTimeMs: Long = 0,
                                             val licenseLoadTimeMs: Long = 0,
                                             val preRollAdLoadTimeMs: Long = 0) : Parcelable {
    /**
     * Reads the longs in declaration order (SSAI URL fetch, license load, pre-roll ad load).
     * writeToParcel must write the same order, or values shift between fields.
     */
    constructor(parcel: Parcel) : this(parcel.readLong(),
            parcel.readLong(),
            parcel.readLong()) {
    }

    fun recordSSAIStreamUrlFetchTimeMs(timeInMs: Long) = copy(ssaiStreamUrlFetchTimeMs = timeInMs)
    fun recordLicenseLoadTimeMs(timeInMs: Long) = copy(licenseLoadTimeMs = timeInMs)
    fun recordPreRollAdLoadTimeMs(timeInMs: Long) = copy(preRollAdLoadTimeMs = timeInMs)

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeLong(ssaiStreamUrlFetchTimeMs)
        parcel.writeLong(licenseLoadTimeMs)
        parcel.writeLong(preRollAdLoadTimeMs)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<StreamStartUpTimeData> {
        override fun createFromParcel(parcel: Parcel): StreamStartUpTimeData {
            return StreamStartUpTimeData(parcel)
        }

        override fun newArray(size: Int): Array<StreamStartUpTimeData?> {
            return arrayOfNulls(size)
        }
    }
}
