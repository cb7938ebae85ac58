/*
 * Reads and writes CastManager.UserContext as a JSON object with three required fields: the
 * userAuthToken string and the two PlatformClientData values, in the style of the other generated
 * cast adapters.
 */
package com.ixletor.vstb7.cast

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

class CastManager_UserContextJsonAdapter(
    moshi: Moshi
) : JsonAdapter<CastManager.UserContext>() {
  /**
   * This order fixes the indices in fromJson: 0 is the token, 1 the client, 2 the proxy client;
   * unknown keys read as -1 and are skipped.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("userAuthToken", "platformClient",
      "platformProxyClient")

  private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(),
      "userAuthToken")

  /**
   * One adapter serves both platformClient and platformProxyClient, so both nested objects are
   * read and written by the same rules.
   */
  private val platformClientDataAdapter: JsonAdapter<CastManager.PlatformClientData> =
      moshi.adapter(CastManager.PlatformClientData::class.java, emptySet(), "platformClient")

  override fun toString(): String = "GeneratedJsonAdapter(CastManager.UserContext)"

  /**
   * Reads the keys in any order; a key given twice keeps its last value, and unknown keys are
   * skipped together with any nested value.
   */
  override fun fromJson(reader: JsonReader): CastManager.UserContext {
    reader.beginObject()
    var userAuthToken: String? = null
    var platformClient: CastManager.PlatformClientData? = null
    var platformProxyClient: CastManager.PlatformClientData? = null
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        0 -> userAuthToken = stringAdapter.fromJson(reader) ?:
            throw Util.unexpectedNull("userAuthToken", "userAuthToken", reader)
        1 -> platformClient = platformClientDataAdapter.fromJson(reader) ?:
            throw Util.unexpectedNull("platformClient", "platformClient", reader)
        // A null client fails here with the property named; an absent client fails below as a
        // missing property, and only once the whole object has been consumed.
        2 -> platformProxyClient = platformClientDataAdapter.fromJson(reader) ?:
            throw Util.unexpectedNull("platformProxyClient", "platformProxyClient", reader)
        -1 -> {
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // The required fields are checked in declaration order, so with both the token and a client
    // absent the error names userAuthToken.
    return CastManager.UserContext(
        userAuthToken = userAuthToken ?: throw Util.missingProperty("userAuthToken", "userAuthToken", reader),
        platformClient = platformClient ?: throw Util.missingProperty("platformClient", "platformClient", reader),
        platformProxyClient = platformProxyClient ?: throw Util.missingProperty("platformProxyClient",
            "platformProxyClient", reader)
    )
  }

  override fun toJson(writer: JsonWriter, value_: CastManager.UserContext?) {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    // Writes all three fields in a fixed order, nesting each client as its own object.
    writer.beginObject()
    writer.name("userAuthToken")
    stringAdapter.toJson(writer, value_.userAuthToken)
    writer.name("platformClient")
    platformClientDataAdapter.toJson(writer, value_.platformClient)
    writer.name("platformProxyClient")
    platformClientDataAdapter.toJson(writer, value_.platformProxyClient)
    writer.endObject()
  }
}
