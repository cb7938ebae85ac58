/*
 * Converts APSVideo objects to and from JSON objects whose keys are "w", "h", "ext" and
 * "customExtensions", passing each value to an adapter taken from the Moshi instance at
 * construction. fromJson reads keys in any order into nullable locals. It then builds the object
 * through the primary constructor, or, when "customExtensions" was absent, through Kotlin's
 * synthetic defaults constructor, which is looked up by reflection and cached. toJson writes all
 * four keys in a fixed order.
 */
package com.ixletor.vstb7.platform.model

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

class APSVideoJsonAdapter(
  moshi: Moshi,
) : JsonAdapter<APSVideo>() {
  /**
   * selectName returns an entry's position in this list, so the when branches in fromJson depend
   * on this exact order.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("w", "h", "ext",
      "customExtensions")

  private val intAdapter: JsonAdapter<Int> = moshi.adapter(Int::class.java, emptySet(), "width")

  private val aPSVideoExtensionAdapter: JsonAdapter<APSVideoExtension> =
      moshi.adapter(APSVideoExtension::class.java, emptySet(), "videoExtension")

  private val nullableMapOfStringAnyAdapter: JsonAdapter<Map<String, Any?>?> =
      moshi.adapter(Types.newParameterizedType(Map::class.java, String::class.java, Any::class.java),
      emptySet(), "customExtensions")

  /**
   * Volatile, so a constructor cached by one thread becomes visible to other threads that read the
   * field.
   */
  @Volatile
  private var constructorRef: Constructor<APSVideo>? = null

  /**
   * The capacity of 30 matches the built text exactly: 21 characters for "GeneratedJsonAdapter(",
   * 8 for "APSVideo" and 1 for ")".
   */
  override fun toString(): String = buildString(30) {
      append("GeneratedJsonAdapter(").append("APSVideo").append(')') }

  override fun fromJson(reader: JsonReader): APSVideo {
    var width: Int? = null
    var height: Int? = null
    var videoExtension: APSVideoExtension? = null
    var customExtensions: Map<String, Any?>? = null
    // Bit mask of parameters that should take their defaults; all bits start set, and only bit 3
    // (value 8, for customExtensions) is ever cleared here.
    var mask0 = -1
    reader.beginObject()
    // If a key repeats, the later value overwrites the earlier local, so the last occurrence wins.
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        0 -> {
          // Entry 'width' is an int so checkNotNull value is safe.
          width = intAdapter.fromJson(reader) ?: throw Util.unexpectedNull("width", "w",
              reader)
        }
        1 -> {
          // Entry 'height' is an int so checkNotNull value is safe.
          height = intAdapter.fromJson(reader) ?: throw Util.unexpectedNull("height", "h",
              reader)
        }
        2 -> {
          // Entry 'videoExtension' is a nested class so checkNotNull value is safe.
          videoExtension = aPSVideoExtensionAdapter.fromJson(reader) ?:
              throw Util.unexpectedNull("videoExtension", "ext", reader)
        }
        3 -> {
          // An explicit JSON null is stored as is; because the key was present, the bit is still
          // cleared and null is passed instead of the default.
          customExtensions = nullableMapOfStringAnyAdapter.fromJson(reader)
          // Entry 'customExtensions' is a collection so no null check should occur.
          mask0 = mask0 and -9
        }
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          // Both the unrecognized key and its whole value are consumed, so the loop stays aligned
          // on the next name.
          reader.skipValue()
        }
      }
    }
    // Required fields are checked only after the object closes: an absent key raises
    // missingProperty, while an explicit null was already rejected with unexpectedNull inside the
    // loop.
    reader.endObject()
    // Example: input with w, h, ext and "customExtensions": null gives -1 and -9 = -9, so the
    // primary constructor runs with null; without that key, mask0 stays -1 and the defaults branch
    // runs.
    return if (mask0 == -9) {
      APSVideo(
          width = width ?: throw Util.missingProperty("width", "w", reader),
          height = height ?: throw Util.missingProperty("height", "h", reader),
          videoExtension = videoExtension ?: throw Util.missingProperty("videoExtension", "ext",
              reader),
          customExtensions = customExtensions
      )
    } else {
      // Reflectively invoke the synthetic defaults constructor (cached)
      @Suppress("UNCHECKED_CAST", "RedundantCast")
      val localConstructor: Constructor<APSVideo> =
          this.constructorRef ?:
          (APSVideo::class.java.getDeclaredConstructor(kotlin.Int::class.javaPrimitiveType,
          kotlin.Int::class.javaPrimitiveType, APSVideoExtension::class.java, Map::class.java,
          kotlin.Int::class.javaPrimitiveType, Util.DEFAULT_CONSTRUCTOR_MARKER).also {
          this.constructorRef = it })
      // The synthetic constructor takes the four values, the mask and a null marker; for each
      // parameter whose bit is set and that declares a default, it uses that default instead of
      // the passed value.
      localConstructor.newInstance(
          width ?: throw Util.missingProperty("width", "w", reader),
          height ?: throw Util.missingProperty("height", "h", reader),
          videoExtension ?: throw Util.missingProperty("videoExtension", "ext", reader),
          customExtensions,
          mask0,
          /*DefaultConstructorMarker*/null
      )
    }
  }

  override fun toJson(writer: JsonWriter, value_: APSVideo?) {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    // The key order here is fixed and does not depend on the key order of any parsed input.
    writer.beginObject()
    writer.name("w")
    intAdapter.toJson(writer, value_.width)
    writer.name("h")
    intAdapter.toJson(writer, value_.height)
    writer.name("ext")
    aPSVideoExtensionAdapter.toJson(writer, value_.videoExtension)
    writer.name("customExtensions")
    nullableMapOfStringAnyAdapter.toJson(writer, value_.customExtensions)
    writer.endObject()
  }
}
