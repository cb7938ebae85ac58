/*
 * Reads and writes APSVideoExtension as a JSON object with the keys slotId and customExtensions.
 * fromJson collects both values and records in a bit mask whether customExtensions appeared. If it
 * did, fromJson calls the primary constructor. If it did not, fromJson uses Kotlin's defaults
 * constructor, found by reflection and cached in constructorRef. toJson always writes both keys in
 * the same order.
 */
package com.ixletor.vstb7.platform.model

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

class APSVideoExtensionJsonAdapter(moshi: Moshi) : JsonAdapter<APSVideoExtension>() {

    private val options: JsonReader.Options = JsonReader.Options.of(
        "slotId", "customExtensions")

    private val stringAdapter: JsonAdapter<String> = moshi.adapter<String>(String::class.java,
        emptySet(), "slotID")

    private val nullableMapOfStringAnyAdapter: JsonAdapter<Map<String, Any>?> =
        moshi.adapter<Map<String, Any>?>(Types.newParameterizedType(Map::class.java,
             String::class.java, Any::class.java), emptySet(), "customExtensions")

    @Volatile
    private var constructorRef: Constructor<APSVideoExtension>? = null

    override fun toString(): String {
        return buildString(39) {
            append("GeneratedJsonAdapter(").append("APSVideoExtension").append(')')
        }
    }

    override fun fromJson(reader: JsonReader): APSVideoExtension {
        var slotIDNode: String? = null
        var customExtensionsNode: Map<String, Any>? = null
        reader.beginObject()
        // With all bits set, every parameter still takes its default; bit 1 is customExtensions,
        // the only parameter with a default.
        var _mask = -1
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                0 -> {
                    slotIDNode = stringAdapter.fromJson(reader)
                        ?: throw Util.unexpectedNull("slotID", "slotId", reader)
                }
                1 -> {
                    customExtensionsNode = nullableMapOfStringAnyAdapter.fromJson(reader)
                    // Even an explicit JSON null clears the bit, so null is passed as given rather
                    // than defaulted.
                    _mask = _mask and  0b10.inv()
                }
                -1 -> { // Unknown name, skip it.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // 0b10.inv() is -3, reached only when customExtensions was present. For {"slotId":"a"} the
        // mask stays -1 and the else branch runs.
        if (_mask == 0b10.inv()) {
            return APSVideoExtension(
                slotIDNode ?: throw Util.missingProperty("slotID", "slotId",
                    reader), customExtensionsNode
                )
        } else {
            @Suppress("UNCHECKED_CAST")
            val localConstructor: Constructor<APSVideoExtension> = this.constructorRef ?:
                APSVideoExtension::class.java.getDeclaredConstructor(String::class.java,
                        Map::class.java, Int::class.javaPrimitiveType,
                        Util.DEFAULT_CONSTRUCTOR_MARKER).also { this.constructorRef = it }
            // The defaults constructor takes the mask, where a set bit 1 makes customExtensions
            // fall back to null, followed by a marker argument passed as null.
            return localConstructor.newInstance(
                slotIDNode ?: throw Util.missingProperty("slotID", "slotId", reader),
                customExtensionsNode,
                _mask,
                null
            )
        }
    }

    override fun toJson(writer: JsonWriter, value_: APSVideoExtension?) {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("slotId")
        stringAdapter.toJson(writer, value_.slotID)
        writer.name("customExtensions")
        nullableMapOfStringAnyAdapter.toJson(writer, value_.customExtensions)
        writer.endObject()
    }
}
