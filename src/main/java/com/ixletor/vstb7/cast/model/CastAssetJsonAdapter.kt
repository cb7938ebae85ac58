/*
 * Reads and writes CastAsset as a JSON object under its property names. userAuthToken and
 * platformAsset are required; the maps may be absent or null.
 */
package com.ixletor.vstb7.cast.model

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util

class CastAssetJsonAdapter(moshi: Moshi) : JsonAdapter<CastAsset>() {

  /**
   * Indices 3 to 7 must stay in the order flAnalyticsData, videoAnalyticsData, custom, metadata,
   * bookmarkData, matching the data slots read back in the constructor call.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("userAuthToken", "platformAsset",
      "headers", "flAnalyticsData", "videoAnalyticsData", "custom", "metadata", "bookmarkData")

  private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java)
  private val platformAssetAdapter: JsonAdapter<CastPlatformAsset> = moshi.adapter(CastPlatformAsset::class.java)
  private val headersAdapter: JsonAdapter<Map<String, String>?> =
      moshi.adapter(Types.newParameterizedType(Map::class.java, String::class.java, String::class.java))
  /**
   * Shared by all five optional maps; values typed Any come back as Moshi's generic types, such as
   * maps, lists and Double for numbers.
   */
  private val dataAdapter: JsonAdapter<Map<String, Any>?> =
      moshi.adapter(Types.newParameterizedType(Map::class.java, String::class.java, Any::class.java))

  override fun toString(): String = "GeneratedJsonAdapter(CastAsset)"

  override fun fromJson(reader: JsonReader): CastAsset {
    var userAuthToken: String? = null
    var platformAsset: CastPlatformAsset? = null
    var headers: Map<String, String>? = null
    // Five slots for the five Any-valued maps, filled at selectName index minus 3 and left null
    // when a key is absent.
    val data = arrayOfNulls<Map<String, Any>?>(5)
    reader.beginObject()
    while (reader.hasNext()) {
      when (val index = reader.selectName(options)) {
        0 -> userAuthToken = stringAdapter.fromJson(reader)
            ?: throw Util.unexpectedNull("userAuthToken", "userAuthToken", reader)
        1 -> platformAsset = platformAssetAdapter.fromJson(reader)
            ?: throw Util.unexpectedNull("platformAsset", "platformAsset", reader)
        2 -> headers = headersAdapter.fromJson(reader)
        // For example videoAnalyticsData has index 4 and lands in data[1]; bookmarkData, index 7,
        // lands in data[4]. These fields are optional, so no null check follows.
        3, 4, 5, 6, 7 -> data[index - 3] = dataAdapter.fromJson(reader)
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // Only userAuthToken and platformAsset can fail here; headers and the maps pass through as
    // read, null when absent.
    return CastAsset(
        userAuthToken = userAuthToken ?: throw Util.missingProperty("userAuthToken", "userAuthToken", reader),
        platformAsset = platformAsset ?: throw Util.missingProperty("platformAsset", "platformAsset", reader),
        headers = headers,
        flAnalyticsData = data[0],
        videoAnalyticsData = data[1],
        custom = data[2],
        metadata = data[3],
        bookmarkData = data[4]
    )
  }

  /**
   * Fails on a null CastAsset instead of writing JSON null.
   */
  override fun toJson(writer: JsonWriter, value_: CastAsset?) {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("userAuthToken")
    stringAdapter.toJson(writer, value_.userAuthToken)
    writer.name("platformAsset")
    platformAssetAdapter.toJson(writer, value_.platformAsset)
    writer.name("headers")
    headersAdapter.toJson(writer, value_.headers)
    // Pairs each optional map with its key so one loop writes them in the same order as the
    // options list.
    listOf("flAnalyticsData" to value_.flAnalyticsData, "videoAnalyticsData" to value_.videoAnalyticsData,
        "custom" to value_.custom, "metadata" to value_.metadata, "bookmarkData" to value_.bookmarkData)
        .forEach { (name, value) ->
          writer.name(name)
          dataAdapter.toJson(writer, value)
        }
    writer.endObject()
  }
}
