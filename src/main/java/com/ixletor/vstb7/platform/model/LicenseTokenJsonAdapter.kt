/*
 * Converts LicenseToken to and from a JSON object with the string keys type, name and value.
 * Reading walks the object's keys once, skips unknown keys and keeps the last value seen for a
 * repeated key. It builds the token only after the object closes, so a missing key throws there.
 * Writing emits all three keys in a fixed order.
 */
package com.ixletor.vstb7.platform.model

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

public class LicenseTokenJsonAdapter(
  moshi: Moshi,
) : JsonAdapter<LicenseToken>() {
  /**
   * The key order here fixes the indexes 0 to 2 that selectName returns in fromJson, so reordering
   * the keys means changing the when branches too.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("type", "name", "value")

  private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(),
      "type")

  public override fun toString(): String = buildString(42) {
      append("GeneratedJsonAdapter(").append("LicenseToken").append(')') }

  public override fun fromJson(reader: JsonReader): LicenseToken {
    reader.beginObject()
    var type: String? = null
    var name: String? = null
    var value_: String? = null
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        // A JSON null for any of the three keys throws at once instead of leaving the field unset
        // until the missing-property check.
        0 -> type = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("type", "type",
            reader)
        1 -> name = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("name", "name",
            reader)
        2 -> value_ = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("value__", "value",
            reader)
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    return LicenseToken(
        type = type ?: throw Util.missingProperty("type", "type", reader),
        name = name ?: throw Util.missingProperty("name", "name", reader),
        value = value_ ?: throw Util.missingProperty("value__", "value", reader)
    )
  }

  public override fun toJson(writer: JsonWriter, `value_`: LicenseToken?) {
    if (`value_` == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("type")
    stringAdapter.toJson(writer, `value_`.type)
    writer.name("name")
    stringAdapter.toJson(writer, `value_`.name)
    writer.name("value")
    stringAdapter.toJson(writer, `value_`.value)
    writer.endObject()
  }
}
