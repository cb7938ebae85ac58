/*
 * Reads and writes CastManager.PlatformClientData as a JSON object with two required strings,
 * name and id, in the style of the other generated cast adapters.
 */
package com.ixletor.vstb7.cast

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

class CastManager_PlatformClientDataJsonAdapter(
    moshi: Moshi
) : JsonAdapter<CastManager.PlatformClientData>() {
  /**
   * selectName returns the position of a key in this list, so the 0 and 1 branches in fromJson
   * depend on name coming before id; any other key gives -1.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("name", "id")

  private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(), "name")

  override fun toString(): String = "GeneratedJsonAdapter(CastManager.PlatformClientData)"

  override fun fromJson(reader: JsonReader): CastManager.PlatformClientData {
    reader.beginObject()
    var name: String? = null
    var id: String? = null
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        // A JSON null for a present name fails here at once, while an absent name is caught only
        // after the whole object is read; a key given twice keeps its last value.
        0 -> name = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("name", "name", reader)
        1 -> id = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("id", "id", reader)
        -1 -> {
          // skipName is needed because selectName does not consume an unmatched name; skipValue
          // then discards its value, nested objects included.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    return CastManager.PlatformClientData(
        name = name ?: throw Util.missingProperty("name", "name", reader),
        id = id ?: throw Util.missingProperty("id", "id", reader)
    )
  }

  /**
   * Throws rather than writing JSON null, so a possibly null value has to go through the nullSafe
   * wrapper.
   */
  override fun toJson(writer: JsonWriter, value_: CastManager.PlatformClientData?) {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("name")
    stringAdapter.toJson(writer, value_.name)
    writer.name("id")
    stringAdapter.toJson(writer, value_.id)
    writer.endObject()
  }
}
