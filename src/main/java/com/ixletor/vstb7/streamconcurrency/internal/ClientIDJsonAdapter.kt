/*
 * Converts ClientID to and from a JSON object whose only recognised key is "deviceId". Reading
 * puts that key's value into the id property, and writing puts id back under the same key. While
 * reading, the adapter loops over the object's keys and skips any unknown ones, so extra fields
 * are tolerated.
 */
package com.ixletor.vstb7.streamconcurrency.internal

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

internal class ClientIDJsonAdapter(
  moshi: Moshi
) : JsonAdapter<ClientID>() {
  private val options: JsonReader.Options = JsonReader.Options.of("deviceId")

  private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(),
      "id")

  override fun toString(): String {
    val result = StringBuilder(30)
    result.append("GeneratedJsonAdapter(").append("ClientID").append(')')
    return result.toString()
  }

  override fun fromJson(reader: JsonReader): ClientID {
    var id: String? = null
    reader.beginObject()
    while (reader.hasNext()) {
      // selectName returns 0 for "deviceId" and -1 for any other key. If "deviceId" appears more
      // than once, each one overwrites id, so the last one wins.
      when (reader.selectName(options)) {
        0 -> {
          id = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("id", "deviceId",
              reader)
        }
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // If the object has no "deviceId" key, id is still null here and reading fails instead of
    // producing a ClientID.
    return ClientID(
        id = id ?: throw Util.missingProperty("id", "deviceId", reader)
    )
  }

  override fun toJson(writer: JsonWriter, value_: ClientID?) {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("deviceId")
    stringAdapter.toJson(writer, value_.id)
    writer.endObject()
  }
}
