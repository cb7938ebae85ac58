package com.ixletor.vstb7.player.ad

import android.os.Parcel
import android.os.Parcelable

/**
 * Content time position in which ad break starts.
 */
enum class AdContentTimePosition : Parcelable {
    /**
     * Beginning of a content.
     */
    PREROLL,

    /**
     * In the middle of a content.
     */
    MIDROLL,

    /**
     * At the end of a content.
     */
    POSTROLL,

    /**
     * Unknown time position.
     */
    UNKNOWN;

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        // Encoded by ordinal, so reordering or inserting constants changes how already written
        // parcels decode.
        parcel.writeInt(ordinal)
    }

    companion object CREATOR : Parcelable.Creator<AdContentTimePosition> {
        override fun createFromParcel(parcel: Parcel): AdContentTimePosition {
            // An int outside 0..3 throws IndexOutOfBoundsException; for example, 1 reads back as
            // MIDROLL.
            return AdContentTimePosition.entries[parcel.readInt()]
        }

        override fun newArray(size: Int): Array<AdContentTimePosition?> {
            return arrayOfNulls(size)
        }
    }
}
