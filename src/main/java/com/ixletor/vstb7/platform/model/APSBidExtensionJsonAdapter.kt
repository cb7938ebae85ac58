/*
 * Converts APSBidExtension to and from a JSON object with a single required targeting key,
 * delegating its value to an APSTargetting adapter obtained from Moshi. Reading accepts the key
 * anywhere in the object and skips unknown ones; writing always emits targeting.
 */
package com.ixletor.vstb7.platform.model

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

class APSBidExtensionJsonAdapter(moshi: Moshi) : JsonAdapter<APSBidExtension>() {

    private val options: JsonReader.Options = JsonReader.Options.of("targeting")
    private val targetingAdapter: JsonAdapter<APSTargetting> =
        moshi.adapter(APSTargetting::class.java, emptySet(), "targeting")

    override fun toString(): String {
        // Capacity 37 is 21 characters of the prefix, 15 of the class name and 1 for the closing
        // parenthesis.
        return buildString(37) {
            append("GeneratedJsonAdapter(").append("APSBidExtension").append(')')
        }
    }

    override fun fromJson(reader: JsonReader): APSBidExtension? {
        var targeting: APSTargetting? = null
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                0 -> {
                    // A null targeting value fails here with unexpectedNull, while an absent key
                    // fails only after endObject, through missingProperty.
                    targeting = targetingAdapter.fromJson(reader) ?: throw Util.unexpectedNull("targeting",
                        "targeting", reader)
                }
                -1 -> {
                    // Unknown keys and their values are skipped without error.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        return APSBidExtension(targeting ?: throw Util.missingProperty("targeting", "targeting", reader))
    }

    override fun toJson(writer: JsonWriter, value: APSBidExtension?) {
        // A null value cannot be written directly; callers must wrap the adapter with nullSafe.
        if (value == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("targeting")
        targetingAdapter.toJson(writer, value.targeting)
        writer.endObject()
    }
}
