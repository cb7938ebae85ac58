/*
 * Reads and writes APSRegulation as a JSON object whose "ext" key holds an APSRegulationExtension
 * and whose "customExtensions" key holds an optional string-keyed map. Parsing of "ext" goes to
 * the extension adapter from Moshi, so its rules on "us_privacy" apply inside it. Unknown keys are
 * skipped, and a repeated key keeps its last value. A bitmask records whether customExtensions was
 * seen, which decides between the plain constructor and a cached reflective one that fills in
 * defaults.
 */
package com.ixletor.vstb7.platform.model

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

class APSRegulationJsonAdapter(
  moshi: Moshi
) : JsonAdapter<APSRegulation>() {
  /**
   * selectName returns 0 or 1 by position in this list and -1 for any other key, which matches the
   * when branches below.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("ext", "customExtensions")

  private val extensionAdapter: JsonAdapter<APSRegulationExtension> =
      moshi.adapter(APSRegulationExtension::class.java, emptySet(),
      "extension")

  private val nullableMapOfStringAnyAdapter: JsonAdapter<Map<String, Any>?> =
      moshi.adapter(Types.newParameterizedType(Map::class.java, String::class.java, Any::class.java), emptySet(),
      "customExtensions")

  @Volatile
  private var constructorRef: Constructor<APSRegulation>? = null

  override fun toString(): String = buildString(35) {
      append("GeneratedJsonAdapter(").append("APSRegulation").append(')')
      }

  override fun fromJson(reader: JsonReader): APSRegulation {
    var extension: APSRegulationExtension? = null
    var customExtensions: Map<String, Any>? = null
    var mask0 = -1
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        0 -> {
          extension = extensionAdapter.fromJson(reader)
          // An explicit null for "ext" fails here at once with a JsonDataException; an absent key
          // is caught only after the object closes.
          if (extension == null) {
              throw Util.unexpectedNull("extension", "ext", reader)
          }
        }
        1 -> {
          customExtensions = nullableMapOfStringAnyAdapter.fromJson(reader)
          // customExtensions will be null from missing fields.
          mask0 = mask0 and 0x2.inv()
        }
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // For example, {"ext":{...},"customExtensions":{}} clears bit 0x2, giving -3 and the direct
    // call, while {"ext":{...}} leaves -1 and takes the reflective path.
    if (mask0 == -3) {
      return APSRegulation(
          extension = extension ?: throw Util.missingProperty("extension", "ext", reader),
          customExtensions = customExtensions
      )
    } else {
      @Suppress("UNCHECKED_CAST")
      val localConstructor: Constructor<APSRegulation> =
          this.constructorRef ?: APSRegulation::class.java.getDeclaredConstructor(APSRegulationExtension::class.java, Map::class.java, Int::class.javaPrimitiveType,
          Util.DEFAULT_CONSTRUCTOR_MARKER).also {
        this.constructorRef = it
      }

      return localConstructor.newInstance(
          extension ?: throw Util.missingProperty("extension", "ext", reader),
          customExtensions,
          mask0,
          null
      )
    }
  }

  override fun toJson(writer: JsonWriter, value_: APSRegulation?) {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }

    writer.beginObject()
    writer.name("ext")
    extensionAdapter.toJson(writer, value_.extension)

    writer.name("customExtensions")
    nullableMapOfStringAnyAdapter.toJson(writer, value_.customExtensions)

    writer.endObject()
  }
}
