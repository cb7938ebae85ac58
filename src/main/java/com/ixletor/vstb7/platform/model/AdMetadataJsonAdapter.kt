/*
 * Converts AdMetadata to and from a JSON object with keys start, end, type, provider and url. A
 * single Int adapter serves both start and end, and a single String adapter serves both provider
 * and url. fromJson reads keys in any order into nullable locals and skips unknown ones. Because
 * every property is required and none has a default, it calls the constructor directly, with no
 * mask and no reflective lookup. toJson writes the five keys in a fixed order.
 */
package com.ixletor.vstb7.platform.model

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

class AdMetadataJsonAdapter(
  moshi: Moshi,
) : JsonAdapter<AdMetadata>() {
  /**
   * selectName returns an entry's position in this list, and the when branches in fromJson use
   * that position as the index 0 to 4.
   */
  private val options: JsonReader.Options =
      JsonReader.Options.of(
          "start",
          "end",
          "type",
          "provider",
          "url"
      )

  private val intAdapter: JsonAdapter<Int> = moshi.adapter(Int::class.java, emptySet(), "start")

  private val adContentPositionAdapter: JsonAdapter<AdContentPosition> =
      moshi.adapter(AdContentPosition::class.java, emptySet(), "type")

  private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(),
      "provider")

  /**
   * A capacity of 32 fits exactly: 21 characters of prefix, 10 for "AdMetadata" and one closing
   * parenthesis.
   */
  override fun toString(): String = buildString(32) {
      append("GeneratedJsonAdapter(").append("AdMetadata").append(')') }

  override fun fromJson(reader: JsonReader): AdMetadata {
    var start: Int? = null
    var end: Int? = null
    var type: AdContentPosition? = null
    var provider: String? = null
    var url: String? = null
    reader.beginObject()
    while (reader.hasNext()) {
      // A repeated key overwrites the earlier value, and an explicit null for any known key throws
      // unexpectedNull at once.
      when (reader.selectName(options)) {
        0 -> start = intAdapter.fromJson(reader) ?: throw Util.unexpectedNull("start", "start",
            reader)
        1 -> end = intAdapter.fromJson(reader) ?: throw Util.unexpectedNull("end", "end", reader)
        2 -> type = adContentPositionAdapter.fromJson(reader) ?: throw Util.unexpectedNull("type",
            "type", reader)
        3 -> provider = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("provider",
            "provider", reader)
        4 -> url = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("url", "url", reader)
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          // Both the unknown key and its value are discarded, so nested content under it is never
          // parsed.
          reader.skipValue()
        }
      }
    }
    // Absent keys are detected only after the whole object is consumed; each one raises
    // missingProperty with its property name and JSON name.
    reader.endObject()
    return AdMetadata(
        start = start ?: throw Util.missingProperty("start", "start", reader),
        end = end ?: throw Util.missingProperty("end", "end", reader),
        type = type ?: throw Util.missingProperty("type", "type", reader),
        provider = provider ?: throw Util.missingProperty("provider", "provider", reader),
        url = url ?: throw Util.missingProperty("url", "url", reader)
    )
  }

  /**
   * The five keys are written in declaration order, whatever order the input had when it was
   * parsed.
   */
  override fun toJson(writer: JsonWriter, value_: AdMetadata?) {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("start")
    intAdapter.toJson(writer, value_.start)
    writer.name("end")
    intAdapter.toJson(writer, value_.end)
    writer.name("type")
    adContentPositionAdapter.toJson(writer, value_.type)
    writer.name("provider")
    stringAdapter.toJson(writer, value_.provider)
    writer.name("url")
    stringAdapter.toJson(writer, value_.url)
    writer.endObject()
  }
}
