package com.ixletor.vstb7.http

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

/**
 * A custom JsonAdapter class that serializes and deserializes [ErrorDetail] objects.
 *
 * @property stringAdapter The adapter that serializes and deserializes the `code` and `description` String fields.
 */
internal class ErrorDetailJsonAdapter(moshi: Moshi) : JsonAdapter<ErrorDetail>() {
    /**
     * Option indexes must match the when branches in fromJson: 0 is "code", 1 is "description".
     */
    private val options = JsonReader.Options.of("code", "description")
    /**
     * One String adapter serves both fields; "code" is only the field name Moshi puts in its error
     * messages.
     */
    private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(), "code")
    /** Deserializes the JSON [reader] into an [ErrorDetail] object, and returns the deserialized object. */
    override fun fromJson(reader: JsonReader): ErrorDetail {
        var code: String? = null
        var description: String? = null

        reader.beginObject()
        while (reader.hasNext()) {
            val value = reader.selectName(options)
            when(value) {
                // An explicit JSON null is rejected here, while an absent key is caught after
                // endObject.
                0 -> code = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("code", "code", reader)
                1 -> description = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("description", "description", reader)
                -1 -> {
                    // Unknown keys are skipped with their values, so extra fields never fail
                    // parsing.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }

        reader.endObject()

        // Checked after the whole object is read, so key order does not matter; a repeated key
        // keeps its last value.
        if (code == null) {
            throw Util.missingProperty("code", "code", reader)
        }
        if (description == null) {
            throw Util.missingProperty("description", "description", reader)
        }

        return ErrorDetail(
            code = code,
            description = description
        )
    }

    /** Serializes the [value_] object into the JSON [writer]. */
    override fun toJson(writer: JsonWriter, value_: ErrorDetail?) {
        if (value_ == null) throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")

        writer.beginObject()
        writer.name("code")
        stringAdapter.toJson(writer, value_.code)
        writer.name("description")
        stringAdapter.toJson(writer, value_.description)
        writer.endObject()
    }

    /** Returns a string representation of the JSON Adapter used to serialize and deserialize [ErrorDetail] objects. */
    override fun toString(): String = "GeneratedJsonAdapter(ErrorDetail)"
}
