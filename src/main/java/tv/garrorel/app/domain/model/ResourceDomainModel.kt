/*
 * Defines one mutable resource record that Android can flatten into a Parcel and rebuild, with
 * object identity reduced to its id. writeToParcel writes the primary constructor properties in
 * declaration order. The secondary Parcel constructor reads them back in exactly that order as
 * positional arguments, so the two sides must change together. Nested values use three layouts:
 * plain strings and ints, count-prefixed lists and maps, and 0/1 presence flags for nullable
 * values that carry no class name. equals and hashCode look only at id, and toString prints every
 * constructor property. The four stored properties declared in the body are not parcelled,
 * compared or printed.
 */
package tv.garrorel.app.domain.model

import android.os.Parcel
import android.os.Parcelable
import java.util.Date
import tv.garrorel.app.network.model.C
import tv.garrorel.app.network.model.Dfs
import tv.garrorel.app.network.model.I
import tv.garrorel.app.network.model.LogoOverlay
import tv.garrorel.app.network.model.Mar
import tv.garrorel.app.network.model.ScrollStyle
import tv.garrorel.app.network.model.TVodConfig
import tv.garrorel.app.network.model.TagOverlay

/**
 * Kotlin still generates copy and componentN from this primary constructor. copy passes only
 * constructor properties, so availableResolution and the three flags in the body start at their
 * defaults on the copy. copy is shallow: the copy shares the original's list and map objects,
 * while a Parcel round trip builds new ones. Every property is a var and hashCode depends on id,
 * so reassigning id while the object sits in a HashSet or serves as a HashMap key leaves it filed
 * under its old hash.
 */
