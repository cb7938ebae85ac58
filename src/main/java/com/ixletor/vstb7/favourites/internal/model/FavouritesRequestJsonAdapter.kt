/*
 * Reads and writes FavouritesRequest as a JSON object whose only key, itemId, maps to the
 * favouriteId property. fromJson skips every other key and fails if itemId is null or absent, with
 * errors that name both the property and the JSON key; toJson always writes that one key.
 */
package com.ixletor.vstb7.favourites.internal.model

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

/**
 * JSON adapter for [FavouritesRequest] class.
 */
internal class FavouritesRequestJsonAdapter(moshi: Moshi) : JsonAdapter<FavouritesRequest>() {

    private val options: JsonReader.Options = JsonReader.Options.of("itemId")

    private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(), "favouriteId")

    override fun fromJson(reader: JsonReader): FavouritesRequest {
        var favouriteId: String? = null
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                // The two names differ: favouriteId is the Kotlin property and itemId the key on
                // the wire, and a repeated itemId keeps its last value.
                0 -> favouriteId = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("favouriteId", "itemId", reader)
                -1 -> {
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        return FavouritesRequest(favouriteId ?: throw Util.missingProperty("favouriteId", "itemId", reader))
    }

    override fun toJson(writer: JsonWriter, value_: FavouritesRequest?) {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("itemId")
        stringAdapter.toJson(writer, value_.favouriteId)
        writer.endObject()
    }

    override fun toString(): String = "GeneratedJsonAdapter(FavouritesRequest)"
}
