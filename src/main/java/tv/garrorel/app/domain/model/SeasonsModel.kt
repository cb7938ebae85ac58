/*
 * Flattens a movie's seasons and their episodes into an Android Parcel and rebuilds them from it.
 * SeasonsModel writes its id and season count, then hands each Season the same Parcel. Each Season
 * does the same for its Episodes, so the whole tree lands in one sequential stream. Every Parcel
 * constructor must read fields in exactly the order its writeToParcel wrote them, because the
 * stream carries no field names. Nullable lists are framed as a presence flag, then a size, then
 * the items.
 */
package tv.garrorel.app.domain.model

import android.os.Parcel
import android.os.Parcelable
import tv.garrorel.app.network.model.Mar
import tv.garrorel.app.network.model.TVodConfig

data class SeasonsModel(val movieId: String, val seasons: MutableList<Season>) : Parcelable {
    /**
     * Season nests its Episodes inline, and the presence flag keeps a null episode list distinct
     * from an empty one across the round trip.
     */
    data class Season(val seasonNumber: Int, val id: String, val name: String, val episodes: MutableList<Episode>?) :
        Parcelable {
        /**
         * The nullable strings (key, the upcoming event times and purchaseType) go through
         * writeString and readString, which carry null. The other strings are read back with !!,
         * so they must be non-null when written.
         */
        data class Episode(
            val id: String, val key: String?, val episodeNumber: Int, val name: String, val description: String,
            val  runningTime: Int, val type: String, val exId: String, val isFree: Boolean,
            val seasonId: String, val contentId: String, val providerName: String,val upComingEventStartTime: String?,val upComingEventEndTime:String?,
            var skipMetadata: ArrayList<Mar?>? = ArrayList(), var entitlementPackages: ArrayList<String> = ArrayList(),
            val seasonNumber: Int,val purchaseType: String?,val tVodConfig: MutableList<TVodConfig?>? = ArrayList(),
            val isLocked: Boolean = false
        ) :
            Parcelable {
            /**
             * Reads the twenty fields in the order writeToParcel writes them. Adding, removing or
             * reordering a field on one side only shifts every later read.
             */
            constructor(parcel: Parcel) : this(
                parcel.readString()!!,
                parcel.readString(),
                parcel.readInt(),
                parcel.readString()!!,
                parcel.readString()!!,
                parcel.readInt(),
                parcel.readString()!!,
                parcel.readString()!!,
                parcel.readInt() != 0,
                parcel.readString()!!,
                parcel.readString()!!,
                parcel.readString()!!,
                parcel.readString(),
                parcel.readString(),
                // A zero flag marks a null list
                if (parcel.readInt() == 0) null else {
                    // The size follows the flag, so a two-item list appears in the stream as 1, 2,
                    // then two parcelables.
                    val size = parcel.readInt()
                    ArrayList<Mar?>(size).apply {
                        for (i in 0 until size) {
                            // Each item is read with this class's loader. A null item written by
                            // writeParcelable comes back as null, which is why the list holds
                            // Mar?.
                            add(parcel.readParcelable<Mar>(Episode::class.java.classLoader))
                        }
                    }
                },
                parcel.createStringArrayList()!!,
                parcel.readInt(),
                parcel.readString(),
                if (parcel.readInt() == 0) null else {
                    val size = parcel.readInt()
                    ArrayList<TVodConfig?>(size).apply {
                        for (i in 0 until size) {
                            add(parcel.readParcelable<TVodConfig>(Episode::class.java.classLoader))
                        }
                    }
                },
                parcel.readInt() != 0
            ) {
            }

            override fun writeToParcel(parcel: Parcel, flags: Int) {
                parcel.writeString(id)
                parcel.writeString(key)
                parcel.writeInt(episodeNumber)
                parcel.writeString(name)
                parcel.writeString(description)
                parcel.writeInt(runningTime)
                parcel.writeString(type)
                parcel.writeString(exId)
                // Booleans travel as 1 or 0 and are read back with != 0.
                parcel.writeInt(if (isFree) 1 else 0)
                parcel.writeString(seasonId)
                parcel.writeString(contentId)
                parcel.writeString(providerName)
                parcel.writeString(upComingEventStartTime)
                parcel.writeString(upComingEventEndTime)
                // Copied to a local so Kotlin can smart-cast it past the null check, because
                // skipMetadata is a mutable property.
                val metadata = skipMetadata
                if (metadata == null) {
                    parcel.writeInt(0)
                } else {
                    parcel.writeInt(1)
                    parcel.writeInt(metadata.size)
                    for (item in metadata) {
                        parcel.writeParcelable(item, flags)
                    }
                }
                // Written as a plain string list with no flag. The constructor reads it with
                // createStringArrayList and !!, which relies on this field being non-null.
                parcel.writeStringList(entitlementPackages)
                parcel.writeInt(seasonNumber)
                parcel.writeString(purchaseType)
                // tVodConfig is a val, so it can be checked directly. Its framing matches
                // skipMetadata.
                if (tVodConfig == null) {
                    parcel.writeInt(0)
                } else {
                    parcel.writeInt(1)
                    parcel.writeInt(tVodConfig.size)
                    for (item in tVodConfig) {
                        parcel.writeParcelable(item, flags)
                    }
                }
                parcel.writeInt(if (isLocked) 1 else 0)
            }

            companion object CREATOR : Parcelable.Creator<Episode> {
                override fun createFromParcel(parcel: Parcel): Episode {
                    return Episode(parcel)
                }

                override fun newArray(size: Int): Array<Episode?> {
                    return arrayOfNulls(size)
                }
            }

            override fun describeContents(): Int {
                return 0
            }
        }

        /**
         * Mirrors Season.writeToParcel: number, id, name, then the framed episode list.
         */
        constructor(parcel: Parcel) : this(
            parcel.readInt(),
            parcel.readString()!!,
            parcel.readString()!!,
            if (parcel.readInt() == 0) null else {
                val size = parcel.readInt()
                ArrayList<Episode>(size).apply {
                    for (i in 0 until size) {
                        // Episodes are read through CREATOR directly, to match the header-less
                        // records that writeToParcel produces.
                        add(Episode.CREATOR.createFromParcel(parcel))
                    }
                }
            }
        ) {
        }

        override fun writeToParcel(parcel: Parcel, flags: Int) {
            parcel.writeInt(seasonNumber)
            parcel.writeString(id)
            parcel.writeString(name)
            if (episodes == null) {
                parcel.writeInt(0)
            } else {
                parcel.writeInt(1)
                parcel.writeInt(episodes.size)
                for (episode in episodes) {
                    // Writes the episode in place rather than through writeParcelable, so no class
                    // name precedes it. Reading it with readParcelable would therefore misalign
                    // the stream.
                    episode.writeToParcel(parcel, flags)
                }
            }
        }

        override fun describeContents(): Int {
            return 0
        }

        companion object CREATOR : Parcelable.Creator<Season> {
            override fun createFromParcel(parcel: Parcel): Season {
                return Season(parcel)
            }

            override fun newArray(size: Int): Array<Season?> {
                return arrayOfNulls(size)
            }
        }
    }

