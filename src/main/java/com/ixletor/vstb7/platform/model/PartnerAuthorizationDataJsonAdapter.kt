/*
 * Converts PartnerAuthorizationData to and from JSON, mapping the Kotlin names contentID and
 * deeplinkURL to the keys contentId and deeplinkUrl. Those two keys are required, non-null
 * strings. deeplinkToken goes through a nullable adapter, so an absent key and an explicit null
 * both yield null. Writing always emits all three keys.
 */
package com.ixletor.vstb7.platform.model

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

public class PartnerAuthorizationDataJsonAdapter(
  moshi: Moshi,
) : JsonAdapter<PartnerAuthorizationData>() {
  private val options: JsonReader.Options = JsonReader.Options.of("contentId", "deeplinkUrl",
      "deeplinkToken")

  private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(),
      "contentID")

  /**
   * Same String type as stringAdapter but typed as nullable, so a JSON null passes through instead
   * of throwing.
   */
  private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java,
      emptySet(), "deeplinkToken")

  public override fun toString(): String = buildString(49) {
      append("GeneratedJsonAdapter(").append("PartnerAuthorizationData").append(')') }

  public override fun fromJson(reader: JsonReader): PartnerAuthorizationData {
    reader.beginObject()
    var contentID: String? = null
    var deeplinkURL: String? = null
    var deeplinkToken: String? = null
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        0 -> contentID = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("contentID",
            "contentId", reader)
        1 -> deeplinkURL = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("deeplinkURL",
            "deeplinkUrl", reader)
        // No null check here: a JSON null is stored as is, and a missing key leaves the variable
        // at its starting null.
        2 -> deeplinkToken = nullableStringAdapter.fromJson(reader)
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    return PartnerAuthorizationData(
        contentID = contentID ?: throw Util.missingProperty("contentID", "contentId", reader),
        deeplinkURL = deeplinkURL ?: throw Util.missingProperty("deeplinkURL", "deeplinkUrl",
            reader),
        deeplinkToken = deeplinkToken
    )
  }

  public override fun toJson(writer: JsonWriter, `value_`: PartnerAuthorizationData?) {
    if (`value_` == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("contentId")
    stringAdapter.toJson(writer, `value_`.contentID)
    writer.name("deeplinkUrl")
    stringAdapter.toJson(writer, `value_`.deeplinkURL)
    // The deeplinkToken name is written even when the value is null; whether it appears as an
    // explicit null depends on the writer's serializeNulls setting.
    writer.name("deeplinkToken")
    nullableStringAdapter.toJson(writer, `value_`.deeplinkToken)
    writer.endObject()
  }
}
