/*
 * Reads and writes a CastPlayerAdapter.CastAssetWrapper as a JSON object with one recognized key,
 * "castAsset", and hands the asset's own conversion to the CastAsset adapter it gets from the
 * Moshi instance. Reading collects the field in a loop and builds the wrapper only after the
 * object closes.
 */
package com.ixletor.vstb7.cast.internal

import com.ixletor.vstb7.cast.model.CastAsset
import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

/**
 * Json adapter for [CastPlayerAdapter.CastAssetWrapper], serializing only the wrapped asset
 */
internal class CastPlayerAdapter_CastAssetWrapperJsonAdapter(moshi: Moshi) :
    JsonAdapter<CastPlayerAdapter.CastAssetWrapper>() {

    /**
     * selectName returns 0 when the name is "castAsset" and -1 for any other name.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("castAsset")

    private val castAssetAdapter: JsonAdapter<CastAsset> =
        moshi.adapter(CastAsset::class.java, emptySet(), "castAsset")

    override fun toString(): String =
        StringBuilder(56).append("GeneratedJsonAdapter(").append("CastPlayerAdapter.CastAssetWrapper")
            .append(')').toString()

    override fun fromJson(reader: JsonReader): CastPlayerAdapter.CastAssetWrapper {
        reader.beginObject()
        var castAsset: CastAsset? = null
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                // An explicit JSON null for castAsset throws here instead of leaving the variable
                // null; if the key repeats, the last value wins.
                0 -> castAsset = castAssetAdapter.fromJson(reader)
                    ?: throw Util.unexpectedNull("castAsset", "castAsset", reader)
                -1 -> {
                    // Unknown name, skip it
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // If the key never appeared, missingProperty throws, so a wrapper is never built without
        // an asset.
        return CastPlayerAdapter.CastAssetWrapper(
            castAsset ?: throw Util.missingProperty("castAsset", "castAsset", reader)
        )
    }

    override fun toJson(writer: JsonWriter, value_: CastPlayerAdapter.CastAssetWrapper?) {
        // A null wrapper is rejected; callers must wrap the adapter with nullSafe to write null.
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("castAsset")
        castAssetAdapter.toJson(writer, value_.castAsset)
        writer.endObject()
    }
}
