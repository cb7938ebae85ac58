/*
 * Converts BookmarksRecord to and from JSON with Moshi. fromJson reads keys in any order into
 * locals and clears one bit of a mask for each defaulted field it sees. With every field present
 * it calls the primary constructor; otherwise it calls the Kotlin defaults constructor through
 * reflection so absent fields get their declared defaults. That constructor is looked up once and
 * cached. toJson writes all eight keys in a fixed order.
 */
package com.ixletor.vstb7.bookmarks.model

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import com.squareup.moshi.internal.Util.missingProperty
import com.squareup.moshi.internal.Util.unexpectedNull
import java.lang.reflect.Constructor

class BookmarksRecordJsonAdapter(
    moshi: Moshi
) : JsonAdapter<BookmarksRecord>() {
    /**
     * The order here fixes the indices selectName returns, which the when branches in fromJson
     * match one for one.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("itemId", "offset", "ut",
            "seasonId", "episodeId", "musicId", "snum", "epnum")

    private val stringAdapter: JsonAdapter<String> = moshi.adapter<String>(String::class.java,
            emptySet(), "contentId")

    /**
     * Shared by offset and ut; a JSON null for either makes fromJson throw instead of using -1.
     */
    private val longAdapter: JsonAdapter<Long> = moshi.adapter<Long>(Long::class.javaPrimitiveType,
            emptySet(), "offset")

    private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter<String?>(
            String::class.java, emptySet(), "seasonId")

    /**
     * Uses the boxed Integer type so snum and epnum can hold null.
     */
    private val nullableIntAdapter: JsonAdapter<Int?> = moshi.adapter<Int?>(Int::class.javaObjectType,
            emptySet(), "seasonNumber")

    /**
     * Volatile so a constructor cached by one thread is seen by others; concurrent first calls may
     * each look it up, and the last write is kept.
     */
    @Volatile
    private var constructorRef: Constructor<BookmarksRecord>? = null

    override fun toString(): String = buildString(37) {
        append("GeneratedJsonAdapter(").append("BookmarksRecord").append(')')
    }

    override fun fromJson(reader: JsonReader): BookmarksRecord {
        // Placeholders only: if offset or ut is absent, its mask bit stays set and the constructor
        // uses -1 instead of this 0.
        var offset = 0L
        var timestamp = 0L
        reader.beginObject()
        var contentId: String? = null
        var seasonId: String? = null
        var episodeId: String? = null
        var musicId: String? = null
        var seasonNumber: Int? = null
        var episodeNumber: Int? = null

        // Bit i set means constructor parameter i was not read; it starts with all bits set and
        // offset through epnum clear bits 1 to 7.
        var mask = -1
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                // contentId clears no bit because it has no default; its absence is checked after
                // the loop.
                0 -> contentId = stringAdapter.fromJson(reader)
                        ?: throw unexpectedNull("contentId", "itemId", reader)
                1 -> {
                    offset = longAdapter.fromJson(reader)
                            ?: throw unexpectedNull("offset", "offset", reader)
                    mask = mask and 2.inv()
                }
                2 -> {
                    timestamp = longAdapter.fromJson(reader)
                            ?: throw unexpectedNull("timestamp", "ut", reader)
                    mask = mask and 4.inv()
                }
                3 -> {
                    seasonId = nullableStringAdapter.fromJson(reader)
                    mask = mask and 8.inv()
                }
                4 -> {
                    episodeId = nullableStringAdapter.fromJson(reader)
                    mask = mask and 16.inv()
                }
                5 -> {
                    musicId = nullableStringAdapter.fromJson(reader)
                    mask = mask and 32.inv()
                }
                6 -> {
                    seasonNumber = nullableIntAdapter.fromJson(reader)
                    mask = mask and 64.inv()
                }
                7 -> {
                    episodeNumber = nullableIntAdapter.fromJson(reader)
                    mask = mask and 128.inv()
                }
                -1 -> {
                    // Unknown name, skip.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        // Keys outside the options were already skipped, so any extra fields are ignored.
        reader.endObject()
        // -255 is -1 with bits 1 to 7 cleared, meaning all seven defaulted fields were read. For
        // JSON with only itemId and offset, mask is -3 and the reflective branch runs, so ut
        // becomes -1.
        if (mask == -255) {
            // All parameters are present in the expected constructor order!

            return BookmarksRecord(
                contentId ?: throw missingProperty("contentId", "itemId",
                    reader),
                offset,
                timestamp,
                seasonId,
                episodeId,
                musicId,
                seasonNumber,
                episodeNumber)
        } else {
            // Matches the defaults constructor: the eight parameters, an int mask and the marker
            // type.
            val localConstructor = this.constructorRef
                    ?: BookmarksRecord::class.java.getDeclaredConstructor(String::class.java, Long::class.javaPrimitiveType, Long::class.javaPrimitiveType, String::class.java,
                            String::class.java, String::class.java, Int::class.javaObjectType,
                            Int::class.javaObjectType,
                            Int::class.javaPrimitiveType, Util.DEFAULT_CONSTRUCTOR_MARKER).also {
                        this.constructorRef = it
                    }
            // The mask tells the constructor which parameters to replace with their defaults; the
            // trailing null fills the marker slot.
            val instance = localConstructor.newInstance(
                    if (contentId != null) {
                        contentId
                    } else {
                        throw missingProperty("contentId", "itemId", reader)
                    },
                    offset, timestamp, seasonId, episodeId, musicId, seasonNumber, episodeNumber,
                    mask,
                    null)

            return instance
        }
    }

    /**
     * The adapter is not null-safe; callers that may pass null need nullSafe().
     */
    override fun toJson(writer: JsonWriter, value_: BookmarksRecord?) {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable " +
                    "values.")
        }
        // All eight keys are always written, with the nullable ones written as JSON null when
        // unset.
        writer.beginObject()
        writer.name("itemId")
        stringAdapter.toJson(writer, value_.contentId)
        writer.name("offset")
        longAdapter.toJson(writer, value_.offset)
        writer.name("ut")
        longAdapter.toJson(writer, value_.timestamp)
        writer.name("seasonId")
        nullableStringAdapter.toJson(writer, value_.seasonId)
        writer.name("episodeId")
        nullableStringAdapter.toJson(writer, value_.episodeId)
        writer.name("musicId")
        nullableStringAdapter.toJson(writer, value_.musicId)
        writer.name("snum")
        nullableIntAdapter.toJson(writer, value_.seasonNumber)
        writer.name("epnum")
        nullableIntAdapter.toJson(writer, value_.episodeNumber)
        writer.endObject()
    }
}
