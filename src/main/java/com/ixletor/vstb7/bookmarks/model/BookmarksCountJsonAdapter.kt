/*
 * Converts BookmarksCount to and from a JSON object with a single count key. fromJson records in a
 * bit mask which defaulted properties it read. When any are absent, it builds the object through
 * the Kotlin default-arguments constructor, which it finds once by reflection and then caches.
 * toJson always writes the count key.
 */
package com.ixletor.vstb7.bookmarks.model

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

/**
 * JSON adapter for [BookmarksCount] class.
 */
class BookmarksCountJsonAdapter(moshi: Moshi) : JsonAdapter<BookmarksCount>() {

    private val options: JsonReader.Options = JsonReader.Options.of(
        "count"
    )

    private val intAdapter: JsonAdapter<Int> =
        moshi.adapter(Int::class.javaPrimitiveType!!, emptySet(), "count")

    @Volatile
    private var constructorRef: Constructor<BookmarksCount>? = null

    override fun fromJson(reader: JsonReader): BookmarksCount {
        var count: Int = 0
        // Bit 0 stands for count, and a set bit means the property was not read, so its default
        // must be used.
        var mask0 = -1
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                0 -> {
                    // A JSON null for count throws instead of falling back to the default of 0.
                    count = intAdapter.fromJson(reader) ?: throw Util.unexpectedNull(
                        "count",
                        "count",
                        reader
                    )
                    mask0 = mask0 and -2
                }
                -1 -> {
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // -2 means bit 0 was cleared, so count came from the JSON and the plain constructor is
        // enough. An empty object {} leaves -1 and takes the other branch.
        if (mask0 == -2) {
            return BookmarksCount(
                count = count
            )
        } else {
            val localConstructor: Constructor<BookmarksCount> = this.constructorRef
                ?: BookmarksCount::class.java.getDeclaredConstructor(
                    Int::class.javaPrimitiveType, Int::class.javaPrimitiveType,
                    Util.DEFAULT_CONSTRUCTOR_MARKER
                ).also { this.constructorRef = it }
            // The all-ones mask makes the default constructor ignore the passed 0 and apply
            // count's declared default.
            return localConstructor.newInstance(
                count, 0xffffffff.toInt(), null
            )
        }
    }

    override fun toJson(writer: JsonWriter, value_: BookmarksCount?) {
        if (value_ == null) {
            throw NullPointerException(
                "value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("count")
        intAdapter.toJson(writer, value_.count)
        writer.endObject()
    }



    override fun toString(): String {
        // 36 is the exact length: 21 for the prefix, 14 for the class name and 1 for the closing
        // parenthesis.
        return buildString(36) {
            append("GeneratedJsonAdapter(").append("BookmarksCount").append(')')
        }
    }


}
