/*
 * Converts APSSeatBid to and from a JSON object whose only recognized key, "bid", holds an array
 * of APSBid. Each array element goes to the APSBid adapter that Moshi supplies, so that adapter's
 * rules decide what an element may contain. Other keys are skipped, and a null or missing "bid"
 * raises a JsonDataException.
 */
package com.ixletor.vstb7.platform.model

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util

class APSSeatBidJsonAdapter(
  moshi: Moshi
) : JsonAdapter<APSSeatBid>() {
  private val options: JsonReader.Options = JsonReader.Options.of("bid")

  private val listOfAPSBidAdapter: JsonAdapter<List<APSBid>> =
      moshi.adapter(Types.newParameterizedType(List::class.java, APSBid::class.java), emptySet(),
      "bids")

  /**
   * Capacity 32 matches the label length: 21 for the prefix, 10 for the class name and 1 for the
   * parenthesis.
   */
  override fun toString(): String = buildString(32) {
      append("GeneratedJsonAdapter(").append("APSSeatBid").append(')')
      }

  override fun fromJson(reader: JsonReader): APSSeatBid {
    var bids: List<APSBid>? = null
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        0 -> {
          bids = listOfAPSBidAdapter.fromJson(reader)
          if (bids == null) {
              throw Util.unexpectedNull("bids", "bid", reader)
          }
        }
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    return APSSeatBid(
        bids = bids ?: throw Util.missingProperty("bids", "bid", reader)
    )
  }

  override fun toJson(writer: JsonWriter, value_: APSSeatBid?) {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }

    writer.beginObject()
    writer.name("bid")
    listOfAPSBidAdapter.toJson(writer, value_.bids)

    writer.endObject()
  }
}
