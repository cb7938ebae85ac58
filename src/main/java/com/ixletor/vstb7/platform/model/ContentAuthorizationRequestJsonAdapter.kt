/*
 * Writes a ContentAuthorizationRequest as one JSON object, with each property under its wire name
 * in a fixed order. Enum, resolution and map values go to adapters that are looked up from Moshi
 * once, at construction. Plain values go through JsonWriter.value, so a null one is left out
 * unless the writer serializes nulls. Reading is not supported.
 */
package com.ixletor.vstb7.platform.model

import com.ixletor.vstb7.platform.DisplayResolution
import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types

/**
 * Adapter of [ContentAuthorizationRequest], which is only ever sent: it writes every field under its
 * wire name and leaves null ones out (Moshi's default); reading one is refused.
 */
public class ContentAuthorizationRequestJsonAdapter(
  moshi: Moshi
) : JsonAdapter<ContentAuthorizationRequest>() {
  private val mediaTypeAdapter: JsonAdapter<MediaType> = moshi.adapter(MediaType::class.java)
  private val consumptionTypeAdapter: JsonAdapter<ConsumptionType> =
      moshi.adapter(ConsumptionType::class.java)
  private val drmTypeAdapter: JsonAdapter<DrmType> = moshi.adapter(DrmType::class.java)
  private val deliveryAdapter: JsonAdapter<Delivery> = moshi.adapter(Delivery::class.java)
  private val qualityAdapter: JsonAdapter<Quality> = moshi.adapter(Quality::class.java)
  private val playbackModeAdapter: JsonAdapter<PlaybackMode> = moshi.adapter(PlaybackMode::class.java)
  private val displayResolutionAdapter: JsonAdapter<DisplayResolution> =
      moshi.adapter(DisplayResolution::class.java)
  /**
   * One Map<String, Any> adapter serves both urlParameters and custom.
   */
  private val mapAdapter: JsonAdapter<Map<String, Any>> = moshi.adapter(
      Types.newParameterizedType(Map::class.java, String::class.java, Any::class.java))

  public override fun toString(): String = "GeneratedJsonAdapter(ContentAuthorizationRequest)"

  /**
   * Any attempt to parse this type throws, whatever the input.
   */
  public override fun fromJson(reader: com.squareup.moshi.JsonReader): ContentAuthorizationRequest =
      throw UnsupportedOperationException("ContentAuthorizationRequest is only written")

  public override fun toJson(writer: JsonWriter, `value_`: ContentAuthorizationRequest?) {
    // A null request is refused here; wrap this adapter with nullSafe() to write one.
    if (`value_` == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    with(`value_`) {
      writer.beginObject()
      // Several wire names differ from property names: deviceType goes out as deviceName,
      // mediaType as mediaFormat, consumptionType as contentTypeId, primaryContentId as prid and
      // disableSSAI as disableSsai.
      writer.name("deviceName").value(deviceType)
      writer.name("deviceId").value(deviceID)
      writer.name("deviceManufacturer").value(deviceManufacturer)
      writer.name("deviceModelName").value(deviceModelName)
      writer.name("deviceModelNumber").value(deviceModelNumber)
      writer.name("deviceYear").value(deviceYear)
      writer.name("deviceOs").value(deviceOs)
      writer.name("deviceOsVersion").value(deviceOsVersion)
      writer.name("proxyDeviceId").value(proxyDeviceID)
      writer.name("contentId").value(contentID)
      // The name is written first and the delegated adapter then writes the value for that pending
      // name.
      writer.name("mediaFormat"); mediaTypeAdapter.toJson(writer, mediaType)
      writer.name("contentTypeId"); consumptionTypeAdapter.toJson(writer, consumptionType)
      writer.name("catalogType").value(catalogType)
      writer.name("drm"); drmTypeAdapter.toJson(writer, drmType)
      writer.name("delivery"); deliveryAdapter.toJson(writer, delivery)
      // quality and playbackMode are optional, so their adapters are wrapped in nullSafe and write
      // null for a missing value.
      writer.name("quality"); qualityAdapter.nullSafe().toJson(writer, quality)
      writer.name("playbackMode"); playbackModeAdapter.nullSafe().toJson(writer, playbackMode)
      writer.name("prid").value(primaryContentId)
      writer.name("eventId").value(eventId)
      writer.name("startTime").value(startTime)
      writer.name("endTime").value(endTime)
      writer.name("disableSsai").value(disableSSAI)
      writer.name("supportedResolution"); displayResolutionAdapter.toJson(writer, supportedResolution)
      writer.name("supportedAudio").value(supportedAudio)
      writer.name("supportedAudioCodecs").value(supportedAudioCodecs)
      writer.name("supportedVideoCodecs").value(supportedVideoCodecs)
      // nullSafe lets urlParameters and custom each be absent.
      writer.name("urlParameters"); mapAdapter.nullSafe().toJson(writer, urlParameters)
      writer.name("supportedMaxWVSecurityLevel").value(supportedMaxWVSecurityLevel)
      writer.name("custom"); mapAdapter.nullSafe().toJson(writer, custom)
      writer.endObject()
    }
  }
}
