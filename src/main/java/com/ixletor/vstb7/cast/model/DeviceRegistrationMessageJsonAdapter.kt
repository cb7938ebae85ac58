/*
 * Reads and writes DeviceRegistrationMessage as a JSON object with three required fields: the
 * userAuthToken string and two PlatformClient values. fromJson looks each name up in options,
 * decodes the value through the matching delegate adapter and throws at once on an explicit null.
 * After the loop it throws for any field that never appeared. toJson writes the same three names
 * in a fixed order and hands each value to its delegate.
 */
package com.ixletor.vstb7.cast.model

import com.ixletor.vstb7.platform.PlatformClient
import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

class DeviceRegistrationMessageJsonAdapter(
    moshi: Moshi
) : JsonAdapter<DeviceRegistrationMessage>() {
  
  /**
   * The position of each name sets the index that the when branches in fromJson match on (0, 1,
   * 2), so any reordering here must be mirrored there.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("userAuthToken",
      "platformClient", "proxyPlatformClient")
  
  private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(),
      "userAuthToken")
  
  private val platformClientAdapter: JsonAdapter<PlatformClient> =
      moshi.adapter(PlatformClient::class.java, emptySet(), "platformClient")
  
  override fun toString(): String = buildString(47) {
      append("GeneratedJsonAdapter(").append("DeviceRegistrationMessage").append(')')
  }
  
  override fun fromJson(reader: JsonReader): DeviceRegistrationMessage {
    reader.beginObject()
    // These stay null until their name is read; if a name appears twice, the later value
    // overwrites the earlier one.
    var userAuthToken: String? = null
    var platformClient: PlatformClient? = null
    var proxyPlatformClient: PlatformClient? = null
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        0 -> userAuthToken = stringAdapter.fromJson(reader) ?:
            throw Util.unexpectedNull("userAuthToken",
            "userAuthToken", reader)
        1 -> platformClient = platformClientAdapter.fromJson(reader) ?:
            throw Util.unexpectedNull("platformClient",
            "platformClient", reader)
        2 -> proxyPlatformClient = platformClientAdapter.fromJson(reader) ?:
            throw Util.unexpectedNull("proxyPlatformClient", "proxyPlatformClient", reader)
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // A field never seen is reported through Util.missingProperty, separate from the Util.unexpectedNull used for a null value;
    // for example, an object holding only userAuthToken and platformClient fails here on
    // proxyPlatformClient.
    return DeviceRegistrationMessage(
        userAuthToken = userAuthToken ?: throw Util.missingProperty("userAuthToken", "userAuthToken", reader),
        platformClient = platformClient ?: throw Util.missingProperty("platformClient", "platformClient",
        reader),
        proxyPlatformClient = proxyPlatformClient ?: throw Util.missingProperty("proxyPlatformClient",
        "proxyPlatformClient", reader)
    )
  }
  
  override fun toJson(writer: JsonWriter, value_: DeviceRegistrationMessage?) {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("userAuthToken")
    stringAdapter.toJson(writer, value_.userAuthToken)
    writer.name("platformClient")
    platformClientAdapter.toJson(writer, value_.platformClient)
    writer.name("proxyPlatformClient")
    platformClientAdapter.toJson(writer, value_.proxyPlatformClient)
    writer.endObject()
  }
}
