package com.ixletor.vstb7.http

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util

/**
 * A custom JsonAdapter class that serializes and deserializes [Header] objects.
 *
 * @property stringAdapter The adapter that serializes and deserializes the `source`, `message` and `tracking_id` String fields.
 * @property intAdapter The adapter that serializes and deserializes the `code` Int field.
 * @property longAdapter The adapter that serializes and deserializes the `system_time` Long field.
 * @property nullableListOfErrorDetailAdapter The adapter that serializes and deserializes the `errors` List<ErrorDetail> field.
 */
internal class HeaderJsonAdapter(moshi: Moshi) : JsonAdapter<Header>() {
    /**
     * Indexes 0 to 5 must match the when branches below; "system_time" and "tracking_id" are the
     * JSON names of systemTime and trackingId.
     */
    private val options = JsonReader.Options.of("source", "code", "message", "system_time", "tracking_id", "errors")
    private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(), "source")
    private val intAdapter: JsonAdapter<Int> = moshi.adapter(Int::class.java, emptySet(), "code")
    private val longAdapter = moshi.adapter<Long>(Long::class.java, emptySet(), "systemTime")
    /**
     * The only field that may be null: this adapter's result is stored without a null check.
     */
    private val nullableListOfErrorDetailAdapter: JsonAdapter<List<ErrorDetail>> = moshi.adapter(Types.newParameterizedType(List::class.java, ErrorDetail::class.java), emptySet(), "errors")

    /** Deserializes the JSON [reader] into a [Header] object, and returns the deserialized object. */
    override fun fromJson(reader: JsonReader): Header {
        var source: String? = null
        var code: Int? = null
        var message: String? = null
        var systemTime: Long? = null
        var trackingId: String? = null
        var errors: List<ErrorDetail>? = null

        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                0 -> source = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("source", "source", reader)
                1 -> code = intAdapter.fromJson(reader) ?: throw Util.unexpectedNull("code", "code", reader)
                2 -> message = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("message", "message", reader)
                // Error helpers take the Kotlin property name first, then the JSON key.
                3 -> systemTime = longAdapter.fromJson(reader) ?: throw Util.unexpectedNull("systemTime", "system_time", reader)
                4 -> trackingId = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("trackingId", "tracking_id", reader)
                // An explicit null or an absent "errors" key both leave errors null, so it has no
                // missing-property check below.
                5 -> errors = nullableListOfErrorDetailAdapter.fromJson(reader)
                -1 -> {
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()

        // Required fields are checked only after endObject, so a missing key is reported once the
        // whole object is read.
        if (source == null) {
            throw Util.missingProperty("source", "source", reader)
        }
        if (code == null) {
            throw Util.missingProperty("code", "code", reader)
        }
        if (message == null) {
            throw Util.missingProperty("message", "message", reader)
        }
        if (systemTime == null) {
            throw Util.missingProperty("systemTime", "system_time", reader)
        }
        if (trackingId == null) {
            throw Util.missingProperty("trackingId", "tracking_id", reader)
        }
        // The null checks above smart-cast code and systemTime to non-null Int and Long.
        return Header(
            source = source,
            code = code,
            message = message,
            systemTime = systemTime,
            trackingId = trackingId,
            errors = errors
        )
    }

    override fun toString(): String = "GeneratedJsonAdapter(Header)"

    /** Serializes the [value_] object into the JSON [writer]. */
    override fun toJson(writer: JsonWriter, value_: Header?) {
        if (value_ == null) throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        writer.beginObject()
        writer.name("source")
        stringAdapter.toJson(writer, value_.source)
        writer.name("code")
        intAdapter.toJson(writer, value_.code)
        writer.name("message")
        stringAdapter.toJson(writer, value_.message)
        writer.name("system_time")
        longAdapter.toJson(writer, value_.systemTime)
        writer.name("tracking_id")
        stringAdapter.toJson(writer, value_.trackingId)
        // "errors" is written even when null, so the key appears unless the writer drops null
        // values.
        writer.name("errors")
        nullableListOfErrorDetailAdapter.toJson(writer, value_.errors)
        writer.endObject()
    }
}
