/*
 * Converts BookmarksPutRecord to and from JSON. fromJson accepts keys in any order, skips unknown
 * ones and records in a bit mask which defaulted properties appeared. It then uses the primary
 * constructor when all of them did, or the reflective defaults constructor otherwise. toJson
 * writes all five keys in a fixed order.
 */
package com.ixletor.vstb7.bookmarks.internal.model

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

internal class BookmarksPutRecordJsonAdapter(
  moshi: Moshi,
) : JsonAdapter<BookmarksPutRecord>() {
  /**
   * selectName returns positions in this list, which match the 0 to 4 branches in fromJson.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("itemId", "offset", "seasonId",
      "episodeId", "mode")

  private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(),
      "contentId")

  private val longAdapter: JsonAdapter<Long> = moshi.adapter(Long::class.javaPrimitiveType,
      emptySet(), "offset")

  /**
   * Shared by seasonId, episodeId and mode.
   */
  private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java,
      emptySet(), "seasonId")

  /**
   * Cached after the first reflective lookup; volatile so other threads see it.
   */
  @Volatile
  private var constructorRef: Constructor<BookmarksPutRecord>? = null

  override fun toString(): String = buildString(40) {
      append("GeneratedJsonAdapter(").append("BookmarksPutRecord").append(')')
      }

  override fun fromJson(reader: JsonReader): BookmarksPutRecord {
    var contentId: String? = null
    // Placeholder only: if offset is absent its mask bit stays set and the constructor uses -1.
    var offset: Long? = 0L
    var seasonId: String? = null
    var episodeId: String? = null
    var mode: String? = null
    // Bit n stands for constructor parameter n; a set bit asks for that parameter's default.
    var mask0 = -1
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        0 -> {
          // contentId
          contentId = stringAdapter.fromJson(reader)
          if (contentId == null) {
            // Rejects an explicit null; a missing itemId fails after the loop instead.
            throw Util.unexpectedNull("contentId", "itemId", reader)
          }
        }
        1 -> {
          // offset
          offset = longAdapter.fromJson(reader)
          if (offset == null) {
            throw Util.unexpectedNull("offset", "offset", reader)
          }
          mask0 = mask0 and 0xfffffffd.toInt()
        }
        2 -> {
          // seasonId
          seasonId = nullableStringAdapter.fromJson(reader)
          // Cleared even for a JSON null, so an explicit null is kept.
          mask0 = mask0 and 0xfffffffb.toInt()
        }
        3 -> {
          // episodeId
          episodeId = nullableStringAdapter.fromJson(reader)
          mask0 = mask0 and 0xfffffff7.toInt()
        }
        4 -> {
          // mode
          mode = nullableStringAdapter.fromJson(reader)
          mask0 = mask0 and 0xffffffef.toInt()
        }
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // 0xffffffe1 is -1 with bits 1 to 4 cleared, so all four defaulted properties appeared. Bit 0
    // stays set because contentId has no default.
    if (mask0 == 0xffffffe1.toInt()) {
      // All parameters with defaults are set, invoke the constructor directly
      return BookmarksPutRecord(
          contentId = contentId ?: throw Util.missingProperty("contentId", "itemId", reader),
          offset = offset!!,
          seasonId = seasonId,
          episodeId = episodeId,
          mode = mode
      )
    }
    // Reflectively invoke the synthetic defaults constructor
    val localConstructor = this.constructorRef ?:
        BookmarksPutRecord::class.java.getDeclaredConstructor(String::class.java, Long::class.javaPrimitiveType,
        String::class.java, String::class.java, String::class.java, Int::class.javaPrimitiveType,
        Util.DEFAULT_CONSTRUCTOR_MARKER).also { this.constructorRef = it }
    // Example: input with only itemId and offset leaves mask 0xfffffffd, so seasonId, episodeId
    // and mode get defaults; the final null fills the marker parameter.
    val instance = localConstructor.newInstance(
        contentId ?: throw Util.missingProperty("contentId", "itemId", reader),
        offset,
        seasonId,
        episodeId,
        mode,
        mask0,
        null
    )
    return instance
  }

  /**
   * Nulls are passed to the writer, whose serializeNulls setting decides whether they appear.
   */
  override fun toJson(writer: JsonWriter, value_: BookmarksPutRecord?) {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("itemId")
    stringAdapter.toJson(writer, value_.contentId)
    writer.name("offset")
    longAdapter.toJson(writer, value_.offset)
    writer.name("seasonId")
    nullableStringAdapter.toJson(writer, value_.seasonId)
    writer.name("episodeId")
    nullableStringAdapter.toJson(writer, value_.episodeId)
    writer.name("mode")
    nullableStringAdapter.toJson(writer, value_.mode)
    writer.endObject()
  }
}