data class ResourceDomainModel(override var id: String? = null,
                         var itemType: Int = 2,
                         var key: String? = null,
                         override var name: String? = null,
                         var title: String? = null,
                         var subtitle: String? = null,
                         var episodes: ArrayList<String> = ArrayList(),
                         var seasons: List<SeasonsModel.Season> = ArrayList(),
                         var colorLogo: String? = null,
                         var type: String? = null,
                         var isFullCardFocus: Boolean = false,
                         var localizedName: String? = null,
                         var shortDescription: String? = null,
                         var longDescription: String? = null,
                         var localizedDescription: String? = null,
                         var isTrailer: Boolean = false,
                         var image: String? = null,
                         var syndicationImages: HashMap<String, String> = HashMap(),
                         var cast: ArrayList<CastDetailVm> = ArrayList(),
                         var contentGenre: ArrayList<String> = ArrayList(),
                         var releaseYear: Int = 0,
                         var skipMetadata: ArrayList<Mar> = ArrayList(),
                         var freePreview: FreePreview? = null,
                         var isFreeContent: Boolean = false,
                         var isOriginals: Boolean = false,
                         var rating: String? = null,
                         var allRatings: HashMap<String, String> = HashMap(),
                         var audioQuality: String? = null,
                         var videoQuality: String? = null,
                         var formattedRunningTime: String? = null,
                         var runningTime: Int = 0,
                         var originalLanguage: String? = null,
                         var relatedItemsUrl: String? = null,
                         var contentUrl: String? = null,
                         var licenseUrl: String? = null,
                         var programId: String? = null,
                         var endTime: Int = 0,
                         var startTime: Int = 0,
                         var licenseWindowStarTime: String? = null,
                         var upComingEventStartTime: String? = null,
                         var upComingEventEndTime: String? = null,
                         var enableUpcomingTag: Boolean = false,
                         var isProgramActive: Boolean = false,
                         var currentProgramProgress: Int = 0,
                         var programHumanSchedule: String? = null,
                         var seriesId: String? = null,
                         var seriesTitle: String? = null,
                         var seasonId: String? = null,
                         var localizedSeriesTitle: String? = null,
                         var episodeInt: Int = 0,
                         var seasonInt: Int = 0,
                         var layout: String? = null,
                         var size: String? = null,
                         var style: String? = null,
                         var imageType: String? = null,
                         var cardWidth: Int = 0,
                         var cardHeight: Int = 0,
                         var aspectRatio: String? = null,
                         var imageAspectRatio: String? = null,
                         var source: String? = null,
                         var containerScrollStyle: ScrollStyle? = null,
                         var containerTagOverlay: TagOverlay? = null,
                         var containerLogoOverlay: LogoOverlay? = null,
                         var collectionLayout: String? = null,
                         var containerType: String? = null,
                         var containerFeature: String? = null,
                         var containers: ArrayList<C> = ArrayList(),
                         var publicationStatus: String? = null,
                         var network: String? = null,
                         var providerName: String? = null,
                         var pHouse: ArrayList<String> = ArrayList(),
                         var productionHouse: String? = null,
                         var ex_id: String? = null,
                         var callSign: String? = null,
                         var backgroundColor: String? = null,
                         var ia: ArrayList<String> = ArrayList(),
                         var credits: String? = null,
                         var expiresIn: String? = null,
                         var watchedOffset: Int = 0,
                         var completedPercent: Int = 0,
                         var containerId: String? = null,
                         var storeFrontId: String? = null,
                         var tabId: String? = null,
                         var serachItemPositon: Int = 0,
                         var containerName: String? = null,
                         var tabName: String? = null,
                         var collectionID: String? = null,
                         var collectionName: String? = null,
                         var serviceID: String? = null,
                         var origin: String? = null,
                         var showFooter: Boolean = false,
                         var showFooterTitles: Boolean = false,
                         var adv: ArrayList<String> = ArrayList(),
                         var enableDelete: Boolean = false,
                         var isLastResource: Boolean = false,
                         var trailerIds: ArrayList<String> = ArrayList(),
                         var directors: ArrayList<IResourceDomainModel> = ArrayList(),
                         var castList: ArrayList<IResourceDomainModel> = ArrayList(),
                         var crewList: ArrayList<IResourceDomainModel> = ArrayList(),
                         var resourceVideoQuality: String? = null,
                         var resourceAudioQuality: String? = null,
                         var resourceQualityInfo: ArrayList<Dfs> = ArrayList(),
                         var drmType: String? = null,
                         var playbackURL: String? = null,
                         var votingEnable: Boolean = false,
                         var votingStartDateTime: Date = Date(),
                         var votingEndDateTime: Date = Date(),
                         var votingProvider: String? = null,
                         var contentLanguage: String? = null,
                         var seasonNumber: Int = 0,
                         var cardType: String? = null,
                         var offsetPosition: Int = 0,
                         var offsetSeason: Int? = null,
                         var offsetEpisode: Int? = null,
                         var bookmarksSeasonId: String? = null,
                         var bookmarksContentId: String? = null,
                         var entitlementPackages: ArrayList<String> = ArrayList(),
                         var i: ArrayList<I>? = null,
                         var streamId: String = "",
                         var audioLanguage: String = "",
                         var subtitleLanguage: String = "",
                         var isUpNext: Boolean = false,
                         var upNextCount: Int = 0,
                         var purchaseType: String? = null,
                         var tVodConfig: List<TVodConfig> = ArrayList(),
                         var vcs: String? = null) : IResourceDomainModel, Parcelable {

    // Set on the details screen from the account's and the VOD entitlements; not parcelled.
    var availableResolution: List<Int> = listOf()
    // Like availableResolution, these three flags sit outside the constructor. An object rebuilt
    // by CREATOR, or made by copy, therefore has them false until they are set again.
    var isFreePreviewContent: Boolean = false
    var isPurchasedEntitlement: Boolean = false
    var isTvodTrailer: Boolean = false

    // The content's parental level is the value ("v") of its first rating, as the mappers keep it.
    val parentRatings: String get() = allRatings["v"].orEmpty()

    // Rebuilds an instance by passing Parcel reads positionally to the primary constructor. Kotlin
    // evaluates arguments left to right, so each read consumes the bytes of the property at the
    // same position in writeToParcel. Adding, removing or reordering a property on one side only
    // shifts every later read, which then yields wrong values or fails on a cast or a !!. Each
    // createStringArrayList result is asserted non-null because the writer only ever passes
    // non-null lists, never the null marker.
    constructor(parcel: Parcel) : this(
        parcel.readString(),
        parcel.readInt(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.createStringArrayList()!!,
        ArrayList<SeasonsModel.Season>().apply {
            // Seasons are written by calling each Season's own writeToParcel, with no class name,
            // so each one is decoded by Season.createFromParcel. For example, two seasons arrive
            // as the int 2 followed by two Season bodies.
            val siz = parcel.readInt()
            for (i in 0 until siz) {
                add(SeasonsModel.Season.createFromParcel(parcel))
            }
        },
        parcel.readString(),
        parcel.readString(),
        parcel.readInt() != 0,
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readInt() != 0,
        parcel.readString(),
        HashMap<String, String>().apply {
            // Reads the entry count, then that many key and value strings. The !! holds because
            // the map's keys and values are non-null Strings, so writeString never received null
            // for them.
            val siz = parcel.readInt()
            for (i in 0 until siz) {
                put(parcel.readString()!!, parcel.readString()!!)
            }
        },
        ArrayList<CastDetailVm>().apply {
            // As with seasons, no class name precedes each entry, so CastDetailVm.createFromParcel
            // decodes every cast entry.
            val siz = parcel.readInt()
            for (i in 0 until siz) {
                add(CastDetailVm.createFromParcel(parcel))
            }
        },
        parcel.createStringArrayList()!!,
        parcel.readInt(),
        ArrayList<Mar>().apply {
            // readParcelable reads the class name that writeParcelable stored and loads it through
            // this class's loader, because the framework's default loader may not find app
            // classes. The result is then cast to Mar.
            val siz = parcel.readInt()
            for (i in 0 until siz) {
                (parcel.readParcelable<Parcelable>(ResourceDomainModel::class.java.classLoader) as Mar).apply { add(this) }
            }
        },
        if (parcel.readInt() == 0) null else FreePreview(parcel.readInt(), parcel.readInt()),
        parcel.readInt() != 0,
        parcel.readInt() != 0,
        parcel.readString(),
        HashMap<String, String>().apply {
            // parentRatings reads from this map, so a rebuilt object reports the same parent
            // rating as the one that was written.
            val siz = parcel.readInt()
            for (i in 0 until siz) {
                put(parcel.readString()!!, parcel.readString()!!)
            }
        },
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readInt(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readInt(),
        parcel.readInt(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readInt() != 0,
        parcel.readInt() != 0,
        parcel.readInt(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readInt(),
        parcel.readInt(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readInt(),
        parcel.readInt(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readParcelable(ResourceDomainModel::class.java.classLoader),
        parcel.readParcelable(ResourceDomainModel::class.java.classLoader),
        parcel.readParcelable(ResourceDomainModel::class.java.classLoader),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        ArrayList<C>().apply {
            val siz = parcel.readInt()
            for (i in 0 until siz) {
                (parcel.readParcelable<Parcelable>(ResourceDomainModel::class.java.classLoader) as C).apply { add(this) }
            }
        },
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.createStringArrayList()!!,
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.createStringArrayList()!!,
        parcel.readString(),
        parcel.readString(),
        parcel.readInt(),
        parcel.readInt(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readInt(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readInt() != 0,
        parcel.readInt() != 0,
        parcel.createStringArrayList()!!,
        parcel.readInt() != 0,
        parcel.readInt() != 0,
        parcel.createStringArrayList()!!,
        ArrayList<IResourceDomainModel>().apply {
            // Elements are typed only as IResourceDomainModel, so the stored class name decides
            // which implementation is built. A nested ResourceDomainModel comes back through this
            // same constructor, recursively, along with its own nested lists.
            val siz = parcel.readInt()
            for (i in 0 until siz) {
                (parcel.readParcelable<Parcelable>(ResourceDomainModel::class.java.classLoader) as IResourceDomainModel).apply { add(this) }
            }
        },
        ArrayList<IResourceDomainModel>().apply {
            val siz = parcel.readInt()
            for (i in 0 until siz) {
                (parcel.readParcelable<Parcelable>(ResourceDomainModel::class.java.classLoader) as IResourceDomainModel).apply { add(this) }
            }
        },
        ArrayList<IResourceDomainModel>().apply {
            val siz = parcel.readInt()
            for (i in 0 until siz) {
                (parcel.readParcelable<Parcelable>(ResourceDomainModel::class.java.classLoader) as IResourceDomainModel).apply { add(this) }
            }
        },
        parcel.readString(),
        parcel.readString(),
        ArrayList<Dfs>().apply {
            val siz = parcel.readInt()
            for (i in 0 until siz) {
                (parcel.readParcelable<Parcelable>(ResourceDomainModel::class.java.classLoader) as Dfs).apply { add(this) }
            }
        },
        parcel.readString(),
        parcel.readString(),
        parcel.readInt() != 0,
        parcel.readSerializable() as Date,
        parcel.readSerializable() as Date,
        parcel.readString(),
        parcel.readString(),
        parcel.readInt(),
        parcel.readString(),
        parcel.readInt(),
        if (parcel.readInt() == 0) null else parcel.readInt(),
        if (parcel.readInt() == 0) null else parcel.readInt(),
        parcel.readString(),
        parcel.readString(),
        parcel.createStringArrayList()!!,
        if (parcel.readInt() == 0) null else ArrayList<I>().apply {
            // The nullable list i puts a presence flag before its count. A lone 0 yields null,
            // while 1 followed by 0 yields an empty list, so null and empty come back as different
            // values.
            val siz = parcel.readInt()
            for (i in 0 until siz) {
                add(parcel.readParcelable(ResourceDomainModel::class.java.classLoader)!!)
            }
        },
        parcel.readString()!!,
        parcel.readString()!!,
        parcel.readString()!!,
        parcel.readInt() != 0,
        parcel.readInt(),
        parcel.readString(),
        ArrayList<TVodConfig>().apply {
            // The three preceding string reads end in !! because streamId, audioLanguage and
            // subtitleLanguage are non-null Strings. tVodConfig is declared as a List but is
            // rebuilt here as an ArrayList.
            val siz = parcel.readInt()
            for (i in 0 until siz) {
                add(parcel.readParcelable(ResourceDomainModel::class.java.classLoader)!!)
            }
        },
        parcel.readString()
    )

    // Replaces the data class's field-by-field equality. Two instances are equal when they are the
    // same object or share an id, whatever their other fields hold. For example, two models with
    // id "a" and different titles are equal, and two models whose id is null are also equal.
    override fun equals(other: Any?): Boolean {
        return other != null && other is ResourceDomainModel && (other === this || id == other.id)
    }

    // A null id hashes to 0 through Kotlin's nullable hashCode. Every id-less instance therefore
    // shares one hash, which agrees with equals treating them as equal.
    override fun hashCode(): Int {
        var result = id.hashCode()
        result = 31 * result + itemType
        result = 31 * result + key.hashCode()
        result = 31 * result + name.hashCode()
        result = 31 * result + title.hashCode()
        result = 31 * result + subtitle.hashCode()
        result = 31 * result + episodes.hashCode()
        result = 31 * result + seasons.hashCode()
        result = 31 * result + colorLogo.hashCode()
        result = 31 * result + type.hashCode()
        result = 31 * result + isFullCardFocus.hashCode()
        result = 31 * result + localizedName.hashCode()
        result = 31 * result + shortDescription.hashCode()
        result = 31 * result + longDescription.hashCode()
        result = 31 * result + localizedDescription.hashCode()
        result = 31 * result + isTrailer.hashCode()
        result = 31 * result + image.hashCode()
        result = 31 * result + syndicationImages.hashCode()
        result = 31 * result + cast.hashCode()
        result = 31 * result + contentGenre.hashCode()
        result = 31 * result + releaseYear
        result = 31 * result + skipMetadata.hashCode()
        result = 31 * result + freePreview.hashCode()
        result = 31 * result + isFreeContent.hashCode()
        result = 31 * result + isOriginals.hashCode()
        result = 31 * result + rating.hashCode()
        result = 31 * result + allRatings.hashCode()
        result = 31 * result + audioQuality.hashCode()
        result = 31 * result + videoQuality.hashCode()
        result = 31 * result + formattedRunningTime.hashCode()
        result = 31 * result + runningTime
        result = 31 * result + originalLanguage.hashCode()
        result = 31 * result + relatedItemsUrl.hashCode()
        result = 31 * result + contentUrl.hashCode()
        result = 31 * result + licenseUrl.hashCode()
        result = 31 * result + programId.hashCode()
        result = 31 * result + endTime
        result = 31 * result + startTime
        result = 31 * result + licenseWindowStarTime.hashCode()
        result = 31 * result + upComingEventStartTime.hashCode()
        result = 31 * result + upComingEventEndTime.hashCode()
        result = 31 * result + enableUpcomingTag.hashCode()
        result = 31 * result + isProgramActive.hashCode()
        result = 31 * result + currentProgramProgress
        result = 31 * result + programHumanSchedule.hashCode()
        result = 31 * result + seriesId.hashCode()
        result = 31 * result + seriesTitle.hashCode()
        result = 31 * result + seasonId.hashCode()
        result = 31 * result + localizedSeriesTitle.hashCode()
        result = 31 * result + episodeInt
        result = 31 * result + seasonInt
        result = 31 * result + layout.hashCode()
        result = 31 * result + size.hashCode()
        result = 31 * result + style.hashCode()
        result = 31 * result + imageType.hashCode()
        result = 31 * result + cardWidth
        result = 31 * result + cardHeight
        result = 31 * result + aspectRatio.hashCode()
        result = 31 * result + imageAspectRatio.hashCode()
        result = 31 * result + source.hashCode()
        result = 31 * result + containerScrollStyle.hashCode()
        result = 31 * result + containerTagOverlay.hashCode()
        result = 31 * result + containerLogoOverlay.hashCode()
        result = 31 * result + collectionLayout.hashCode()
        result = 31 * result + containerType.hashCode()
        result = 31 * result + containerFeature.hashCode()
        result = 31 * result + containers.hashCode()
        result = 31 * result + publicationStatus.hashCode()
        result = 31 * result + network.hashCode()
        result = 31 * result + providerName.hashCode()
        result = 31 * result + pHouse.hashCode()
        result = 31 * result + productionHouse.hashCode()
        result = 31 * result + ex_id.hashCode()
        result = 31 * result + callSign.hashCode()
        result = 31 * result + backgroundColor.hashCode()
        result = 31 * result + ia.hashCode()
        result = 31 * result + credits.hashCode()
        result = 31 * result + expiresIn.hashCode()
        result = 31 * result + watchedOffset
        result = 31 * result + completedPercent
        result = 31 * result + containerId.hashCode()
        result = 31 * result + storeFrontId.hashCode()
        result = 31 * result + tabId.hashCode()
        result = 31 * result + serachItemPositon
        result = 31 * result + containerName.hashCode()
        result = 31 * result + tabName.hashCode()
        result = 31 * result + collectionID.hashCode()
        result = 31 * result + collectionName.hashCode()
        result = 31 * result + serviceID.hashCode()
        result = 31 * result + origin.hashCode()
        result = 31 * result + showFooter.hashCode()
        result = 31 * result + showFooterTitles.hashCode()
        result = 31 * result + adv.hashCode()
        result = 31 * result + enableDelete.hashCode()
        result = 31 * result + isLastResource.hashCode()
        result = 31 * result + trailerIds.hashCode()
        result = 31 * result + directors.hashCode()
        result = 31 * result + castList.hashCode()
        result = 31 * result + crewList.hashCode()
        result = 31 * result + resourceVideoQuality.hashCode()
        result = 31 * result + resourceAudioQuality.hashCode()
        result = 31 * result + resourceQualityInfo.hashCode()
        result = 31 * result + drmType.hashCode()
        result = 31 * result + playbackURL.hashCode()
        result = 31 * result + votingEnable.hashCode()
        result = 31 * result + votingStartDateTime.hashCode()
        result = 31 * result + votingEndDateTime.hashCode()
        result = 31 * result + votingProvider.hashCode()
        result = 31 * result + contentLanguage.hashCode()
        result = 31 * result + seasonNumber
        result = 31 * result + cardType.hashCode()
        result = 31 * result + offsetPosition
        result = 31 * result + offsetSeason.hashCode()
        result = 31 * result + offsetEpisode.hashCode()
        result = 31 * result + bookmarksSeasonId.hashCode()
        result = 31 * result + bookmarksContentId.hashCode()
        result = 31 * result + entitlementPackages.hashCode()
        result = 31 * result + i.hashCode()
        result = 31 * result + streamId.hashCode()
        result = 31 * result + audioLanguage.hashCode()
        result = 31 * result + subtitleLanguage.hashCode()
        result = 31 * result + isUpNext.hashCode()
        result = 31 * result + upNextCount
        result = 31 * result + purchaseType.hashCode()
        result = 31 * result + tVodConfig.hashCode()
        result = 31 * result + vcs.hashCode()
        // equals compares id alone, so the returned hash must depend on id alone.
        return id.hashCode()
    }

    // Prints the constructor properties in declaration order, using each nested list's and map's
    // own toString. parentRatings and the four body properties are left out.
    override fun toString(): String =
        "ResourceDomainModel(id=$id, itemType=$itemType, key=$key, name=$name, title=$title, subtitle=$subtitle, episodes=$episodes, seasons=$seasons, colorLogo=$colorLogo, type=$type, isFullCardFocus=$isFullCardFocus, localizedName=$localizedName, shortDescription=$shortDescription, longDescription=$longDescription, localizedDescription=$localizedDescription, isTrailer=$isTrailer, image=$image, syndicationImages=$syndicationImages, cast=$cast, contentGenre=$contentGenre, releaseYear=$releaseYear, skipMetadata=$skipMetadata, freePreview=$freePreview, isFreeContent=$isFreeContent, isOriginals=$isOriginals, rating=$rating, allRatings=$allRatings, audioQuality=$audioQuality, videoQuality=$videoQuality, formattedRunningTime=$formattedRunningTime, runningTime=$runningTime, originalLanguage=$originalLanguage, relatedItemsUrl=$relatedItemsUrl, contentUrl=$contentUrl, licenseUrl=$licenseUrl, programId=$programId, endTime=$endTime, startTime=$startTime, licenseWindowStarTime=$licenseWindowStarTime, upComingEventStartTime=$upComingEventStartTime, upComingEventEndTime=$upComingEventEndTime, enableUpcomingTag=$enableUpcomingTag, isProgramActive=$isProgramActive, currentProgramProgress=$currentProgramProgress, programHumanSchedule=$programHumanSchedule, seriesId=$seriesId, seriesTitle=$seriesTitle, seasonId=$seasonId, localizedSeriesTitle=$localizedSeriesTitle, episodeInt=$episodeInt, seasonInt=$seasonInt, layout=$layout, size=$size, style=$style, imageType=$imageType, cardWidth=$cardWidth, cardHeight=$cardHeight, aspectRatio=$aspectRatio, imageAspectRatio=$imageAspectRatio, source=$source, containerScrollStyle=$containerScrollStyle, containerTagOverlay=$containerTagOverlay, containerLogoOverlay=$containerLogoOverlay, collectionLayout=$collectionLayout, containerType=$containerType, containerFeature=$containerFeature, containers=$containers, publicationStatus=$publicationStatus, network=$network, providerName=$providerName, pHouse=$pHouse, productionHouse=$productionHouse, ex_id=$ex_id, callSign=$callSign, backgroundColor=$backgroundColor, ia=$ia, credits=$credits, expiresIn=$expiresIn, watchedOffset=$watchedOffset, completedPercent=$completedPercent, containerId=$containerId, storeFrontId=$storeFrontId, tabId=$tabId, serachItemPositon=$serachItemPositon, containerName=$containerName, tabName=$tabName, collectionID=$collectionID, collectionName=$collectionName, serviceID=$serviceID, origin=$origin, showFooter=$showFooter, showFooterTitles=$showFooterTitles, adv=$adv, enableDelete=$enableDelete, isLastResource=$isLastResource, trailerIds=$trailerIds, directors=$directors, castList=$castList, crewList=$crewList, resourceVideoQuality=$resourceVideoQuality, resourceAudioQuality=$resourceAudioQuality, resourceQualityInfo=$resourceQualityInfo, drmType=$drmType, playbackURL=$playbackURL, votingEnable=$votingEnable, votingStartDateTime=$votingStartDateTime, votingEndDateTime=$votingEndDateTime, votingProvider=$votingProvider, contentLanguage=$contentLanguage, seasonNumber=$seasonNumber, cardType=$cardType, offsetPosition=$offsetPosition, offsetSeason=$offsetSeason, offsetEpisode=$offsetEpisode, bookmarksSeasonId=$bookmarksSeasonId, bookmarksContentId=$bookmarksContentId, entitlementPackages=$entitlementPackages, i=$i, streamId=$streamId, audioLanguage=$audioLanguage, subtitleLanguage=$subtitleLanguage, isUpNext=$isUpNext, upNextCount=$upNextCount, purchaseType=$purchaseType, tVodConfig=$tVodConfig, vcs=$vcs)"

    /**
     * Describe the kinds of special objects contained in this Parcelable
     * instance's marshaled representation. For example, if the object will
     * include a file descriptor in the output of [.writeToParcel],
     * the return value of this method must include the
     * [.CONTENTS_FILE_DESCRIPTOR] bit.
     *
     * @return a bitmask indicating the set of special object types marshalled
     * by the Parcelable.
     */
    override fun describeContents(): Int {
        // writeToParcel writes no file descriptor, so no CONTENTS_FILE_DESCRIPTOR bit is set.
        return 0
    }

    /**
     * Flatten this object in to a Parcel.
     *
     * @param dest  The Parcel in which the object should be written.
     * @param flags Additional flags about how the object should be written.
     * May be 0 or [.PARCELABLE_WRITE_RETURN_VALUE].
     */
    override fun writeToParcel(dest: Parcel, flags: Int) {
        // Nullable strings such as id go through writeString, which records null so that
        // readString returns null again. Booleans become 1 or 0, and the reader treats any nonzero
        // int as true. flags is passed unchanged to every nested writeToParcel and writeParcelable
        // call.
        dest.writeString(id)
        dest.writeInt(itemType)
        dest.writeString(key)
        dest.writeString(name)
        dest.writeString(title)
        dest.writeString(subtitle)
        dest.writeStringList(episodes)
        // The count must come first, because the reader needs it to know how many Season bodies to
        // decode before the next property.
        dest.writeInt(seasons.size)
        seasons.forEach {
            it.writeToParcel(dest, flags)
        }
        dest.writeString(colorLogo)
        dest.writeString(type)
        dest.writeInt(if (isFullCardFocus) 1 else 0)
        dest.writeString(localizedName)
        dest.writeString(shortDescription)
        dest.writeString(longDescription)
        dest.writeString(localizedDescription)
        dest.writeInt(if (isTrailer) 1 else 0)
        dest.writeString(image)
        dest.writeInt(syndicationImages.size)
        // Entries go out in HashMap iteration order, which can differ between maps. The order does
        // not matter because the reader puts each pair into a fresh HashMap.
        syndicationImages.entries.forEach {
            dest.writeString(it.key)
            dest.writeString(it.value)
        }
        dest.writeInt(cast.size)
        cast.forEach {
            it.writeToParcel(dest, flags)
        }
        dest.writeStringList(contentGenre)
        dest.writeInt(releaseYear)
        dest.writeInt(skipMetadata.size)
        skipMetadata.forEach {
            dest.writeParcelable(it, flags)
        }
        // The 0/1 presence flag comes before the FreePreview data. The reader checks this flag
        // before reading the two FreePreview ints, because no class name is written for it.
        freePreview.apply {
            if (this == null) {
                dest.writeInt(0)
            } else {
                dest.writeInt(1)
                // FreePreview.writeToParcel must emit exactly two ints, in the order of its
                // constructor's two parameters. The reader rebuilds the value as
                // FreePreview(readInt(), readInt()) rather than through a creator.
                this.writeToParcel(dest, flags)
            }
        }
        dest.writeInt(if (isFreeContent) 1 else 0)
        dest.writeInt(if (isOriginals) 1 else 0)
        dest.writeString(rating)
        dest.writeInt(allRatings.entries.size)
        allRatings.entries.forEach {
            dest.writeString(it.key)
            dest.writeString(it.value)
        }
        dest.writeString(audioQuality)
        dest.writeString(videoQuality)
        dest.writeString(formattedRunningTime)
        dest.writeInt(runningTime)
        dest.writeString(originalLanguage)
        dest.writeString(relatedItemsUrl)
        dest.writeString(contentUrl)
        dest.writeString(licenseUrl)
        dest.writeString(programId)
        dest.writeInt(endTime)
        dest.writeInt(startTime)
        dest.writeString(licenseWindowStarTime)
        dest.writeString(upComingEventStartTime)
        dest.writeString(upComingEventEndTime)
        dest.writeInt(if (enableUpcomingTag) 1 else 0)
        dest.writeInt(if (isProgramActive) 1 else 0)
        dest.writeInt(currentProgramProgress)
        dest.writeString(programHumanSchedule)
        dest.writeString(seriesId)
        dest.writeString(seriesTitle)
        dest.writeString(seasonId)
        dest.writeString(localizedSeriesTitle)
        dest.writeInt(episodeInt)
        dest.writeInt(seasonInt)
        dest.writeString(layout)
        dest.writeString(size)
        dest.writeString(style)
        dest.writeString(imageType)
        dest.writeInt(cardWidth)
        dest.writeInt(cardHeight)
        dest.writeString(aspectRatio)
        dest.writeString(imageAspectRatio)
        dest.writeString(source)
        // writeParcelable accepts null and records it, and the reader turns that back into a null
        // overlay. No presence flag is needed here because a class name, or its null marker, is
        // written instead.
        dest.writeParcelable(containerScrollStyle, flags)
        dest.writeParcelable(containerTagOverlay, flags)
        dest.writeParcelable(containerLogoOverlay, flags)
        dest.writeString(collectionLayout)
        dest.writeString(containerType)
        dest.writeString(containerFeature)
        dest.writeInt(containers.size)
        containers.forEach {
            dest.writeParcelable(it, flags)
        }
        dest.writeString(publicationStatus)
        dest.writeString(network)
        dest.writeString(providerName)
        dest.writeStringList(pHouse)
        dest.writeString(productionHouse)
        dest.writeString(ex_id)
        dest.writeString(callSign)
        dest.writeString(backgroundColor)
        dest.writeStringList(ia)
        dest.writeString(credits)
        dest.writeString(expiresIn)
        dest.writeInt(watchedOffset)
        dest.writeInt(completedPercent)
        dest.writeString(containerId)
        dest.writeString(storeFrontId)
        dest.writeString(tabId)
        dest.writeInt(serachItemPositon)
        dest.writeString(containerName)
        dest.writeString(tabName)
        dest.writeString(collectionID)
        dest.writeString(collectionName)
        dest.writeString(serviceID)
        dest.writeString(origin)
        dest.writeInt(if (showFooter) 1 else 0)
        dest.writeInt(if (showFooterTitles) 1 else 0)
        dest.writeStringList(adv)
        dest.writeInt(if (enableDelete) 1 else 0)
        dest.writeInt(if (isLastResource) 1 else 0)
        dest.writeStringList(trailerIds)
        // Each element is written with its class name, so one list can hold different
        // IResourceDomainModel implementations and still be decoded. The parameter type of
        // writeParcelable requires every element to be Parcelable.
        dest.writeInt(directors.size)
        directors.forEach {
            dest.writeParcelable(it, flags)
        }
        dest.writeInt(castList.size)
        castList.forEach {
            dest.writeParcelable(it, flags)
        }
        dest.writeInt(crewList.size)
        crewList.forEach {
            dest.writeParcelable(it, flags)
        }
        dest.writeString(resourceVideoQuality)
        dest.writeString(resourceAudioQuality)
        dest.writeInt(resourceQualityInfo.size)
        resourceQualityInfo.forEach {
            dest.writeParcelable(it, flags)
        }
        dest.writeString(drmType)
        dest.writeString(playbackURL)
        dest.writeInt(if (votingEnable) 1 else 0)
        // Each voting date goes through Java serialization as a Serializable object rather than as
        // a long timestamp. The reader casts readSerializable back to Date.
        dest.writeSerializable(votingStartDateTime)
        dest.writeSerializable(votingEndDateTime)
        dest.writeString(votingProvider)
        dest.writeString(contentLanguage)
        dest.writeInt(seasonNumber)
        dest.writeString(cardType)
        dest.writeInt(offsetPosition)
        // A plain int cannot represent null, so a 0/1 flag comes before the value. For example,
        // null writes only 0, while season 5 writes 1 then 5, and season 0 writes 1 then 0.
        offsetSeason.apply {
            if (this == null) {
                dest.writeInt(0)
            } else {
                dest.writeInt(1)
                dest.writeInt(this)
            }
        }
        offsetEpisode.apply {
            if (this == null) {
                dest.writeInt(0)
            } else {
                dest.writeInt(1)
                dest.writeInt(this)
            }
        }
        dest.writeString(bookmarksSeasonId)
        dest.writeString(bookmarksContentId)
        dest.writeStringList(entitlementPackages)
        // The presence flag is written before the count, the order in which the Parcel constructor
        // checks them.
        i.apply {
            if (this == null) {
                dest.writeInt(0)
            } else {
                dest.writeInt(1)
                dest.writeInt(this.size)
                this.forEach {
                    dest.writeParcelable(it, flags)
                }
            }
        }
        // These three are non-null Strings and are never written as null, which lets the reader
        // assert its readString results with !!.
        dest.writeString(streamId)
        dest.writeString(audioLanguage)
        dest.writeString(subtitleLanguage)
        dest.writeInt(if (isUpNext) 1 else 0)
        dest.writeInt(upNextCount)
        dest.writeString(purchaseType)
        dest.writeInt(tVodConfig.size)
        tVodConfig.forEach {
            dest.writeParcelable(it, flags)
        }
        // vcs is the last value in the stream. A new constructor property must be written at its
        // declaration position here and read at the same argument position in the Parcel
        // constructor.
        dest.writeString(vcs)

    }

    // Naming the companion CREATOR gives the class the static CREATOR field that Parcel looks up
    // to rebuild instances. That lookup covers readParcelable of a nested ResourceDomainModel
    // inside directors, castList or crewList.
    companion object CREATOR : Parcelable.Creator<ResourceDomainModel> {
        override fun createFromParcel(parcel: Parcel): ResourceDomainModel {
            return ResourceDomainModel(parcel)
        }

        /**
         * Returns an array of the requested size holding only nulls, which the caller fills with
         * createFromParcel results.
         */
        override fun newArray(size: Int): Array<ResourceDomainModel?> {
            return arrayOfNulls(size)
        }
    }

}
