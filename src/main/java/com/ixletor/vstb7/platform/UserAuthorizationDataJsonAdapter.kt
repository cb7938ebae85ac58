/*
 * Reads and writes UserAuthorizationData as a JSON object with one string field, accessToken,
 * using Moshi's streaming reader and writer.
 */
package com.ixletor.vstb7.platform

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.internal.Util

/**
 * ```
 * class UserAuthorizationData(val accessToken: String)
 * ```
 */
public class UserAuthorizationDataJsonAdapter(
  moshi: com.squareup.moshi.Moshi
) : JsonAdapter<UserAuthorizationData>() {
  /**
   * For each name, selectName returns 0 for accessToken and -1 for any other name.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("accessToken")

  private val stringAdapter: JsonAdapter<String> = moshi.adapter<String>(String::class.java,
      emptySet(), "accessToken")

  public override fun toString(): String = buildString(43) {
      append("GeneratedJsonAdapter(").append("UserAuthorizationData").append(')') }

  public override fun fromJson(reader: JsonReader): UserAuthorizationData {
    var accessToken0: String? = null
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        // An explicit JSON null for accessToken throws at once rather than counting as absent.
        0 -> accessToken0 = stringAdapter.fromJson(reader) ?: throw
            Util.unexpectedNull("accessToken", "accessToken", reader)
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // If accessToken was never read, the missing-property error is thrown here, after endObject; a
    // repeated key keeps its last value.
    return UserAuthorizationData(
        accessToken = accessToken0 ?: throw Util.missingProperty("accessToken", "accessToken",
        reader)
    )
  }

  public override fun toJson(writer: JsonWriter, value_: UserAuthorizationData?) {
    // Null values are rejected; wrapping the adapter with nullSafe() lets them be written.
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("accessToken")
    stringAdapter.toJson(writer, value_.accessToken)
    writer.endObject()
  }
}
