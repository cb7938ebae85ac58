/*
 * Reads and writes CastPlatformAsset as a JSON object under its property names. mediaID,
 * consumptionType, catalogType, mediaType and drmType are required; the rest may be absent or null,
 * and an absent initialPlaybackPositionMs reads as -1.
 */
package com.ixletor.vstb7.cast.model

import com.ixletor.vstb7.platform.model.ConsumptionType
import com.ixletor.vstb7.platform.model.DrmType
import com.ixletor.vstb7.platform.model.MediaType
import com.ixletor.vstb7.platform.model.PlaybackMode
import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util

class CastPlatformAssetJsonAdapter(moshi: Moshi) : JsonAdapter<CastPlatformAsset>() {

  /**
   * Indices 0 to 10 follow this order and drive the when branches in fromJson; reordering the
   * names means renumbering the branches.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("mediaID", "consumptionType",
      "catalogType", "mediaType", "drmType", "playbackMode", "eventId", "startTime", "endTime",
      "initialPlaybackPositionMs", "urlParameters")

  private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java)
  private val consumptionTypeAdapter: JsonAdapter<ConsumptionType> = moshi.adapter(ConsumptionType::class.java)
  private val mediaTypeAdapter: JsonAdapter<MediaType> = moshi.adapter(MediaType::class.java)
  private val drmTypeAdapter: JsonAdapter<DrmType> = moshi.adapter(DrmType::class.java)
  /**
   * Declared nullable, and its result is stored without a null check, so playbackMode may come
   * back null.
   */
  private val playbackModeAdapter: JsonAdapter<PlaybackMode?> = moshi.adapter(PlaybackMode::class.java)
  /**
   * Same Moshi lookup as stringAdapter; only the declared type differs, which is why the optional
   * strings skip the null check that mediaID and catalogType get.
   */
  private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java)
  /**
   * Long::class.java is the primitive long type here, used for initialPlaybackPositionMs.
   */
  private val longAdapter: JsonAdapter<Long> = moshi.adapter(Long::class.java)
  private val mapAdapter: JsonAdapter<Map<String, String>?> =
      moshi.adapter(Types.newParameterizedType(Map::class.java, String::class.java, String::class.java))

  override fun toString(): String = "GeneratedJsonAdapter(CastPlatformAsset)"

  override fun fromJson(reader: JsonReader): CastPlatformAsset {
    var mediaID: String? = null
    var consumptionType: ConsumptionType? = null
    var catalogType: String? = null
    var mediaType: MediaType? = null
    var drmType: DrmType? = null
    var playbackMode: PlaybackMode? = null
    var eventId: String? = null
    var startTime: String? = null
    var endTime: String? = null
    // Starts at -1, the model's default, so an object without initialPlaybackPositionMs still
    // produces -1 rather than 0.
    var initialPlaybackPositionMs = -1L
    var urlParameters: Map<String, String>? = null
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        // Required fields: a JSON null fails here with an unexpected-null error naming the field,
        // while an absent one fails after the loop as a missing property.
        0 -> mediaID = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("mediaID", "mediaID", reader)
        1 -> consumptionType = consumptionTypeAdapter.fromJson(reader)
            ?: throw Util.unexpectedNull("consumptionType", "consumptionType", reader)
        2 -> catalogType = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("catalogType", "catalogType", reader)
        3 -> mediaType = mediaTypeAdapter.fromJson(reader) ?: throw Util.unexpectedNull("mediaType", "mediaType", reader)
        4 -> drmType = drmTypeAdapter.fromJson(reader) ?: throw Util.unexpectedNull("drmType", "drmType", reader)
        5 -> playbackMode = playbackModeAdapter.fromJson(reader)
        // Optional strings: null and absent both end as null, so the result cannot tell them
        // apart.
        6 -> eventId = nullableStringAdapter.fromJson(reader)
        7 -> startTime = nullableStringAdapter.fromJson(reader)
        8 -> endTime = nullableStringAdapter.fromJson(reader)
        // Present but null is an error even though the field has a default; only an absent key
        // falls back to -1.
        9 -> initialPlaybackPositionMs = longAdapter.fromJson(reader)
            ?: throw Util.unexpectedNull("initialPlaybackPositionMs", "initialPlaybackPositionMs", reader)
        // urlParameters is read as a string-to-string map and, like the other optional fields, has
        // no null check.
        10 -> urlParameters = mapAdapter.fromJson(reader)
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          // skipName is needed because selectName leaves an unknown name unread; skipValue then
          // drops its value, nested or not.
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // The required checks run in declaration order, so the first absent one among mediaID,
    // consumptionType, catalogType, mediaType and drmType is the one reported.
    return CastPlatformAsset(
        mediaID = mediaID ?: throw Util.missingProperty("mediaID", "mediaID", reader),
        consumptionType = consumptionType ?: throw Util.missingProperty("consumptionType", "consumptionType", reader),
        catalogType = catalogType ?: throw Util.missingProperty("catalogType", "catalogType", reader),
        mediaType = mediaType ?: throw Util.missingProperty("mediaType", "mediaType", reader),
        drmType = drmType ?: throw Util.missingProperty("drmType", "drmType", reader),
        playbackMode = playbackMode,
        eventId = eventId,
        startTime = startTime,
        endTime = endTime,
        initialPlaybackPositionMs = initialPlaybackPositionMs,
        urlParameters = urlParameters
    )
  }

  /**
   * Writes all eleven keys in a fixed order, optional ones included; a null value goes to its
   * adapter as it is, and -1 is written as a plain number so it reads back unchanged.
   */
  override fun toJson(writer: JsonWriter, value_: CastPlatformAsset?) {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("mediaID")
    stringAdapter.toJson(writer, value_.mediaID)
    writer.name("consumptionType")
    consumptionTypeAdapter.toJson(writer, value_.consumptionType)
    writer.name("catalogType")
    stringAdapter.toJson(writer, value_.catalogType)
    writer.name("mediaType")
    mediaTypeAdapter.toJson(writer, value_.mediaType)
    writer.name("drmType")
    drmTypeAdapter.toJson(writer, value_.drmType)
    writer.name("playbackMode")
    playbackModeAdapter.toJson(writer, value_.playbackMode)
    writer.name("eventId")
    nullableStringAdapter.toJson(writer, value_.eventId)
    writer.name("startTime")
    nullableStringAdapter.toJson(writer, value_.startTime)
    writer.name("endTime")
    nullableStringAdapter.toJson(writer, value_.endTime)
    writer.name("initialPlaybackPositionMs")
    longAdapter.toJson(writer, value_.initialPlaybackPositionMs)
    writer.name("urlParameters")
    mapAdapter.toJson(writer, value_.urlParameters)
    writer.endObject()
  }
}