    /**
     * Seasons have no presence flag because the list is non-null. The stream is movieId, the
     * count, then each season record.
     */
    constructor(parcel: Parcel) : this(
        parcel.readString()!!,
        kotlin.run {
            // A movie "m1" with two seasons of three episodes each reads as "m1", 2, season one
            // (number, id, name, 1, 3, three episodes), then season two in the same shape.
            val size = parcel.readInt()
            ArrayList<Season>(size).apply {
                for (i in 0 until size) {
                    add(Season.CREATOR.createFromParcel(parcel))
                }
            }
        }
    ) {
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(movieId)
        // The count is written first so the constructor can size the list before it reads any
        // season.
        parcel.writeInt(seasons.size)
        for (i in 0 until seasons.size) {
            seasons[i].writeToParcel(parcel,flags)
        }
    }

    override fun describeContents(): Int {
        return 0
    }

    /**
     * The Android framework uses this creator to rebuild a SeasonsModel from a Parcel and to
     * allocate typed arrays. The parents call Season's and Episode's creators directly.
     */
    companion object CREATOR : Parcelable.Creator<SeasonsModel> {
        override fun createFromParcel(parcel: Parcel): SeasonsModel {
            return SeasonsModel(parcel)
        }

        override fun newArray(size: Int): Array<SeasonsModel?> {
            return arrayOfNulls(size)
        }
    }
}
