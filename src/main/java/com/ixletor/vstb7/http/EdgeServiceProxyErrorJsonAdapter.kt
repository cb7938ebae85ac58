/*
 * Converts EdgeServiceProxyError to and from a JSON object with four required keys: code, type and
 * message as strings, and errorCode as an int. fromJson collects values in any order and skips
 * unknown keys. Only after endObject does it check that each key was present, so a missing key
 * fails with a JsonDataException naming both the property and the JSON key. toJson writes the four
 * keys in a fixed order.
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
public class EdgeServiceProxyErrorJsonAdapter(moshi: Moshi) : JsonAdapter<EdgeServiceProxyError>()
        {
    private val options: JsonReader.Options = JsonReader.Options.of("code", "errorCode", "type",
            "message")

    /**
     * One non-null String adapter is shared by code, type and message.
     */
    private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(),
            "code")

    /**
     * Int::class.java resolves to the primitive int class, matching the non-null Int property
     * errorCode.
     */
    private val intAdapter: JsonAdapter<Int> = moshi.adapter(Int::class.java, emptySet(),
            "errorCode")

    /**
     * 43 = 21 characters for "GeneratedJsonAdapter(" + 21 for "EdgeServiceProxyError" + 1 for ")".
     */
    public override fun toString(): String = buildString(43) {
            append("GeneratedJsonAdapter(").append("EdgeServiceProxyError").append(')') }

    public override fun fromJson(reader: JsonReader): EdgeServiceProxyError {
        var code: String? = null
        // Boxed, so null can mean "not seen yet" until the presence check below.
        var errorCode: Int? = null
        var type: String? = null
        var message: String? = null
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                -1 -> {
                    reader.skipName()
                    reader.skipValue()
                }
                // A JSON null fails immediately through unexpectedNull, giving the Kotlin name,
                // the JSON name and the reader's path. A repeated key keeps its last value.
                0 -> code = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("code",
                        "code", reader)
                1 -> errorCode = intAdapter.fromJson(reader) ?: throw Util.unexpectedNull("errorCode",
                        "errorCode", reader)
                2 -> type = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("type",
                        "type", reader)
                3 -> message = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("message",
                        "message", reader)
                else -> Unit
            }
        }
        reader.endObject()
        // The checks run in this order, so if several keys are missing, only the first one (code
        // before errorCode, type, message) is reported.
        return EdgeServiceProxyError(
            code = code ?: throw Util.missingProperty("code", "code", reader),
            errorCode = errorCode ?: throw Util.missingProperty("errorCode", "errorCode",
                    reader),
            type = type ?: throw Util.missingProperty("type", "type", reader),
            message = message ?: throw Util.missingProperty("message", "message", reader)
        )
    }

    /**
     * No per-field null handling is needed here, since all four properties are non-null.
     */
    public override fun toJson(writer: JsonWriter, value_: EdgeServiceProxyError?) {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.") }
        writer.beginObject()
        writer.name("code")
        stringAdapter.toJson(writer, value_.code)

        writer.name("errorCode")
        intAdapter.toJson(writer, value_.errorCode)

        writer.name("type")
        stringAdapter.toJson(writer, value_.type)

        writer.name("message")
        stringAdapter.toJson(writer, value_.message)

        writer.endObject()
    }
}
