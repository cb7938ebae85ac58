/*
 * Converts APSTargetting to and from a JSON object with one key, "amznslots", which holds a string
 * list in the Kotlin property slots. Reading walks the object with a one-entry option table and
 * hands the list to a Moshi list adapter. The object is built only after endObject, so a missing
 * key fails once the whole object has been consumed. Writing always emits the key.
 */
package com.ixletor.vstb7.platform.model

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util

class APSTargettingJsonAdapter(moshi: Moshi) : JsonAdapter<APSTargetting>() {

    /**
     * selectName returns 0 for amznslots and -1 for any other key.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("amznslots")

    private val listOfStringAdapter: JsonAdapter<List<String>> =
        moshi.adapter<List<String>>(
            Types.newParameterizedType(
                List::class.java,
                String::class.java
            ), emptySet(), "slots"
        )

    override fun toString(): String {
        // The capacity of 35 is the exact length of the resulting text.
        return buildString(35) {
            append("GeneratedJsonAdapter(").append("APSTargetting").append(')')
        }
    }

    override fun fromJson(reader: JsonReader): APSTargetting {
        var slotsNode: List<String>? = null
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                // A JSON null here throws instead of being stored, and a repeated key overwrites
                // the earlier list.
                0 -> slotsNode = listOfStringAdapter.fromJson(reader)
                    ?: throw Util.unexpectedNull("slots", "amznslots", reader)
                -1 -> { // Unknown name, skip it.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        return APSTargetting(
            slotsNode
                ?: throw Util.missingProperty("slots", "amznslots", reader)
        )
    }

    override fun toJson(writer: JsonWriter, value_: APSTargetting?) {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("amznslots")
        listOfStringAdapter.toJson(writer, value_.slots)
        writer.endObject()
    }
}
