/*
 * Converts APSRegulationExtension to and from a JSON object with the keys "us_privacy" and
 * "customExtensions". The string and the map are handed to adapters taken from the Moshi instance
 * at construction. fromJson reads the keys in any order, skips unknown ones, and records in a
 * bitmask whether customExtensions appeared. If it appeared, the plain constructor is called; if
 * not, a constructor that fills in defaults is found by reflection once and cached. toJson writes
 * both names in a fixed order.
 */
package com.ixletor.vstb7.platform.model

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

class APSRegulationExtensionJsonAdapter(
    moshi: Moshi
) : JsonAdapter<APSRegulationExtension>() {
  private val options: JsonReader.Options = JsonReader.Options.of("us_privacy", "customExtensions")

  private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(),
      "privacyToken")

  private val nullableMapOfStringAnyAdapter: JsonAdapter<Map<String, Any>?> =
      moshi.adapter(Types.newParameterizedType(Map::class.java, String::class.java, Any::class.java), emptySet(),
      "customExtensions")

  @Volatile
  private var constructorRef: Constructor<APSRegulationExtension>? = null

  /**
   * Capacity 44 is the exact length of the label: 21 for the prefix, 22 for the class name and 1
   * for the closing parenthesis.
   */
  override fun toString(): String = buildString(44) {
      append("GeneratedJsonAdapter(").append("APSRegulationExtension").append(')')
      }

  override fun fromJson(reader: JsonReader): APSRegulationExtension {
    var privacyToken: String? = null
    var customExtensions: Map<String, Any>? = null
    // With all bits set, every defaulted parameter counts as missing; bit 0x2 stands for
    // customExtensions.
    var mask0 = -1
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        0 -> {
          privacyToken = stringAdapter.fromJson(reader)
          if (privacyToken == null) {
              throw Util.unexpectedNull("privacyToken", "us_privacy", reader)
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
    // -3 is -1 with bit 0x2 cleared, so customExtensions was present, even as an explicit null,
    // and the primary constructor is enough.
    if (mask0 == -3) {
      return APSRegulationExtension(
          privacyToken = privacyToken ?: throw Util.missingProperty("privacyToken", "us_privacy",
          reader),
          customExtensions = customExtensions
      )
    } else {
      // A missing key leaves mask0 at -1; Kotlin's default-filling constructor takes that mask
      // plus a marker slot, passed as null below, and gives customExtensions its declared default
      // of null.
      @Suppress("UNCHECKED_CAST")
      val localConstructor: Constructor<APSRegulationExtension> =
          this.constructorRef ?:
          APSRegulationExtension::class.java.getDeclaredConstructor(String::class.java, Map::class.java,
          Int::class.javaPrimitiveType, Util.DEFAULT_CONSTRUCTOR_MARKER).also {
        this.constructorRef = it
      }

      return localConstructor.newInstance(
          privacyToken ?: throw Util.missingProperty("privacyToken", "us_privacy", reader),
          customExtensions,
          mask0,
          null
      )
    }
  }

  override fun toJson(writer: JsonWriter, value_: APSRegulationExtension?) {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }

    writer.beginObject()
    writer.name("us_privacy")
    stringAdapter.toJson(writer, value_.privacyToken)

    writer.name("customExtensions")
    nullableMapOfStringAnyAdapter.toJson(writer, value_.customExtensions)

    writer.endObject()
  }
}
