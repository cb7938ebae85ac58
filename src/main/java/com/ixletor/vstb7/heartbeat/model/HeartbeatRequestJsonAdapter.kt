/*
 * Converts HeartbeatRequest to and from a JSON object for Moshi, mapping the JSON keys offset, cty
 * and prid onto offsetMs, catalogType and primaryContentId. fromJson reads each field into a local
 * variable and builds the object only once the whole JSON object has been consumed. toJson writes
 * all five keys in a fixed order and leaves null handling to the writer.
 */
package com.ixletor.vstb7.heartbeat.model

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

public class HeartbeatRequestJsonAdapter(moshi: Moshi) : JsonAdapter<HeartbeatRequest>() {
  /**
   * selectName returns indices 0 to 4 in this key order, and the when branches in fromJson depend
   * on it, so reordering the keys breaks parsing.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("deviceId", "itemId", "offset",
      "cty", "prid")

  private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(),
      "deviceId")

  private val nullableLongAdapter: JsonAdapter<Long?> = moshi.adapter(Long::class.javaObjectType,
      emptySet(), "offsetMs")

  private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java,
      emptySet(), "catalogType")

  public override fun toString(): String = buildString(38) {
      append("GeneratedJsonAdapter(").append("HeartbeatRequest").append(')')
  }

  public override fun fromJson(reader: JsonReader): HeartbeatRequest {
    var deviceId: String? = null
    var itemId: String? = null
    var offsetMs: Long? = null
    var catalogType: String? = null
    var primaryContentId: String? = null
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        // A JSON null for deviceId or itemId throws here at once. An absent key is caught only
        // after endObject.
        0 -> deviceId = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("deviceId",
            "deviceId", reader)
        1 -> itemId = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("itemId",
            "itemId", reader)
        2 -> offsetMs = nullableLongAdapter.fromJson(reader)
        3 -> catalogType = nullableStringAdapter.fromJson(reader)
        4 -> primaryContentId = nullableStringAdapter.fromJson(reader)
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // If a key appears twice, the last value wins because each branch overwrites its local
    // variable.
    return HeartbeatRequest(
        deviceId = deviceId ?: throw Util.missingProperty("deviceId", "deviceId", reader),
        itemId = itemId ?: throw Util.missingProperty("itemId", "itemId", reader),
        offsetMs = offsetMs,
        catalogType = catalogType,
        primaryContentId = primaryContentId,
    )
  }

  public override fun toJson(writer: JsonWriter, value_: HeartbeatRequest?) {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("deviceId")
    stringAdapter.toJson(writer, value_.deviceId)
    writer.name("itemId")
    stringAdapter.toJson(writer, value_.itemId)
    writer.name("offset")
    // The Kotlin property offsetMs goes out under the key offset, matching the name that fromJson
    // reads back.
    nullableLongAdapter.toJson(writer, value_.offsetMs)
    writer.name("cty")
    nullableStringAdapter.toJson(writer, value_.catalogType)
    writer.name("prid")
    nullableStringAdapter.toJson(writer, value_.primaryContentId)
    writer.endObject()
  }
}
