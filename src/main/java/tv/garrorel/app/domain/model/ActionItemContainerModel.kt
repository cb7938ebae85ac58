/*
 * Holds an id, a localized name and an optional list of resources, and flattens them into an
 * Android Parcel and back. writeToParcel and createFromParcel must handle fields in the same
 * order: two strings, a presence flag, then a count followed by each resource.
 */
package tv.garrorel.app.domain.model

import android.os.Parcel
import android.os.Parcelable

data class ActionItemContainerModel(val id: String?, val localizedName: String?, val resources: ArrayList<ResourceDomainModel>?) : Parcelable {

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(id)
        parcel.writeString(localizedName)

        // A 0 marks a null list and a 1 a present one, so an empty list (1, then size 0) comes
        // back empty rather than null.
        if (resources == null)
            parcel.writeInt(0)
        else {
            parcel.writeInt(1)
            parcel.writeInt(resources.size)
            resources.forEach {
                it.writeToParcel(parcel, flags)
            }
        }
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<ActionItemContainerModel> {
        override fun createFromParcel(parcel: Parcel): ActionItemContainerModel {
            return ActionItemContainerModel(
                    parcel.readString(),
                    parcel.readString(),
                    if (parcel.readInt() == 0)
                        null
                    else
                        ArrayList<ResourceDomainModel>(0).apply {
                            // Reads the count written before the items, and
                            // ResourceDomainModel.CREATOR rebuilds each item, so it must consume
                            // exactly what that item's writeToParcel wrote.
                            repeat(parcel.readInt()) {
                                add(ResourceDomainModel.CREATOR.createFromParcel(parcel))
                            }
                        })
        }

        override fun newArray(size: Int): Array<ActionItemContainerModel?> {
            return arrayOfNulls(size)
        }
    }
}
