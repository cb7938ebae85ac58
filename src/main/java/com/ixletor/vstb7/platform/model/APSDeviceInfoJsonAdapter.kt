/*
 * Converts between JSON objects and APSDeviceInfo values, using the short keys "ua", "dnt", "ifa",
 * "w" and "h" alongside full names. fromJson reads all keys in a single pass into nullable locals
 * and skips any it does not recognise. It tracks in mask0 which of the three defaulted parameters
 * (model, make, customExtensions) appeared. If all three appeared it uses the ordinary
 * constructor; otherwise it falls back to the reflective synthetic constructor kept in
 * constructorRef, which fills in Build.MODEL, "Amazon" or null. toJson emits all nine keys in the
 * same order as the options list.
 */
package com.ixletor.vstb7.platform.model

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

/**
 * JSON adapter for [APSDeviceInfo].
 *
 * Reads and writes device information as JSON, including
 * user agent, dimensions, hardware info, and privacy settings.
 */
@Suppress(
    "RedundantVisibilityModifier",
    "LocalVariableName",
    "PropertyName",
    "EnumEntryName",
    "ClassName",
    "ObjectPropertyName",
    "UnnecessaryAnnotationUseSiteTarget",
    "unused",
)
public class APSDeviceInfoJsonAdapter(moshi: Moshi) : JsonAdapter<APSDeviceInfo>() {
    /**
     * Positions in this list are the numbers matched by the when branches in fromJson, so
     * reordering names here requires renumbering those branches.
     */
    private val options: JsonReader.Options = JsonReader.Options.of(
        "ua", "dnt", "ifa", "w", "h", "model", "language", "make", "customExtensions"
    )

    /**
     * Shared by the five String properties; "userAgent" is only a label for lookup errors.
     */
    private val stringAdapter: JsonAdapter<String> =
        moshi.adapter(String::class.java, emptySet(), "userAgent")

    /**
     * Uses the primitive int type and is shared by privacyRule, width and height.
     */
    private val intAdapter: JsonAdapter<Int> =
        moshi.adapter(Int::class.javaPrimitiveType!!, emptySet(), "privacyRule")

    /**
     * The value type is Any so custom extensions can carry nested objects, arrays or scalars.
     */
    private val nullableMapOfStringAnyAdapter: JsonAdapter<Map<String, Any>?> =
        moshi.adapter(
            Types.newParameterizedType(
                MutableMap::class.java,
                String::class.java,
                Any::class.java
            ),
            emptySet(), "customExtensions"
        )

    /**
     * 35 is the exact length of "GeneratedJsonAdapter(APSDeviceInfo)".
     */
    override fun toString(): String = buildString(35) {
        append("GeneratedJsonAdapter(").append("APSDeviceInfo").append(")")
    }

