/*
 * Reads and writes StreamConcurrencyRequest as a JSON object, using the same wire keys as the data
 * class annotations. Reading matches each name against a prebuilt options table, and its index
 * picks the branch, so the table order and the branch numbers must stay in step. Writing emits the
 * four names in a fixed order and passes each optional value, null or not, to the nullable
 * adapter.
 */
package com.ixletor.vstb7.heartbeat.internal

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

internal class StreamConcurrencyRequestJsonAdapter(
    moshi: Moshi,
) : JsonAdapter<StreamConcurrencyRequest>() {

    /**
     * selectName returns the position in this list: 0 deviceId, 1 itemId, 2 cty, 3 prid, or -1 for
     * any other name.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("deviceId", "itemId", "cty", "prid")

    private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(), "deviceId")

    /**
     * This uses the same String lookup as above, typed nullable so that optional fields can read
     * as null.
     */
    private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java, emptySet(), "contentId")

    override fun toString(): String {
        // 46 is only the builder's starting capacity; it does not limit the text.
        return buildString(46) {
            append("GeneratedJsonAdapter(")
            append("StreamConcurrencyRequest")
            append(')')
        }
    }

    override fun fromJson(reader: JsonReader): StreamConcurrencyRequest {
        reader.beginObject()
        var deviceId: String? = null
        var contentId: String? = null
        var catalogType: String? = null
        var primaryContentId: String? = null

        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                // A JSON null for deviceId fails here, before the missing-property check below.
                0 -> deviceId = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull(
                    "deviceId",
                    "deviceId",
                    reader,
                )

                1 -> contentId = nullableStringAdapter.fromJson(reader)

                2 -> catalogType = nullableStringAdapter.fromJson(reader)

                3 -> primaryContentId = nullableStringAdapter.fromJson(reader)

                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // A missing deviceId throws here, and a key that appears twice keeps the last value read.
        return StreamConcurrencyRequest(
            deviceId = deviceId ?: throw Util.missingProperty("deviceId", "deviceId", reader),
            contentId = contentId,
            catalogType = catalogType,
            primaryContentId = primaryContentId,
        )
    }

    override fun toJson(writer: JsonWriter, value: StreamConcurrencyRequest?) {
        if (value == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("deviceId")
        stringAdapter.toJson(writer, value.deviceId)
        writer.name("itemId")
        nullableStringAdapter.toJson(writer, value.contentId)
        writer.name("cty")
        nullableStringAdapter.toJson(writer, value.catalogType)
        writer.name("prid")
        nullableStringAdapter.toJson(writer, value.primaryContentId)
        writer.endObject()
    }
}
