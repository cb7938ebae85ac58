/*
 * Converts EpisodeBookmarkRecord to and from a JSON object with seven keys, where the JSON key
 * "itemId" carries the contentId property. Reading records in a bitmask which keys were seen. If
 * all seven appear, the record is built through its ordinary constructor; otherwise a reflective
 * defaults constructor lets absent properties take their declared defaults. Writing emits all
 * seven keys in a fixed order. Each value is delegated to child adapters obtained from the Moshi
 * instance.
 */
package com.ixletor.vstb7.bookmarks.model

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

class EpisodeBookmarkRecordJsonAdapter(
    moshi: Moshi
) : JsonAdapter<EpisodeBookmarkRecord>() {
    /**
     * The order matters because selectName returns an index into this list, and fromJson's
     * branches and mask bits depend on it, so index 0 ("itemId") fills contentId.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("itemId", "seasonId",
            "episodeId", "seasonNumber", "episodeNumber", "mode", "nextEpisodeDetails")

    private val nullableStringAdapter: JsonAdapter<String?> =
            moshi.adapter(String::class.java, emptySet(), "contentId")

    private val nullableIntAdapter: JsonAdapter<Int?> =
            moshi.adapter(Int::class.javaObjectType, emptySet(), "seasonNumber")

    private val nullableModeAdapter: JsonAdapter<Mode?> =
            moshi.adapter(Mode::class.java, emptySet(), "mode")

    private val nullableBookmarksPutRecordAdapter: JsonAdapter<BookmarksPutRecord?>
            = moshi.adapter(BookmarksPutRecord::class.java, emptySet(), "nextEpisodeDetails")

    @Volatile
    private var constructorRef: Constructor<EpisodeBookmarkRecord>? = null

    override fun toString(): String = buildString(43) {
        append("GeneratedJsonAdapter(").append("EpisodeBookmarkRecord").append(')')
    }

    override fun fromJson(reader: JsonReader): EpisodeBookmarkRecord {
        var contentId: String? = null
        var seasonId: String? = null
        var episodeId: String? = null
        var seasonNumber: Int? = null
        var episodeNumber: Int? = null
        var mode: Mode? = null
        var nextEpisodeDetails: BookmarksPutRecord? = null
        // Every bit starts set, and each key read clears its own bit (0x1 for itemId up to 0x40
        // for nextEpisodeDetails), so a bit still set marks a property missing from the JSON. A
        // key given as explicit null still clears its bit and passes null rather than the default.
        var mask0 = -1
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                -1 -> {
                    // Unknown keys are skipped together with their values, so extra fields don't
                    // break parsing.
                    reader.skipName()
                    reader.skipValue()
                }
                0 -> {
                    contentId = nullableStringAdapter.fromJson(reader)
                    mask0 = mask0 and 0x1.inv()
                }
                1 -> {
                    seasonId = nullableStringAdapter.fromJson(reader)
                    mask0 = mask0 and 0x2.inv()
                }
                2 -> {
                    episodeId = nullableStringAdapter.fromJson(reader)
                    mask0 = mask0 and 0x4.inv()
                }
                3 -> {
                    seasonNumber = nullableIntAdapter.fromJson(reader)
                    mask0 = mask0 and 0x8.inv()
                }
                4 -> {
                    episodeNumber = nullableIntAdapter.fromJson(reader)
                    mask0 = mask0 and 0x10.inv()
                }
                5 -> {
                    mode = nullableModeAdapter.fromJson(reader)
                    mask0 = mask0 and 0x20.inv()
                }
                6 -> {
                    nextEpisodeDetails = nullableBookmarksPutRecordAdapter.fromJson(reader)
                    mask0 = mask0 and 0x40.inv()
                }
            }
        }
        reader.endObject()

        // 0xffffff80 means all seven low bits were cleared. For example, JSON without "mode"
        // leaves 0x20 set, giving 0xffffffa0, so the defaults path is taken.
        return if (mask0 == 0xffffff80.toInt()) {
            EpisodeBookmarkRecord(
                contentId = contentId,
                seasonId = seasonId,
                episodeId = episodeId,
                seasonNumber = seasonNumber,
                episodeNumber = episodeNumber,
                mode = mode,
                nextEpisodeDetails = nextEpisodeDetails
            )
        } else {
            @Suppress("UNCHECKED_CAST")
            val localConstructor = this.constructorRef ?:
            EpisodeBookmarkRecord::class.java.getDeclaredConstructor(String::class.java,
                    String::class.java, String::class.java, Int::class.javaObjectType,
                    Int::class.javaObjectType, Mode::class.java, BookmarksPutRecord::class.java,
                    Int::class.javaPrimitiveType, Util.DEFAULT_CONSTRUCTOR_MARKER).also {
                this.constructorRef = it }

            // The arguments follow the looked-up signature: the seven values, then the mask
            // telling which parameters get defaults, then null for the marker parameter.
            localConstructor.newInstance(
                contentId,
                seasonId,
                episodeId,
                seasonNumber,
                episodeNumber,
                mode,
                nextEpisodeDetails,
                    mask0,
                null
            )
        }
    }

    override fun toJson(writer: JsonWriter, value_: EpisodeBookmarkRecord?) {
        // Only non-null records are accepted; a null record needs a nullSafe wrapper.
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }

        writer.beginObject()

        writer.name("itemId")
        nullableStringAdapter.toJson(writer, value_.contentId)

        writer.name("seasonId")
        nullableStringAdapter.toJson(writer, value_.seasonId)

        writer.name("episodeId")
        nullableStringAdapter.toJson(writer, value_.episodeId)

        writer.name("seasonNumber")
        nullableIntAdapter.toJson(writer, value_.seasonNumber)

        writer.name("episodeNumber")
        nullableIntAdapter.toJson(writer, value_.episodeNumber)

        writer.name("mode")
        nullableModeAdapter.toJson(writer, value_.mode)

        writer.name("nextEpisodeDetails")
        nullableBookmarksPutRecordAdapter.toJson(writer, value_.nextEpisodeDetails)

        writer.endObject()
    }
}