    override fun fromJson(reader: JsonReader): APSDeviceInfo {
        // Bit i set means constructor parameter i should take its default. Only bits 5 (model), 7
        // (make) and 8 (customExtensions) are cleared by the branches below.
        var mask0 = -1
        var userAgent: String? = null
        var privacyRule: Int? = null
        var advertisingID: String? = null
        var width: Int? = null
        var height: Int? = null
        var model: String? = null
        var language: String? = null
        var make: String? = null
        var customExtensions: Map<String, Any>? = null
        reader.beginObject()
        while (reader.hasNext()) {
            // Unknown keys give -1 and are consumed whole. Duplicate keys keep the last value
            // read.
            when (reader.selectName(options)) {
                -1 -> {
                    reader.skipName()
                    reader.skipValue()
                }

                0 -> {
                    userAgent = stringAdapter.fromJson(reader)
                    if (userAgent == null) {
                        // A present key with a null value throws immediately; absence of a
                        // required key is detected only after endObject.
                        throw Util.unexpectedNull("userAgent", "ua", reader)
                    }
                }

                1 -> {
                    privacyRule = intAdapter.fromJson(reader)
                    if (privacyRule == null) {
                        throw Util.unexpectedNull("privacyRule", "dnt", reader)
                    }
                }

                2 -> {
                    advertisingID = stringAdapter.fromJson(reader)
                    if (advertisingID == null) {
                        throw Util.unexpectedNull("advertisingID", "ifa", reader)
                    }
                }

                3 -> {
                    width = intAdapter.fromJson(reader)
                    if (width == null) {
                        throw Util.unexpectedNull("width", "w", reader)
                    }
                }

                4 -> {
                    height = intAdapter.fromJson(reader)
                    if (height == null) {
                        throw Util.unexpectedNull("height", "h", reader)
                    }
                }

                // "model" is optional, and its bit is cleared only after a non-null string, so a
                // cleared bit 5 implies a usable model.
                5 -> {
                    model = stringAdapter.fromJson(reader)
                    if (model == null) {
                        throw Util.unexpectedNull("model", "model", reader)
                    }
                    // Clear the bit of this defaulted parameter
                    mask0 = mask0 and (1 shl 5).inv()
                }

                6 -> {
                    language = stringAdapter.fromJson(reader)
                    if (language == null) {
                        throw Util.unexpectedNull("language", "language", reader)
                    }
                }

                // "make" follows the same pattern as model; omitting it lets the constructor
                // default of "Amazon" apply.
                7 -> {
                    make = stringAdapter.fromJson(reader)
                    if (make == null) {
                        throw Util.unexpectedNull("make", "make", reader)
                    }
                    // Clear the bit of this defaulted parameter
                    mask0 = mask0 and (1 shl 7).inv()
                }

                8 -> {
                    // Presence alone clears bit 8, so "customExtensions": null yields null through
                    // the explicit value rather than through the default.
                    customExtensions = nullableMapOfStringAnyAdapter.fromJson(reader)
                    mask0 = mask0 and (1 shl 8).inv()
                }
            }
        }
        reader.endObject()
        // -417 is -1 minus bits 5, 7 and 8 (32 + 128 + 256 = 416), meaning model, make and
        // customExtensions were all read. The !! on model and make therefore holds.
        if (mask0 == -417) {
            return APSDeviceInfo(
                userAgent = userAgent ?: throw Util.missingProperty("userAgent", "ua", reader),
                privacyRule = privacyRule ?: throw Util.missingProperty(
                    "privacyRule",
                    "dnt",
                    reader
                ),
                advertisingID = advertisingID ?: throw Util.missingProperty(
                    "advertisingID",
                    "ifa",
                    reader
                ),
                width = width ?: throw Util.missingProperty("width", "w", reader),
                height = height ?: throw Util.missingProperty("height", "h", reader),
                model = model!!,
                language = language ?: throw Util.missingProperty("language", "language", reader),
                make = make!!,
                customExtensions = customExtensions
            )
        }
        // Some defaulted values are absent: use the synthetic constructor that applies the defaults
        val localConstructor: Constructor<APSDeviceInfo> = this.constructorRef
            ?: APSDeviceInfo::class.java.getDeclaredConstructor(
                String::class.java,
                Int::class.javaPrimitiveType,
                String::class.java,
                Int::class.javaPrimitiveType,
                Int::class.javaPrimitiveType,
                String::class.java,
                String::class.java,
                String::class.java,
                MutableMap::class.java,
                Int::class.javaPrimitiveType,
                Util.DEFAULT_CONSTRUCTOR_MARKER
            ).also { this.constructorRef = it }
        // Example: JSON with customExtensions but no model or make gives mask0 = -257. Bits 5 and
        // 7 stay set, so the nulls passed for model and make become Build.MODEL and "Amazon".
        // Missing required keys still throw through missingProperty, and the final null is the
        // marker argument.
        return localConstructor.newInstance(
            userAgent ?: throw Util.missingProperty("userAgent", "ua", reader),
            privacyRule ?: throw Util.missingProperty("privacyRule", "dnt", reader),
            advertisingID ?: throw Util.missingProperty("advertisingID", "ifa", reader),
            width ?: throw Util.missingProperty("width", "w", reader),
            height ?: throw Util.missingProperty("height", "h", reader),
            model,
            language ?: throw Util.missingProperty("language", "language", reader),
            make,
            customExtensions,
            mask0,
            null
        )
    }

    override fun toJson(writer: JsonWriter, value_: APSDeviceInfo?) {
        // Nulls are refused here, so nullable call sites need the nullSafe() wrapper.
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        // Writes every property unconditionally, with the keys matching those read by fromJson, so
        // output from this adapter can be read back by it.
        writer.beginObject()
        writer.name("ua")
        stringAdapter.toJson(writer, value_.userAgent)
        writer.name("dnt")
        intAdapter.toJson(writer, value_.privacyRule)
        writer.name("ifa")
        stringAdapter.toJson(writer, value_.advertisingID)
        writer.name("w")
        intAdapter.toJson(writer, value_.width)
        writer.name("h")
        intAdapter.toJson(writer, value_.height)
        writer.name("model")
        stringAdapter.toJson(writer, value_.model)
        writer.name("language")
        stringAdapter.toJson(writer, value_.language)
        writer.name("make")
        stringAdapter.toJson(writer, value_.make)
        writer.name("customExtensions")
        nullableMapOfStringAnyAdapter.toJson(writer, value_.customExtensions)
        writer.endObject()
    }

    /**
     * Caches the synthetic constructor after its first reflective lookup. Volatile publication
     * lets other threads see the stored reference, and concurrent first lookups resolve to
     * equivalent constructors.
     */
    @Volatile
    private var constructorRef: Constructor<APSDeviceInfo>? = null
}
