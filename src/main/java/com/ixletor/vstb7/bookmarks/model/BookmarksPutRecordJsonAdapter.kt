/*
 * Converts BookmarksPutRecord to and from JSON, mapping its properties to the keys itemId, offset,
 * seasonId, episodeId, musicId, mode, snum and epnum. fromJson reads keys in any order, skips
 * unknown ones, and clears one mask bit for each defaulted property it sees. If every defaulted
 * property was present, it calls the primary constructor. Otherwise it passes the mask to the
 * reflected default-arguments constructor so that absent properties take their declared defaults.
 * toJson writes every key in a fixed order.
 */
package com.ixletor.vstb7.bookmarks.model

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

/**
 * JSON adapter for [BookmarksPutRecord] class.
 */
class BookmarksPutRecordJsonAdapter(moshi: Moshi) : JsonAdapter<BookmarksPutRecord>() {

    /**
     * Order matters here: selectName returns the index of the matched key in this list, and the
     * when branches in fromJson rely on those indexes.
     */
    private val options: JsonReader.Options = JsonReader.Options.of(
        "itemId",
        "offset",
        "seasonId",
        "episodeId",
        "musicId",
        "mode",
        "snum",
        "epnum"
    )

    private val stringAdapter: JsonAdapter<String> =
        moshi.adapter(String::class.java, emptySet(), "contentId")

    private val longAdapter: JsonAdapter<Long> =
        moshi.adapter(Long::class.javaPrimitiveType!!, emptySet(), "offset")

    /**
     * One nullable string adapter serves all four optional string properties.
     */
    private val nullableStringAdapter: JsonAdapter<String?> =
        moshi.adapter(String::class.java, emptySet(), "seasonId")

    /**
     * The same adapter is shared by snum and epnum.
     */
    private val nullableIntAdapter: JsonAdapter<Int?> =
        moshi.adapter(Int::class.javaObjectType, emptySet(), "seasonNumber")

    /**
     * This is filled on the first read that needs defaults. Concurrent first reads may each
     * resolve it, and any resolved constructor is equivalent.
     */
    @Volatile
    private var constructorRef: Constructor<BookmarksPutRecord>? = null

    override fun fromJson(reader: JsonReader): BookmarksPutRecord {
        var contentId: String? = null
        // This 0 is only a placeholder. If offset is absent, its mask bit stays set and the
        // constructor applies the declared -1 instead.
        var offset: Long = 0L
        var seasonId: String? = null
        var episodeId: String? = null
        var musicId: String? = null
        var mode: String? = null
        var seasonNumber: Int? = null
        var episodeNumber: Int? = null
        // Bit n set means the nth constructor parameter was not read. Bit 0, for contentId, is
        // never cleared because contentId has no default.
        var mask0 = -1
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                0 -> {
                    // Duplicate keys are not rejected, so the last value read wins.
                    contentId = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull(
                        "contentId",
                        "itemId",
                        reader
                    )
                }
                1 -> {
                    offset = longAdapter.fromJson(reader) ?: throw Util.unexpectedNull(
                        "offset",
                        "offset",
                        reader
                    )
                    mask0 = mask0 and -3
                }
                2 -> {
                    seasonId = nullableStringAdapter.fromJson(reader)
                    mask0 = mask0 and -5
                }
                3 -> {
                    episodeId = nullableStringAdapter.fromJson(reader)
                    mask0 = mask0 and -9
                }
                4 -> {
                    musicId = nullableStringAdapter.fromJson(reader)
                    mask0 = mask0 and -17
                }
                5 -> {
                    mode = nullableStringAdapter.fromJson(reader)
                    mask0 = mask0 and -33
                }
                6 -> {
                    seasonNumber = nullableIntAdapter.fromJson(reader)
                    mask0 = mask0 and -65
                }
                7 -> {
                    episodeNumber = nullableIntAdapter.fromJson(reader)
                    mask0 = mask0 and -129
                }
                -1 -> {
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // -255 is -1 with bits 1 through 7 cleared, which means all seven defaulted properties
        // appeared, even if some were null. A missing itemId throws in either branch.
        if (mask0 == -255) {
            return BookmarksPutRecord(
                contentId = contentId ?: throw Util.missingProperty(
                    "contentId",
                    "itemId",
                    reader
                ),
                offset = offset,
                seasonId = seasonId,
                episodeId = episodeId,
                musicId = musicId,
                mode = mode,
                seasonNumber = seasonNumber,
                episodeNumber = episodeNumber
            )
        } else {
            // The parameter list mirrors the properties, followed by the int mask and the marker,
            // matching the synthetic constructor that Kotlin generates for default arguments.
            val localConstructor: Constructor<BookmarksPutRecord> = this.constructorRef
                ?: BookmarksPutRecord::class.java.getDeclaredConstructor(
                    String::class.java,
                    Long::class.javaPrimitiveType,
                    String::class.java,
                    String::class.java,
                    String::class.java,
                    String::class.java,
                    Int::class.javaObjectType,
                    Int::class.javaObjectType,
                    Int::class.javaPrimitiveType,
                    Util.DEFAULT_CONSTRUCTOR_MARKER
                ).also { this.constructorRef = it }
            // For example, with only itemId and offset present, mask0 is -3, so bits 2 to 7 tell
            // the constructor to use the null defaults for the rest.
            return localConstructor.newInstance(
                contentId ?: throw Util.missingProperty(
                    "contentId",
                    "itemId",
                    reader
                ),
                offset,
                seasonId,
                episodeId,
                musicId,
                mode,
                seasonNumber,
                episodeNumber,
                mask0,
                null
            )
        }
    }

    override fun toJson(writer: JsonWriter, value_: BookmarksPutRecord?) {
        if (value_ == null) {
            throw NullPointerException(
                "value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        // Null nullable properties are still passed to the writer, so how a null is emitted is
        // left to the JsonWriter.
        writer.beginObject()
        writer.name("itemId")
        stringAdapter.toJson(writer, value_.contentId)
        writer.name("offset")
        longAdapter.toJson(writer, value_.offset)
        writer.name("seasonId")
        nullableStringAdapter.toJson(writer, value_.seasonId)
        writer.name("episodeId")
        nullableStringAdapter.toJson(writer, value_.episodeId)
        writer.name("musicId")
        nullableStringAdapter.toJson(writer, value_.musicId)
        writer.name("mode")
        nullableStringAdapter.toJson(writer, value_.mode)
        writer.name("snum")
        nullableIntAdapter.toJson(writer, value_.seasonNumber)
        writer.name("epnum")
        nullableIntAdapter.toJson(writer, value_.episodeNumber)
        writer.endObject()
    }



    override fun toString(): String {
        // 40 is the exact length: 21 for the prefix, 18 for the class name and 1 for the closing
        // parenthesis.
        return buildString(40) {
            append("GeneratedJsonAdapter(").append("BookmarksPutRecord").append(')')
        }
    }


}
