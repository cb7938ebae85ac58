/*
 * Reads and writes APSVideoImpression as a JSON object with the keys id, video and
 * customExtensions. fromJson fills local holders and parses the nested video through Moshi's
 * APSVideo adapter. It records in a bit mask which of the two defaultable parameters appeared.
 * With both present it calls the primary constructor; otherwise it uses Kotlin's defaults
 * constructor, cached in constructorRef. A missing or null video throws, and toJson writes all
 * three keys in a fixed order.
 */
package com.ixletor.vstb7.platform.model

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

class APSVideoImpressionJsonAdapter(moshi: Moshi) : JsonAdapter<APSVideoImpression>() {

    private val options: JsonReader.Options = JsonReader.Options.of(
        "id", "video", "customExtensions")
    
    private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter<String?>(String::class.java,
        emptySet(), "id")
    
    private val aPSVideoAdapter: JsonAdapter<APSVideo> = moshi.adapter<APSVideo>(
        APSVideo::class.java, emptySet(), "video")
    
    private val nullableMapOfStringAnyAdapter: JsonAdapter<Map<String, Any>?> =
        moshi.adapter<Map<String, Any>?>(Types.newParameterizedType(Map::class.java,
             String::class.java, Any::class.java), emptySet(), "customExtensions")

    @Volatile
    private var constructorRef: Constructor<APSVideoImpression>? = null

    override fun toString(): String {
        return buildString(40) {
            append("GeneratedJsonAdapter(").append("APSVideoImpression").append(')') 
        }
    }
    
    override fun fromJson(reader: JsonReader): APSVideoImpression {
        var idNode: String? = null
        var videoNode: APSVideo? = null
        var customExtensionsNode: Map<String, Any>? = null
        reader.beginObject()
        // Bit 0 stands for id and bit 2 for customExtensions, matching their constructor
        // positions; bit 1 is video, which has no default, so it is never cleared.
        var _mask = -1
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                0 -> {
                    idNode = nullableStringAdapter.fromJson(reader)
                    _mask = _mask and  0b1.inv() 
                }
                1 -> {
                    videoNode = aPSVideoAdapter.fromJson(reader)
                        ?: throw Util.unexpectedNull("video", "video", reader)
                }
                2 -> {
                    customExtensionsNode = nullableMapOfStringAnyAdapter.fromJson(reader)
                    _mask = _mask and  0b100.inv() 
                }
                -1 -> { // Unknown name, skip it.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // 0b101.inv() is -6, reached only when both the id and customExtensions keys appeared. For
        // example, {"video":{...}} leaves the mask at -1, so the else branch defaults both to
        // null; adding "id":"x" gives -2, which still takes the else branch.
        if (_mask == 0b101.inv()) {
            return APSVideoImpression(
                idNode,
                videoNode
                        ?: throw Util.missingProperty("video", "video", reader),
                customExtensionsNode
            )
        } else {
            @Suppress("UNCHECKED_CAST")
            val localConstructor: Constructor<APSVideoImpression> = this.constructorRef ?:
                APSVideoImpression::class.java.getDeclaredConstructor(String::class.java,
                        APSVideo::class.java, Map::class.java, Int::class.javaPrimitiveType,
                        Util.DEFAULT_CONSTRUCTOR_MARKER).also { this.constructorRef = it }
            // The missing-video check runs before the reflective call, so an absent video throws
            // missingProperty on either branch.
            return localConstructor.newInstance(
                idNode,
                videoNode
                        ?: throw Util.missingProperty("video", "video", reader),
                customExtensionsNode,
                _mask,
                null
            )
        }
    }
    
    override fun toJson(writer: JsonWriter, value_: APSVideoImpression?) {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("id")
        nullableStringAdapter.toJson(writer, value_.id)
        writer.name("video")
        aPSVideoAdapter.toJson(writer, value_.video)
        writer.name("customExtensions")
        nullableMapOfStringAnyAdapter.toJson(writer, value_.customExtensions)
        writer.endObject()
    }
}
