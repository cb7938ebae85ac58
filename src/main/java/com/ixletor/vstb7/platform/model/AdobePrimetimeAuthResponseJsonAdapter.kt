/*
 * Converts AdobePrimetimeAuthResponse to and from JSON with the keys token and expires_in, using
 * Moshi. fromJson reads both keys in any order and clears a mask bit when expires_in is seen. If
 * that key is absent, it builds the result through the cached defaults constructor, so the default
 * of tokenExpiryInSeconds applies. toJson always writes both keys.
 */
package com.ixletor.vstb7.platform.model

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

class AdobePrimetimeAuthResponseJsonAdapter(moshi: Moshi) : JsonAdapter<AdobePrimetimeAuthResponse>() {

    /**
     * selectName returns 0 for token and 1 for expires_in, matching the when branches below.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("token",
        "expires_in")

    private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java,
        emptySet(), "token")

    private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java,
        emptySet(), "tokenExpiryInSeconds")

    @Volatile
    private var constructorRef: Constructor<AdobePrimetimeAuthResponse>? = null

    override fun toString(): String {
        // 48 is the exact length: a 21-character prefix, a 26-character class name and the closing
        // parenthesis.
        return buildString(48) {
            append("GeneratedJsonAdapter(").append("AdobePrimetimeAuthResponse").append(')')
        }
    }

    override fun fromJson(reader: JsonReader): AdobePrimetimeAuthResponse {
        var token: String? = null
        var tokenExpiryInSeconds: String? = null
        // Bit 1 stands for tokenExpiryInSeconds, the second constructor parameter; it stays set
        // when expires_in is missing.
        var mask0 = -1
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                -1 -> {
                    reader.skipName()
                    reader.skipValue()
                }
                0 -> {
                    token = stringAdapter.fromJson(reader)
                    if (token == null) {
                        throw Util.unexpectedNull("token", "token", reader)
                    }
                }
                1 -> {
                    // A JSON null here is accepted, and the bit is still cleared, so an explicit
                    // null is kept rather than replaced by the default.
                    tokenExpiryInSeconds = nullableStringAdapter.fromJson(reader)
                    mask0 = mask0 and 0x00000002.inv()
                }
            }
        }
        reader.endObject()
        // -1 with bit 2 cleared is -3, meaning expires_in was read, so the plain constructor is
        // used; if the key was missing, mask0 stays -1 and the else branch runs.
        if (mask0 == -3) {
            if (token == null) {
                throw Util.missingProperty("token", "token", reader)
            }
            return AdobePrimetimeAuthResponse(token, tokenExpiryInSeconds)
        } else {
            val localConstructorRef = constructorRef
            val constructor: Constructor<AdobePrimetimeAuthResponse> =
                if (localConstructorRef == null) {
                    // The extra int parameter receives the mask, and the marker parameter receives
                    // null.
                    val newConstructor = AdobePrimetimeAuthResponse::class.java.getDeclaredConstructor(String::class.java,
                        String::class.java,
                        Int::class.javaPrimitiveType,
                        Util.DEFAULT_CONSTRUCTOR_MARKER)
                    this.constructorRef = newConstructor
                    newConstructor
                } else {
                    localConstructorRef
                }
            // A missing token fails before the constructor is ever called.
            val result = if (token == null) {
                throw Util.missingProperty("token", "token", reader)
            } else {
                constructor.newInstance(token,
                    tokenExpiryInSeconds,
                    mask0,
                    null)
            }
            return result
        }
    }

    override fun toJson(writer: JsonWriter, value_: AdobePrimetimeAuthResponse?) {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("token")
        stringAdapter.toJson(writer, value_.token)
        writer.name("expires_in")
        nullableStringAdapter.toJson(writer, value_.tokenExpiryInSeconds)
        writer.endObject()
    }
}
