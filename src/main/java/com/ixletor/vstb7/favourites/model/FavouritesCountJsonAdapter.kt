/*
 * Reads and writes FavouritesCount as a JSON object with one number, count. A missing count reads
 * as 0, matching the model's default, while a count of JSON null fails the read; unknown keys are
 * skipped and toJson always writes count.
 */
package com.ixletor.vstb7.favourites.model

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

/**
 * JSON adapter for [FavouritesCount] class.
 */
class FavouritesCountJsonAdapter(moshi: Moshi) : JsonAdapter<FavouritesCount>() {

    private val options: JsonReader.Options = JsonReader.Options.of("count")

    /**
     * Built for the primitive int type of the count property.
     */
    private val intAdapter: JsonAdapter<Int> = moshi.adapter(Int::class.javaPrimitiveType!!, emptySet(), "count")

    override fun fromJson(reader: JsonReader): FavouritesCount {
        // Starts at 0 so an empty object gives a count of 0; a later count key overwrites it.
        var count = 0
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                0 -> count = intAdapter.fromJson(reader) ?: throw Util.unexpectedNull("count", "count", reader)
                -1 -> {
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        return FavouritesCount(count = count)
    }

    override fun toJson(writer: JsonWriter, value_: FavouritesCount?) {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("count")
        intAdapter.toJson(writer, value_.count)
        writer.endObject()
    }

    override fun toString(): String = "GeneratedJsonAdapter(FavouritesCount)"
}
