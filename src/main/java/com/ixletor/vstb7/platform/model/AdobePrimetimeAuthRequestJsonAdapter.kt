/*
 * Converts AdobePrimetimeAuthRequest to and from a JSON object with the keys deviceId, deviceInfo,
 * userId and profileId, using Moshi. fromJson reads the keys in any order into locals and records
 * in a bit mask which optional keys it saw. It then builds the result with either the plain
 * constructor or the Kotlin defaults constructor, which is found by reflection and cached in
 * constructorRef. deviceId and deviceInfo must be present and non-null, while userId and profileId
 * may be null or absent. toJson writes all four keys in a fixed order.
 */
package com.ixletor.vstb7.platform.model

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

class AdobePrimetimeAuthRequestJsonAdapter(moshi: Moshi) : JsonAdapter<AdobePrimetimeAuthRequest>() {

    /**
     * The index of each name here is what selectName returns, so this order must match the
     * branches of the when in fromJson.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("deviceId",
        "deviceInfo",
        "userId",
        "profileId")

    /**
     * Non-null String adapter shared by deviceId and deviceInfo; the last argument only names the
     * field in Moshi's error messages.
     */
    private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java,
        emptySet(), "deviceId")

    private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java,
        emptySet(), "userId")

    @Volatile
    private var constructorRef: Constructor<AdobePrimetimeAuthRequest>? = null

    override fun toString(): String {
        // The capacity of 47 is the exact length of the result: 21 characters of prefix, 25 of
        // class name and 1 closing parenthesis.
        return buildString(47) {
            append("GeneratedJsonAdapter(").append("AdobePrimetimeAuthRequest").append(')')
        }
    }

    override fun fromJson(reader: JsonReader): AdobePrimetimeAuthRequest {
        var deviceId: String? = null
        var deviceInfo: String? = null
        var userId: String? = null
        var profileId: String? = null
        // Starts with all bits set; bits 2 and 3, the constructor positions of userId and
        // profileId, are cleared when those keys are read, and a bit left set asks the defaults
        // constructor to use that parameter's default.
        var mask0 = -1
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                -1 -> {
                    // Unknown keys are skipped together with their values, so extra fields do not
                    // fail the read.
                    reader.skipName()
                    reader.skipValue()
                }
                0 -> {
                    deviceId = stringAdapter.fromJson(reader)
                    if (deviceId == null) {
                        // An explicit JSON null for a required key fails here, with a different
                        // error from a key that is absent.
                        throw Util.unexpectedNull("deviceId", "deviceId", reader)
                    }
                }
                1 -> {
                    deviceInfo = stringAdapter.fromJson(reader)
                    if (deviceInfo == null) {
                        throw Util.unexpectedNull("deviceInfo", "deviceInfo", reader)
                    }
                }
                2 -> {
                    userId = nullableStringAdapter.fromJson(reader)
                    mask0 = mask0 and 0x00000004.inv()
                }
                3 -> {
                    profileId = nullableStringAdapter.fromJson(reader)
                    mask0 = mask0 and 0x00000008.inv()
                }
            }
        }
        reader.endObject()
        // -1 with bits 4 and 8 cleared is -13, so both optional keys were read and every argument
        // is known; with only userId present, mask0 is -5 and the else branch runs.
        if (mask0 == -13) {
            // Checked again because a required key that never appeared leaves its local null.
            if (deviceId == null) {
                throw Util.missingProperty("deviceId", "deviceId", reader)
            }
            if (deviceInfo == null) {
                throw Util.missingProperty("deviceInfo", "deviceInfo", reader)
            }
            return AdobePrimetimeAuthRequest(deviceId, deviceInfo, userId, profileId)
        } else {
            val localConstructorRef = constructorRef
            val constructor: Constructor<AdobePrimetimeAuthRequest> =
                if (localConstructorRef == null) {
                    // The defaults constructor takes the four fields, then the int mask, then a
                    // marker argument that is passed as null below.
                    val newConstructor = AdobePrimetimeAuthRequest::class.java.getDeclaredConstructor(String::class.java,
                        String::class.java,
                        String::class.java,
                        String::class.java,
                        Int::class.javaPrimitiveType,
                        Util.DEFAULT_CONSTRUCTOR_MARKER)
                    this.constructorRef = newConstructor
                    newConstructor
                } else {
                    localConstructorRef
                }
            val result = if (deviceId == null) {
                throw Util.missingProperty("deviceId", "deviceId", reader)
            } else if (deviceInfo == null) {
                throw Util.missingProperty("deviceInfo", "deviceInfo", reader)
            } else {
                constructor.newInstance(deviceId,
                    deviceInfo,
                    userId,
                    profileId,
                    mask0,
                    null)
            }
            return result
        }
    }

    override fun toJson(writer: JsonWriter, value_: AdobePrimetimeAuthRequest?) {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        // All four names are always written in this order, and null optional values go through the
        // nullable adapter.
        writer.beginObject()
        writer.name("deviceId")
        stringAdapter.toJson(writer, value_.deviceId)
        writer.name("deviceInfo")
        stringAdapter.toJson(writer, value_.deviceInfo)
        writer.name("userId")
        nullableStringAdapter.toJson(writer, value_.userId)
        writer.name("profileId")
        nullableStringAdapter.toJson(writer, value_.profileId)
        writer.endObject()
    }
}
