/*
 * Converts APSResponseExtension to and from a JSON object with two required string-list keys. One
 * list adapter serves both keys because they share a type. fromJson accepts the keys in any order,
 * ignores any others and rejects an explicit null at once. No property has a default, so there is
 * no bitmask or reflective constructor. toJson writes both keys in a fixed order.
 */
package com.ixletor.vstb7.platform.model

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util

class APSResponseExtensionJsonAdapter(
  moshi: Moshi
) : JsonAdapter<APSResponseExtension>() {
  private val options: JsonReader.Options = JsonReader.Options.of("amznregion", "amznbrmId")

  private val listOfStringAdapter: JsonAdapter<List<String>> =
      moshi.adapter(Types.newParameterizedType(List::class.java, String::class.java), emptySet(),
      "regions")

  override fun toString(): String = buildString(42) {
      append("GeneratedJsonAdapter(").append("APSResponseExtension").append(')')
      }

  override fun fromJson(reader: JsonReader): APSResponseExtension {
    var regions: List<String>? = null
    var brmIDs: List<String>? = null
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        0 -> {
          regions = listOfStringAdapter.fromJson(reader)
          if (regions == null) {
              throw Util.unexpectedNull("regions", "amznregion", reader)
          }
        }
        1 -> {
          brmIDs = listOfStringAdapter.fromJson(reader)
          if (brmIDs == null) {
              throw Util.unexpectedNull("brmIDs", "amznbrmId", reader)
          }
        }
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          // skipValue consumes the whole nested value of an unknown key, so an array or object
          // under it does not throw the loop off.
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // The missing-key checks run in argument order, so when both keys are absent the error names
    // regions.
    return APSResponseExtension(
        regions = regions ?: throw Util.missingProperty("regions", "amznregion", reader),
        brmIDs = brmIDs ?: throw Util.missingProperty("brmIDs", "amznbrmId", reader)
    )
  }

  override fun toJson(writer: JsonWriter, value_: APSResponseExtension?) {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }

    writer.beginObject()
    writer.name("amznregion")
    listOfStringAdapter.toJson(writer, value_.regions)

    writer.name("amznbrmId")
    listOfStringAdapter.toJson(writer, value_.brmIDs)

    writer.endObject()
  }
}
