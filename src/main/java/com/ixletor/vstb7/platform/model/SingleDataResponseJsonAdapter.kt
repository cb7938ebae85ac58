/*
 * Reads and writes SingleDataResponse for one payload type. The "header" object goes to Moshi's
 * ResponseHeader adapter, and the "data" value goes to an adapter for the single type argument
 * passed in. Reading requires a header but accepts data that is missing or null. Writing always
 * emits both keys.
 */
package com.ixletor.vstb7.platform.model

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Type

class SingleDataResponseJsonAdapter<Data>(
    moshi: Moshi,
    types: Array<Type>
) : JsonAdapter<SingleDataResponse<out Data>>() {
    private val options: JsonReader.Options
    private val responseHeaderAdapter: JsonAdapter<ResponseHeader>
    private val nullableDataNullableAnyAdapter: JsonAdapter<Data>
    init {
        // Moshi passes the type arguments of the requested SingleDataResponse type here, and any
        // count other than one is rejected.
        require(types.size == 1) {
            "TypeVariable mismatch: Expecting 1 type for generic type variables [Data], " +
                "but received ${types.size}"
        }

        options = JsonReader.Options.of("header", "data")

        responseHeaderAdapter = moshi.adapter<ResponseHeader>(ResponseHeader::class.java,
                emptySet(), "header")

        // types[0] is the Data type argument, so SingleDataResponse<String> would get Moshi's
        // String adapter for "data".
        this.nullableDataNullableAnyAdapter =
                moshi.adapter<Data>(types[0], emptySet(), "data")
    }

    override fun toString(): String = buildString(40) {
        append("GeneratedJsonAdapter(").append("SingleDataResponse").append(')')
    }

    override fun fromJson(reader: JsonReader): SingleDataResponse<Data> {
        var header_: ResponseHeader? = null
        var data: Data? = null
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                0 -> header_ = responseHeaderAdapter.fromJson(reader) ?: throw Util.unexpectedNull("header_", "header", reader)
                // There is no null check here, so a JSON null or an absent "data" leaves data
                // null. By contrast, the header must be present and non-null.
                1 -> data = nullableDataNullableAnyAdapter.fromJson(reader)
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // The header is checked only after the whole object has been consumed, so unknown keys
        // that come after it are still skipped first.
        return SingleDataResponse<Data>(
            header = header_ ?: throw Util.missingProperty("header_", "header", reader),
            data = data
        )
    }

    override fun toJson(writer: JsonWriter, value_: SingleDataResponse<out Data>?) {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("header")
        responseHeaderAdapter.toJson(writer, value_.header)
        writer.name("data")
        nullableDataNullableAnyAdapter.toJson(writer, value_.data)
        writer.endObject()
    }
}
