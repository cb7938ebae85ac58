/*
 * Converts ResponseError to and from a JSON object with an integer "code" and a string
 * "description". Reading stores each field in a nullable local when its name matches and skips
 * unknown names together with their values. The object is built only after the closing brace, so
 * both fields must be present and non-null. Writing emits both names every time, in a fixed order.
 */
package com.ixletor.vstb7.platform.model

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

class ResponseErrorJsonAdapter(
    moshi: Moshi
) : JsonAdapter<ResponseError>() {
    /**
     * selectName returns the position in this list: 0 for "code", 1 for "description", and -1 for
     * any other name.
     */
    private val options: JsonReader.Options = JsonReader.Options.of(
            "code", "description")

    private val intAdapter: JsonAdapter<Int> = moshi.adapter<Int>(Int::class.javaPrimitiveType,
            emptySet(), "code")

    private val stringAdapter: JsonAdapter<String> = moshi.adapter<String>(String::class.java,
            emptySet(), "description")

    override fun toString(): String = buildString(35) {
        append("GeneratedJsonAdapter(").append("ResponseError").append(')')
    }

    override fun fromJson(reader: JsonReader): ResponseError {
        var code: Int? = null
        var description: String? = null
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                // A JSON null fails here at once through unexpectedNull. An absent field is caught
                // only after the loop, through missingProperty.
                0 -> code = intAdapter.fromJson(reader) ?: throw Util.unexpectedNull("code", "code",
                        reader)
                1 -> description = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("description", "description", reader)
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // If a name appears twice, the later value wins, because each match overwrites the local.
        return ResponseError(
            code = code ?: throw Util.missingProperty("code", "code", reader),
            description = description ?: throw Util.missingProperty("description", "description",
                    reader)
        )
    }

    override fun toJson(writer: JsonWriter, value_: ResponseError?) {
        // Null is rejected rather than written as JSON null; nullable callers must wrap this
        // adapter with nullSafe.
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("code")
        intAdapter.toJson(writer, value_.code)
        writer.name("description")
        stringAdapter.toJson(writer, value_.description)
        writer.endObject()
    }
}
