/*
 * Describes one cast member with image details and a last-resource flag, and serializes it to an
 * Android Parcel. Every field has a default, so an empty instance is allowed, and CREATOR reads
 * the six strings and then the flag in exactly the order writeToParcel writes them.
 */
package tv.garrorel.app.domain.model

import android.os.Parcel
import android.os.Parcelable

data class CastDetailVm(override var name: String? = null,
                        override var id: String? = null,
                        var imageId: String? = null,
                        var aspectRatio: String? = null,
                        var role: String? = null,
                        var imageType: String? = null,
                        var isLastResource: Boolean = false)
    : IResourceDomainModel, Parcelable {

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(name)
        parcel.writeString(id)
        parcel.writeString(imageId)
        parcel.writeString(aspectRatio)
        parcel.writeString(role)
        parcel.writeString(imageType)
        // The flag is stored as an int, true as 1 and false as 0, and reading treats any nonzero
        // value as true.
        parcel.writeInt(if (isLastResource) 1 else 0)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<CastDetailVm> {
        override fun createFromParcel(parcel: Parcel): CastDetailVm {
            // Arguments are positional, so reordering the constructor parameters or the writes
            // would silently swap same-typed fields such as role and imageType.
            return CastDetailVm(
                    parcel.readString(),
                    parcel.readString(),
                    parcel.readString(),
                    parcel.readString(),
                    parcel.readString(),
                    parcel.readString(),
                    parcel.readInt() != 0)
        }

        override fun newArray(size: Int): Array<CastDetailVm?> {
            return arrayOfNulls(size)
        }
    }
}
