/*
 * Converts APSBid to and from JSON, reading the ext key through an APSBidExtension adapter and
 * impid through a String adapter, both obtained from Moshi at construction. fromJson accepts the
 * two keys in any order, skips others and builds the bid only once both are present; toJson writes
 * ext then impid.
 */
package com.ixletor.vstb7.platform.model

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

class APSBidJsonAdapter(moshi: Moshi) : JsonAdapter<APSBid>() {

    /**
     * Index 0 is ext and 1 is impid, matching the when branches in fromJson.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("ext", "impid")
    private val bidExtensionAdapter: JsonAdapter<APSBidExtension> =
        moshi.adapter(APSBidExtension::class.java, emptySet(), "bidExtension")
    private val stringAdapter: JsonAdapter<String> =
        moshi.adapter(String::class.java, emptySet(), "impID")

    override fun toString(): String {
        // Capacity 28 is 21 for the prefix, 6 for the class name and 1 for the parenthesis.
        return buildString(28) {
            append("GeneratedJsonAdapter(").append("APSBid").append(')')
        }
    }

    override fun fromJson(reader: JsonReader): APSBid? {
        var bidExtension: APSBidExtension? = null
        var impID: String? = null
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                0 -> {
                    bidExtension = bidExtensionAdapter.fromJson(reader) ?: throw
                    Util.unexpectedNull("bidExtension", "ext", reader)
                }
                1 -> {
                    impID = stringAdapter.fromJson(reader) ?: throw
                    Util.unexpectedNull("impID", "impid", reader)
                }
                -1 -> {
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // Both keys are required: for input {"impid":"a"} bidExtension stays null and
        // missingProperty reports property bidExtension with JSON name ext.
        return APSBid(bidExtension ?: throw Util.missingProperty("bidExtension", "ext", reader),
            impID ?: throw Util.missingProperty("impID", "impid", reader))
    }

    override fun toJson(writer: JsonWriter, value: APSBid?) {
        if (value == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("ext")
        bidExtensionAdapter.toJson(writer, value.bidExtension)
        writer.name("impid")
        stringAdapter.toJson(writer, value.impID)
        writer.endObject()
    }
}
