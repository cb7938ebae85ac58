/*
 * Reads and writes EdgeServiceError as a JSON object with one required, non-null key, header. The
 * Header value is delegated to the Header adapter from the supplied Moshi, and unknown keys are
 * skipped.
 */
package com.ixletor.vstb7.http

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

/**
 * ```
 * GENERATED CODE - DO NOT MODIFY BY HAND
 * ```
 */
public class EdgeServiceErrorJsonAdapter(moshi: Moshi) : JsonAdapter<EdgeServiceError>() {
    private val options: JsonReader.Options = JsonReader.Options.of("header")

    private val headerAdapter: JsonAdapter<Header> = moshi.adapter(Header::class.java, emptySet(),
            "header")

    /**
     * 38 = 21 characters for "GeneratedJsonAdapter(" + 16 for "EdgeServiceError" + 1 for ")".
     */
    public override fun toString(): String = buildString(38) {
            append("GeneratedJsonAdapter(").append("EdgeServiceError").append(')') }

    public override fun fromJson(reader: JsonReader): EdgeServiceError {
        var header_: Header? = null
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                -1 -> {
                    reader.skipName()
                    reader.skipValue()
                }
                // A JSON null for header fails at once through unexpectedNull. If header is
                // repeated, the last value is kept.
                0 -> header_ = headerAdapter.fromJson(reader) ?: throw Util.unexpectedNull("header_",
                        "header", reader)
                else -> Unit
            }
        }
        reader.endObject()
        // A header key that never appeared is reported through missingProperty, but only after the
        // whole object has been consumed.
        return EdgeServiceError(
            header = header_ ?: throw Util.missingProperty("header_", "header", reader)
        )
    }

    public override fun toJson(writer: JsonWriter, value_: EdgeServiceError?) {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.") }
        writer.beginObject()
        writer.name("header")
        headerAdapter.toJson(writer, value_.header)
        writer.endObject()
    }
}
