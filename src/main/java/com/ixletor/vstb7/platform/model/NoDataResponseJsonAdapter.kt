/*
 * Converts NoDataResponse, which carries only a response header, to and from a JSON object.
 * Reading ignores every key except header and hands that value to the header adapter obtained from
 * Moshi. It throws if header is absent or null, and a repeated header key keeps the last value.
 * Writing emits the object with just the header key.
 */
package com.ixletor.vstb7.platform.model

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

public class NoDataResponseJsonAdapter(
  moshi: Moshi,
) : JsonAdapter<NoDataResponse>() {
  private val options: JsonReader.Options = JsonReader.Options.of("header")

  private val responseHeaderAdapter: JsonAdapter<ResponseHeader> =
      moshi.adapter(ResponseHeader::class.java, emptySet(), "header")

  public override fun toString(): String = buildString(40) {
      append("GeneratedJsonAdapter(").append("NoDataResponse").append(')') }

  public override fun fromJson(reader: JsonReader): NoDataResponse {
    reader.beginObject()
    var header_: ResponseHeader? = null
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        0 -> header_ = responseHeaderAdapter.fromJson(reader) ?: throw Util.unexpectedNull("header_",
            "header", reader)
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    return NoDataResponse(
        header = header_ ?: throw Util.missingProperty("header_", "header", reader)
    )
  }

  public override fun toJson(writer: JsonWriter, `value_`: NoDataResponse?) {
    // Null input is rejected here; callers that want null output must wrap this adapter with
    // nullSafe().
    if (`value_` == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("header")
    responseHeaderAdapter.toJson(writer, `value_`.header)
    writer.endObject()
  }
}
