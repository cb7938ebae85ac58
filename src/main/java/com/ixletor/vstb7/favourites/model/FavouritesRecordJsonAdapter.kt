/*
 * Reads and writes FavouritesRecord as a JSON object where itemId maps to contentId and ut to
 * timestamp. itemId is required; an absent ut leaves timestamp at -1, while a ut of JSON null
 * fails the read. Unknown keys are skipped, and toJson always writes both keys, so a -1 timestamp
 * is written out as -1.
 */
package com.ixletor.vstb7.favourites.model

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

/**
 * JSON adapter for [FavouritesRecord] class.
 */
class FavouritesRecordJsonAdapter(moshi: Moshi) : JsonAdapter<FavouritesRecord>() {

    private val options: JsonReader.Options = JsonReader.Options.of("itemId", "ut")

    private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(), "contentId")

    private val longAdapter: JsonAdapter<Long> = moshi.adapter(Long::class.javaPrimitiveType!!, emptySet(), "timestamp")

    override fun fromJson(reader: JsonReader): FavouritesRecord {
        var contentId: String? = null
        // Starts at -1, the model's default, so {"itemId":"a"} reads as timestamp -1.
        var timestamp: Long = -1
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                // Errors name both the property and its JSON key, for example contentId and
                // itemId.
                0 -> contentId = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("contentId", "itemId", reader)
                1 -> timestamp = longAdapter.fromJson(reader) ?: throw Util.unexpectedNull("timestamp", "ut", reader)
                -1 -> {
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        return FavouritesRecord(
            contentId = contentId ?: throw Util.missingProperty("contentId", "itemId", reader),
            timestamp = timestamp
        )
    }

    override fun toJson(writer: JsonWriter, value_: FavouritesRecord?) {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("itemId")
        stringAdapter.toJson(writer, value_.contentId)
        writer.name("ut")
        longAdapter.toJson(writer, value_.timestamp)
        writer.endObject()
    }

    override fun toString(): String = "GeneratedJsonAdapter(FavouritesRecord)"
}
