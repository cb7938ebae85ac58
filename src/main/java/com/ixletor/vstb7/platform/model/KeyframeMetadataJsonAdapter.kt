/*
 * Reads and writes KeyframeMetadata with one options list: index 0 is genericName and indexes 1 to
 * 5 are the five Int fields in constructor order. fromJson fills one slot per key and skips
 * unknown keys. It throws if a key holds null or is absent. toJson writes the same keys in the
 * same order.
 */
package com.ixletor.vstb7.platform.model

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

/**
 * Adapter of [KeyframeMetadata], in the form Moshi's code generator gives; every key is required.
 */
public class KeyframeMetadataJsonAdapter(
  moshi: Moshi
) : JsonAdapter<KeyframeMetadata>() {
  private val options: JsonReader.Options = JsonReader.Options.of("genericName", "numberOfColumns",
      "numberOfRows", "thumbnailFrequency", "thumbnailWidth", "thumbnailHeight")

  private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(),
      "genericName")

  private val intAdapter: JsonAdapter<Int> = moshi.adapter(Int::class.java, emptySet(),
      "numberOfColumns")

  public override fun toString(): String = "GeneratedJsonAdapter(KeyframeMetadata)"

  public override fun fromJson(reader: JsonReader): KeyframeMetadata {
    var genericName: String? = null
    // Slot i holds options index i + 1; for example, thumbnailFrequency at index 3 goes to
    // ints[2].
    val ints = arrayOfNulls<Int>(5)
    reader.beginObject()
    while (reader.hasNext()) {
      // selectName gives the options index, or -1 for a name not in the list. A repeated key
      // overwrites its slot, so the last value wins.
      when (val index = reader.selectName(options)) {
        0 -> genericName = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("genericName",
            "genericName", reader)
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
        else -> ints[index - 1] = intAdapter.fromJson(reader) ?: throw Util.unexpectedNull(
            options.strings()[index], options.strings()[index], reader)
      }
    }
    reader.endObject()
    // The five-way destructuring needs ints to hold exactly five entries in constructor order. An
    // empty slot is reported under its key name, found at options index i + 1.
    val (columns, rows, frequency, width, height) = ints.mapIndexed { i, value ->
      value ?: throw Util.missingProperty(options.strings()[i + 1], options.strings()[i + 1], reader)
    }
    return KeyframeMetadata(
        genericName = genericName ?: throw Util.missingProperty("genericName", "genericName", reader),
        numberOfColumns = columns,
        numberOfRows = rows,
        thumbnailFrequency = frequency,
        thumbnailWidth = width,
        thumbnailHeight = height
    )
  }

  public override fun toJson(writer: JsonWriter, `value_`: KeyframeMetadata?) {
    if (`value_` == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("genericName")
    stringAdapter.toJson(writer, `value_`.genericName)
    // The Int fields are listed in options order, so each key name comes from options.strings()[i
    // + 1].
    listOf(`value_`.numberOfColumns, `value_`.numberOfRows, `value_`.thumbnailFrequency,
        `value_`.thumbnailWidth, `value_`.thumbnailHeight).forEachIndexed { i, value ->
      writer.name(options.strings()[i + 1])
      intAdapter.toJson(writer, value)
    }
    writer.endObject()
  }
}
