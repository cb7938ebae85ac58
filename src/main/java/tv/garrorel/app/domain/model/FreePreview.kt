/*
 * @Parcelize generates parcel code for this pair of mutable integers.
 */
package tv.garrorel.app.domain.model

import android.os.Parcelable
import kotlinx.parcelize.Parcelize

@Parcelize
data class FreePreview(
    var fp_ed: Int,
    var fp_st: Int
) : Parcelable
