/*
 * Converts LicenseRefreshResponse, a single licenseUrl string, to and from JSON through Moshi.
 * With no defaulted property there is no mask or reflection: fromJson reads the one name, skips
 * any other, and builds the object directly.
 */
package com.ixletor.vstb7.platform.model

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

class LicenseRefreshResponseJsonAdapter(

  moshi: Moshi

) : JsonAdapter<LicenseRefreshResponse>() {


  private val options: JsonReader.Options = JsonReader.Options.of("licenseUrl")


  private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java,

      emptySet(), "licenseUrl")


  override fun toString(): String = "GeneratedJsonAdapter(LicenseRefreshResponse)"


  override fun fromJson(reader: JsonReader): LicenseRefreshResponse {

    var licenseUrl: String? = null

    reader.beginObject()

    while (reader.hasNext()) {

      when (reader.selectName(options)) {

        0 ->

          licenseUrl = stringAdapter.fromJson(reader) ?:

              throw Util.unexpectedNull("licenseUrl", "licenseUrl", reader)

        -1 -> {

          // Unknown name, skip it.

          reader.skipName()

          reader.skipValue()

        }

      }

    }

    reader.endObject()

    // A body without licenseUrl fails here with missingProperty; an explicit null has already
    // failed in the loop with unexpectedNull.
    return LicenseRefreshResponse(

        licenseUrl = licenseUrl ?:

            throw Util.missingProperty("licenseUrl", "licenseUrl", reader)

    )

  }


  override fun toJson(writer: JsonWriter, value: LicenseRefreshResponse?) {

    // A null value throws; callers that need nulls must wrap the adapter with nullSafe().
    if (value == null) {

      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")

    }

    writer.beginObject()

    writer.name("licenseUrl")

    stringAdapter.toJson(writer, value.licenseUrl)

    writer.endObject()

  }

}
