/*
 * Reads and writes ResponseHeader as a JSON object with "source", "code", "message", "system_time"
 * and "errors". While reading, a bit mask records whether the two defaulted fields, systemTime and
 * subErrors, appeared. If both appeared, the primary constructor is called. Otherwise the Kotlin
 * defaults constructor is called through reflection, and the mask makes the missing fields take
 * their declared defaults. That reflected constructor is looked up once and cached in a volatile
 * field shared by every read on this adapter, and writing always emits all five fields.
 */
package com.ixletor.vstb7.platform.model

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

class ResponseHeaderJsonAdapter(
    moshi: Moshi
) : JsonAdapter<ResponseHeader>() {
    /**
     * Filled on the first read that lacks a defaulted field. Volatile makes a value set on one
     * thread visible to others, and a race only repeats the lookup.
     */
    @Volatile
    private var constructorRef: Constructor<ResponseHeader>? = null

    /**
     * This order fixes the selectName indices 0 to 4 used by the when below. The JSON names
     * "system_time" and "errors" differ from the property names.
     */
    private val options: JsonReader.Options = JsonReader.Options.of(
            "source", "code", "message", "system_time", "errors")

    private val stringAdapter: JsonAdapter<String> = moshi.adapter<String>(String::class.java,
            emptySet(), "source")

    private val intAdapter: JsonAdapter<Int> = moshi.adapter<Int>(Int::class.javaPrimitiveType,
            emptySet(), "code")

    private val longAdapter: JsonAdapter<Long> = moshi.adapter<Long>(Long::class.javaPrimitiveType,
            emptySet(), "systemTime")

    private val listOfResponseErrorAdapter: JsonAdapter<List<ResponseError>> =
            moshi.adapter<List<ResponseError>>(Types.newParameterizedType(List::class.java,
            ResponseError::class.java), emptySet(), "subErrors")

    override fun toString(): String = buildString(36) {
        append("GeneratedJsonAdapter(").append("ResponseHeader").append(')')
    }

    override fun fromJson(reader: JsonReader): ResponseHeader {
        // 0L is only a placeholder: if the field is absent, this value still goes to the defaults
        // constructor, which replaces it because its mask bit stays set.
        var systemTime: Long? = 0L
        // Bits 3 and 4 are cleared once systemTime and subErrors have been read.
        var localMask = -1
        var source: String? = null
        var code: Int? = null
        var message: String? = null
        var subErrors: List<ResponseError>? = null
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                0 -> source = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("source", "source", reader)
                1 -> code = intAdapter.fromJson(reader) ?: throw Util.unexpectedNull("code", "code", reader)
                2 -> message = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("message", "message", reader)
                3 -> {
                    systemTime = longAdapter.fromJson(reader) ?: throw Util.unexpectedNull("systemTime", "system_time", reader)
                    // Clears bit 3 (0x8), the zero-based position of systemTime among the
                    // constructor parameters.
                    localMask = localMask and 0x8.inv()
                }
                4 -> {
                    subErrors = listOfResponseErrorAdapter.fromJson(reader) ?: throw Util.unexpectedNull("subErrors", "errors", reader)
                    // Clears bit 4 (0x10) for subErrors, the fifth constructor parameter.
                    localMask = localMask and 0x10.inv()
                }
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // -1 with bits 3 and 4 cleared is -1 - 8 - 16 = -25, so this is true only when both
        // system_time and errors were read. For example, with only system_time present the mask is
        // -9, and the defaults path runs.
        if (localMask == -25) {
            // All parameters with defaults were read, so the primary constructor can be used.
            @Suppress("UNCHECKED_CAST")
            return ResponseHeader(
                source = source ?: throw Util.missingProperty("source", "source", reader),
                code = code ?: throw Util.missingProperty("code", "code", reader),
                message = message ?: throw Util.missingProperty("message", "message", reader),
                systemTime = systemTime as Long,
                subErrors = subErrors as List<ResponseError>
            )
        } else {
            // Use the synthetic defaults constructor so missing values get their defaults.
            val localConstructor: Constructor<ResponseHeader> = this.constructorRef
                    ?: ResponseHeader::class.java.getDeclaredConstructor(
                        String::class.java,
                        Int::class.javaPrimitiveType,
                        String::class.java,
                        Long::class.javaPrimitiveType,
                        List::class.java,
                        Int::class.javaPrimitiveType,
                        Util.DEFAULT_CONSTRUCTOR_MARKER
                    ).also { this.constructorRef = it }
            // The mask tells the constructor which parameters to replace with defaults, and the
            // trailing null fills the marker parameter. Missing required fields still throw
            // missingProperty before the reflective call is made.
            return localConstructor.newInstance(
                source ?: throw Util.missingProperty("source", "source", reader),
                code ?: throw Util.missingProperty("code", "code", reader),
                message ?: throw Util.missingProperty("message", "message", reader),
                systemTime,
                subErrors,
                localMask,
                null
            )
        }
    }

    override fun toJson(writer: JsonWriter, value_: ResponseHeader?) {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("source")
        stringAdapter.toJson(writer, value_.source)
        writer.name("code")
        intAdapter.toJson(writer, value_.code)
        writer.name("message")
        stringAdapter.toJson(writer, value_.message)
        // These written names must match the options list so that fromJson can read the output
        // back.
        writer.name("system_time")
        longAdapter.toJson(writer, value_.systemTime)
        writer.name("errors")
        listOfResponseErrorAdapter.toJson(writer, value_.subErrors)
        writer.endObject()
    }
}
