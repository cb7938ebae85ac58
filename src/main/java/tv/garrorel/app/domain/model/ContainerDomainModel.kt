/*
 * Holds one container's display settings, content references and loaded resources, and moves them
 * between Android components as a Parcelable. The Parcel constructor must read values in exactly
 * the order writeToParcel writes them, so any field change has to be made in both. contentIds,
 * resources, logoOverlay, aspectRatio, scrollStyle, containerListRef and cardAspectRatio are never
 * written, so a copy rebuilt from a Parcel has them null. Equality uses only the id and the
 * resource list.
 */
package tv.garrorel.app.domain.model

import android.os.Parcel
import android.os.Parcelable
import tv.garrorel.app.network.model.LogoOverlay
import tv.garrorel.app.network.model.ScrollStyle
import tv.garrorel.app.network.model.TagOverlay
import tv.garrorel.app.network.model.TextStyle

/**
 * The generated hashCode uses only id. This still agrees with the overridden equals, because two
 * containers are equal only if their ids match.
 */
data class ContainerDomainModel(var id: String = "") : Parcelable {

    var name: String? = null
    var imageType: String? = null
    var imageAspectRatio: String? = null
    var layout: String? = null
    var size: String? = null
    var style: TextStyle? = null
    var tagOverlay: TagOverlay? = null
    var source: String? = null
    var contentUrl: String? = null
    /**
     * When this is null, it is written as 0 and read back as 0, so null does not survive a parcel
     * round trip. The same holds for pageInt, maxResources, carouselHeight, cardWidth and
     * paddingBetweenResourceCards.
     */
    var contentCount: Int? = null
    var contentIds: ArrayList<String>? = null
    var type: String? = null
    var continueWatching: Boolean = false
    var lazyLoading: Boolean = false
    var pageInt: Int? = null
    var maxResources: Int? = null
    var carouselHeight: Int? = null
    var soureType: String? = null
    var containerType: String? = null
    var resources: ArrayList<IResourceDomainModel>? = null
    var logoOverlay: LogoOverlay? = null
    var aspectRatio: AspectRatio? = null
    var cardWidth: Int? = null
    var paddingBetweenResourceCards: Int? = null
    var hasFocus: Boolean = false
    var enableDelete: Boolean = false
    var scrollStyle: ScrollStyle? = null
    var isCollection: Boolean = false
    var containerListRef: ArrayList<ResourceDomainModel>? = null
    var cardAspectRatio: AspectRatio? = null
    var viewAll: Boolean = false
    var localizedName: HashMap<String, String>? = null

    /**
     * Reads fields in the same sequence writeToParcel writes them. Booleans come back from single
     * bytes, and any non-zero byte counts as true.
     */
    constructor(parcel: Parcel) : this() {
        id = parcel.readString().toString()
        type = parcel.readString()
        name = parcel.readString()
        imageType = parcel.readString()
        imageAspectRatio = parcel.readString()
        layout = parcel.readString()
        size = parcel.readString()
        style = parcel.readParcelable(TextStyle::class.java.classLoader)
        tagOverlay = parcel.readParcelable(TagOverlay::class.java.classLoader)
        source = parcel.readString()
        contentUrl = parcel.readString()
        contentCount = parcel.readInt()
        continueWatching = parcel.readByte() != 0.toByte()
        lazyLoading = parcel.readByte() != 0.toByte()
        pageInt = parcel.readInt()
        maxResources = parcel.readInt()
        carouselHeight = parcel.readInt()
        soureType = parcel.readString()
        cardWidth = parcel.readInt()
        paddingBetweenResourceCards = parcel.readInt()
        hasFocus = parcel.readByte() != 0.toByte()
        enableDelete = parcel.readByte() != 0.toByte()
        isCollection = parcel.readByte() != 0.toByte()
        viewAll = parcel.readByte() != 0.toByte()
        // The map comes back untyped and is cast without checking its key and value types.
        localizedName = parcel.readHashMap(HashMap::class.java.classLoader) as HashMap<String, String>?
        containerType=parcel.readString()
    }

    /**
     * Nullable Ints are written as 0 when null, and each Boolean is written as one byte, 1 or 0,
     * so the reader stays aligned field by field.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(id)
        parcel.writeString(type)
        parcel.writeString(name)
        parcel.writeString(imageType)
        parcel.writeString(imageAspectRatio)
        parcel.writeString(layout)
        parcel.writeString(size)
        parcel.writeParcelable(style, flags)
        parcel.writeParcelable(tagOverlay, flags)
        parcel.writeString(source)
        parcel.writeString(contentUrl)
        parcel.writeInt(contentCount ?: 0)
        parcel.writeByte(if (continueWatching) 1 else 0)
        parcel.writeByte(if (lazyLoading) 1 else 0)
        parcel.writeInt(pageInt ?: 0)
        parcel.writeInt(maxResources ?: 0)
        parcel.writeInt(carouselHeight ?: 0)
        parcel.writeString(soureType)
        parcel.writeInt(cardWidth ?: 0)
        parcel.writeInt(paddingBetweenResourceCards ?: 0)
        parcel.writeByte(if (hasFocus) 1 else 0)
        parcel.writeByte(if (enableDelete) 1 else 0)
        parcel.writeByte(if (isCollection) 1 else 0)
        parcel.writeByte(if (viewAll) 1 else 0)
        parcel.writeMap(localizedName)
        parcel.writeString(containerType)

    }

    /**
     * Returns 0 because no field carries file descriptors.
     */
    override fun describeContents(): Int {
        return 0
    }

    /**
     * The companion has to be named CREATOR so the Parcelable framework can find createFromParcel
     * and newArray.
     */
    companion object CREATOR : Parcelable.Creator<ContainerDomainModel> {
        override fun createFromParcel(parcel: Parcel): ContainerDomainModel {
            return ContainerDomainModel(parcel)
        }

        override fun newArray(size: Int): Array<ContainerDomainModel?> {
            return arrayOfNulls(size)
        }
    }

    /**
     * Two containers are equal when their ids match and their resource lists match as described
     * below. For example, two containers with the same id and both resources null are equal.
     */
    override fun equals(other: Any?): Boolean {
        return if (other != null && other is ContainerDomainModel) {
            this.id == other.id && resourcesContentAreSame(this.resources, other.resources)
        } else false
    }

    // "view_all" cards of the first list are left out of the size comparison
    private fun resourcesContentAreSame(
        ownResources: ArrayList<IResourceDomainModel>?,
        otherResources: ArrayList<IResourceDomainModel>?
    ): Boolean {
        // Only the first list is filtered. For example, four own resources, one styled "view_all",
        // still match a three-item other list of equal resources. The filter is null only when
        // ownResources is null.
        val resourcesWithoutViewAll = ownResources?.filter { (it as ResourceDomainModel).style != "view_all" }
        // If either list is null, the result is true only when both are null.
        if (ownResources == null || otherResources == null || resourcesWithoutViewAll == null)
            return ownResources == null && otherResources == null
        if (resourcesWithoutViewAll.size != otherResources.size)
            return false

        // Compares element pairs in order, using each element's own equals, so the same items in a
        // different order do not match.
        return resourcesWithoutViewAll.zip(otherResources).all { (first, second) -> first == second }
    }
}
