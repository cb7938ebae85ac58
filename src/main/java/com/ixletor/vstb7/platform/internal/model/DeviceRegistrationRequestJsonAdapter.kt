/*
 * Converts DeviceRegistrationRequest to and from a JSON object whose keys are UniqueId and
 * castDeviceId. fromJson walks the object once, matching each key by its index in options, and
 * builds the request only after endObject. toJson writes both keys in a fixed order, and unknown
 * keys are ignored when reading.
 */
package com.ixletor.vstb7.platform.internal.model

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

public class DeviceRegistrationRequestJsonAdapter(
  moshi: Moshi,
) : JsonAdapter<DeviceRegistrationRequest>() {
  /**
   * Index 0 maps to deviceID and index 1 to proxyDeviceID, and selectName returns -1 for any other
   * key.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("UniqueId", "castDeviceId")

  private val stringAdapter: JsonAdapter<String> = moshi.adapter(
    String::class.java, emptySet(), "deviceID")

  private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter(
    String::class.java, emptySet(), "proxyDeviceID")

  public override fun toString(): String = buildString(47) {
      append("GeneratedJsonAdapter(").append("DeviceRegistrationRequest").append(')') }

  public override fun fromJson(reader: JsonReader): DeviceRegistrationRequest {
    var deviceID: String? = null
    var proxyDeviceID: String? = null
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        0 -> {
          deviceID = stringAdapter.fromJson(reader)
          // An explicit JSON null for UniqueId fails here, while an absent UniqueId key fails only
          // after the loop.
          if (deviceID == null) {
            throw Util.unexpectedNull("deviceID", "UniqueId", reader)
          }
        }
        1 -> {
          proxyDeviceID = nullableStringAdapter.fromJson(reader)
        }
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // A missing UniqueId throws, while castDeviceId may be absent or null and then stays null.
    return DeviceRegistrationRequest(
        deviceID = deviceID ?: throw Util.missingProperty("deviceID", "UniqueId", reader),
        proxyDeviceID = proxyDeviceID
    )
  }

  public override fun toJson(writer: JsonWriter, `value_`: DeviceRegistrationRequest?) {
    // Only a nullSafe() wrapper lets a null value through; when this adapter is called directly,
    // null is rejected.
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }

    writer.beginObject()
    writer.name("UniqueId")
    stringAdapter.toJson(writer, value_.deviceID)
    writer.name("castDeviceId")
    nullableStringAdapter.toJson(writer, value_.proxyDeviceID)
    writer.endObject()
  }
}
