/*
 * Converts ClientRegistrationToken to and from JSON with the keys secret, expiry and deviceId,
 * using Moshi. No parameter has a default, so fromJson collects the three values in any order and
 * calls the constructor directly, with no mask or reflection. A key that is null fails at once,
 * and a key that is absent fails after endObject. toJson writes the three keys in a fixed order.
 */
package com.ixletor.vstb7.platform.model

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

class ClientRegistrationTokenJsonAdapter(moshi: Moshi) : JsonAdapter<ClientRegistrationToken>() {

    /**
     * The indexes 0, 1 and 2 returned by selectName map to the when branches in fromJson.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("secret",
        "expiry",
        "deviceId")

    private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java,
        emptySet(), "jwaSecret")
    /**
     * Uses the primitive long type, so expiry is read as a JSON number into a non-null Long.
     */
    private val longAdapter: JsonAdapter<Long> = moshi.adapter(Long::class.javaPrimitiveType,
        emptySet(), "expireInSeconds")

    /**
     * 45 is the exact length: 21 for the prefix, 23 for the class name and 1 for the closing
     * parenthesis.
     */
    override fun toString(): String = buildString(45) {
        append("GeneratedJsonAdapter(").append("ClientRegistrationToken").append(')')
    }

    override fun fromJson(reader: JsonReader): ClientRegistrationToken {
        var jwaSecret: String? = null
        // Nullable locals let "not yet seen" be told apart from a read value until the object
        // ends.
        var expireInSeconds: Long? = null
        var deviceID: String? = null
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                -1 -> {
                    reader.skipName()
                    // Unknown keys are skipped along with their values.
                    reader.skipValue()
                }
                0 -> {
                    jwaSecret = stringAdapter.fromJson(reader)
                    if (jwaSecret == null) {
                        throw Util.unexpectedNull("jwaSecret", "secret", reader)
                    }
                }
                1 -> {
                    expireInSeconds = longAdapter.fromJson(reader)
                    if (expireInSeconds == null) {
                        throw Util.unexpectedNull("expireInSeconds", "expiry", reader)
                    }
                }
                2 -> {
                    deviceID = stringAdapter.fromJson(reader)
                    if (deviceID == null) {
                        throw Util.unexpectedNull("deviceID", "deviceId", reader)
                    }
                }
            }
        }
        reader.endObject()
        // Each elvis throws missingProperty, naming both the Kotlin property and the JSON key, for
        // any key that never appeared.
        return ClientRegistrationToken(
            jwaSecret = jwaSecret ?: throw Util.missingProperty("jwaSecret", "secret", reader),
            expireInSeconds = expireInSeconds
                ?: throw Util.missingProperty("expireInSeconds", "expiry", reader),
            deviceID = deviceID ?: throw Util.missingProperty("deviceID", "deviceId", reader)
        )
    }

    override fun toJson(writer: JsonWriter, value_: ClientRegistrationToken?) {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        // Field names are written back under their JSON keys, not their property names; for
        // example, jwaSecret is written as secret.
        writer.beginObject()
        writer.name("secret")
        stringAdapter.toJson(writer, value_.jwaSecret)
        writer.name("expiry")
        longAdapter.toJson(writer, value_.expireInSeconds)
        writer.name("deviceId")
        stringAdapter.toJson(writer, value_.deviceID)
        writer.endObject()
    }
}
