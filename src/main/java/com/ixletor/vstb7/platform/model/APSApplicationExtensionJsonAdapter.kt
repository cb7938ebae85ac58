/*
 * Converts APSApplicationExtension to and from JSON with the keys inventorypartnerdomain and
 * customExtensions, ignoring unknown keys when reading. fromJson tracks in mask0 whether
 * customExtensions appeared. If it did, the primary constructor is called directly. Otherwise a
 * synthetic constructor taking a default marker is found by reflection, so that the Kotlin default
 * of customExtensions applies. That constructor is looked up once and cached in constructorRef.
 */
package com.ixletor.vstb7.platform.model

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

@OptIn(ExperimentalStdlibApi::class)
public class APSApplicationExtensionJsonAdapter(
  moshi: Moshi,
) : JsonAdapter<APSApplicationExtension>() {
  private val options: JsonReader.Options = JsonReader.Options.of("inventorypartnerdomain",
      "customExtensions")

  private val stringAdapter: JsonAdapter<String> = moshi.adapter(
    String::class.java, emptySet(), "inventoryPartnerDomain")

  private val nullableMapOfStringAnyAdapter: JsonAdapter<Map<String, Any>?> =
      moshi.adapter(Types.newParameterizedType(Map::class.java, String::class.java, Any::class.java),
      emptySet(), "customExtensions")

  public override fun toString(): String = buildString(45) {
      append("GeneratedJsonAdapter(").append("APSApplicationExtension").append(')') }

  public override fun fromJson(reader: JsonReader): APSApplicationExtension {
    var inventoryPartnerDomain: String? = null
    var customExtensions: Map<String, Any>? = null
    // All bits start set, and bit 1 stands for customExtensions; it stays set while that key is
    // unseen, marking the parameter for its default.
    var mask0 = -1
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        0 -> {
          inventoryPartnerDomain = stringAdapter.fromJson(reader)
          if (inventoryPartnerDomain == null) {
            throw Util.unexpectedNull("inventoryPartnerDomain", "inventorypartnerdomain", reader)
          }
        }
        1 -> {
          customExtensions = nullableMapOfStringAnyAdapter.fromJson(reader)
          // Clears bit 1 even when the value read is null, because an explicit null still counts
          // as supplied.
          mask0 = mask0 and 0xfffffffd.toInt()
        }
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // Clearing bit 1 turns -1 into 0xfffffffd, meaning every defaulted parameter was given, so the
    // normal constructor suffices.
    return if (mask0 == 0xfffffffd.toInt()) {
      APSApplicationExtension(
          inventoryPartnerDomain = inventoryPartnerDomain ?:
              throw Util.missingProperty("inventoryPartnerDomain", "inventorypartnerdomain", reader),
          customExtensions = customExtensions
      )
    } else {
      // The synthetic constructor takes the arguments, the mask and a trailing marker. A racing
      // thread may also look it up, which only repeats the lookup.
      @Suppress("UNCHECKED_CAST")
      val localConstructor = this.constructorRef ?:
          APSApplicationExtension::class.java.getDeclaredConstructor(String::class.java, Map::class.java, Int::class.javaPrimitiveType, Util.DEFAULT_CONSTRUCTOR_MARKER).also {
          this.constructorRef = it }
      localConstructor.newInstance(
          inventoryPartnerDomain ?:
              throw Util.missingProperty("inventoryPartnerDomain", "inventorypartnerdomain", reader),
          customExtensions,
          mask0,
          null
      )
    }
  }

  public override fun toJson(writer: JsonWriter, `value_`: APSApplicationExtension?) {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }

    writer.beginObject()
    writer.name("inventorypartnerdomain")
    stringAdapter.toJson(writer, value_.inventoryPartnerDomain)
    writer.name("customExtensions")
    nullableMapOfStringAnyAdapter.toJson(writer, value_.customExtensions)
    writer.endObject()
  }

  /**
   * Volatile, so a constructor cached by one thread is visible to other threads.
   */
  @Volatile
  private var constructorRef: Constructor<APSApplicationExtension>? = null
}
