/*
 * Reads and writes StreamSidebandMetadata as a JSON object with the keys name, timestamp and
 * parameters. Each value is handled by an adapter that Moshi provides. fromJson matches keys by
 * their index in options, skips unknown keys, and requires name and timestamp. toJson writes all
 * three keys for any non-null value.
 */
package com.ixletor.vstb7.player.triton.internal.sbm.model

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util

/**
 * JSON adapter for [StreamSidebandMetadata] class.
 */
class StreamSidebandMetadataJsonAdapter(moshi: Moshi) : JsonAdapter<StreamSidebandMetadata>() {

    /**
     * Indexes 0, 1 and 2 here are the branches in fromJson, so reordering these names changes
     * which field each key fills.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("name", "timestamp", "parameters")

    private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(), "name")

    private val longAdapter: JsonAdapter<Long> = moshi.adapter(Long::class.javaPrimitiveType!!, emptySet(), "timestampMs")

    private val mapAdapter: JsonAdapter<Map<String, Any?>> = moshi.adapter(
        Types.newParameterizedType(Map::class.java, String::class.java, Any::class.java), emptySet(), "cuePointParameters"
    )

    override fun fromJson(reader: JsonReader): StreamSidebandMetadata {
        var name: String? = null
        var timestampMs: Long? = null
        var cuePointParameters: Map<String, Any?> = emptyMap()
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                // A JSON null for name or timestamp throws at once, while a key that is absent
                // throws only after the whole object has been read.
                0 -> name = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("name", "name", reader)
                1 -> timestampMs = longAdapter.fromJson(reader) ?: throw Util.unexpectedNull("timestampMs", "timestamp", reader)
                // A null or absent parameters value becomes an empty map, the same as the data
                // class default.
                2 -> cuePointParameters = mapAdapter.fromJson(reader) ?: emptyMap()
                -1 -> {
                    // Unknown keys and their values are skipped, so extra fields do not make
                    // parsing fail.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        return StreamSidebandMetadata(
            name = name ?: throw Util.missingProperty("name", "name", reader),
            timestampMs = timestampMs ?: throw Util.missingProperty("timestampMs", "timestamp", reader),
            cuePointParameters = cuePointParameters
        )
    }

    override fun toJson(writer: JsonWriter, value_: StreamSidebandMetadata?) {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("name")
        stringAdapter.toJson(writer, value_.name)
        writer.name("timestamp")
        longAdapter.toJson(writer, value_.timestampMs)
        writer.name("parameters")
        // Parameters are always written, so an empty map comes out as {}.
        mapAdapter.toJson(writer, value_.cuePointParameters)
        writer.endObject()
    }

    override fun toString(): String = "GeneratedJsonAdapter(StreamSidebandMetadata)"
}
