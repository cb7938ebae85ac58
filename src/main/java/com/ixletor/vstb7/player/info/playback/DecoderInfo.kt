/*
 * Carries a codec name and a decoder type through a Parcel. The secondary constructor reads the
 * fields in the same order writeToParcel writes them, and CodecType handles its own ordinal
 * encoding.
 */
package com.ixletor.vstb7.player.info.playback

import android.os.Parcel
import android.os.Parcelable

/**
 * Decoder info
 *
 * @property codecName Codec name
 * @property codecType Codec type
 */
data class DecoderInfo(
    val codecName: String? = "UNKNOWN",
    val codecType: CodecType? = CodecType.UNKNOWN
) : Parcelable {

    /**
     * Fields are read in write order. A null written for either field comes back as null, not as
     * the defaults.
     */
    constructor(parcel: Parcel) : this(
        parcel.readString(),
        parcel.readParcelable<CodecType>(CodecType::class.java.classLoader)
    )

    override fun toString(): String {
        return "DecoderInfo(codecName='$codecName', codecType=$codecType)"
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(codecName)
        parcel.writeParcelable(codecType, flags)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<DecoderInfo> {
        override fun createFromParcel(parcel: Parcel): DecoderInfo {
            return DecoderInfo(parcel)
        }

        override fun newArray(size: Int): Array<DecoderInfo?> {
            return arrayOfNulls(size)
        }
    }
}
