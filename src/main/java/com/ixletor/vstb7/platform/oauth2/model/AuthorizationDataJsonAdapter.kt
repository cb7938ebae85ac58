/*
 * Converts AuthorizationData to and from a JSON object with the keys accessToken,
 * tokenExpiresInSeconds, tokenType and scope. fromJson matches each key to a slot in options,
 * reads it with one of the shared adapters and, for the two properties that have defaults, clears
 * a bit in a mask. It then calls the normal constructor when both were present. Otherwise it calls
 * the defaults-aware constructor, found once by reflection and cached. toJson writes all four keys
 * in the same fixed order.
 */
package com.ixletor.vstb7.platform.oauth2.model

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import com.squareup.moshi.internal.Util.missingProperty
import com.squareup.moshi.internal.Util.unexpectedNull
import java.lang.reflect.Constructor

class AuthorizationDataJsonAdapter(moshi: Moshi) : JsonAdapter<AuthorizationData>() {
    /**
     * The order of these names fixes the indices 0 to 3 that selectName returns in fromJson, so
     * reordering them means changing the when branches too.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("accessToken",
            "tokenExpiresInSeconds",
            "tokenType",
            "scope")

    /**
     * Shared by accessToken and tokenType, because both are non-null strings.
     */
    private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(), "accessToken")

    /**
     * Uses the primitive int type, so a JSON null here makes fromJson throw unexpectedNull rather
     * than yield a null.
     */
    private val intAdapter: JsonAdapter<Int> = moshi.adapter<Int>(Int::class.javaPrimitiveType!!, emptySet(),
            "tokenExpiresInSeconds")

    private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java, emptySet(), "scope")

    override fun toString(): String = buildString(39) {
        append("GeneratedJsonAdapter(").append("AuthorizationData").append(')')
    }

    /**
     * Filled in on the first fromJson call that needs the defaults constructor and reused after
     * that; it is volatile so other threads see the cached value.
     */
    @Volatile
    private var constructorRef: Constructor<AuthorizationData>? = null

    override fun fromJson(reader: JsonReader): AuthorizationData {
        var accessToken: String? = null
        // The 0 is only a placeholder: when the key is absent, bit 0x2 stays set in the mask and
        // the constructor ignores this argument.
        var tokenExpiresInSeconds: Int? = 0
        var tokenType: String? = null
        var scope: String? = null
        // All bits start set, meaning "use the default"; a bit is cleared for each defaulted
        // parameter that was read (0x2 for tokenExpiresInSeconds, 0x8 for scope).
        var mask0 = -1
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                0 -> {
                    accessToken = stringAdapter.fromJson(reader)
                    if (accessToken == null) {
                        throw unexpectedNull("accessToken", "accessToken", reader)
                    }
                }
                1 -> {
                    tokenExpiresInSeconds = intAdapter.fromJson(reader)
                    if (tokenExpiresInSeconds == null) {
                        throw unexpectedNull("tokenExpiresInSeconds", "tokenExpiresInSeconds", reader)
                    } else {
                        mask0 = mask0 and 0x2.inv()
                    }
                }
                2 -> {
                    tokenType = stringAdapter.fromJson(reader)
                    if (tokenType == null) {
                        throw unexpectedNull("tokenType", "tokenType", reader)
                    }
                }
                3 -> {
                    scope = nullableStringAdapter.fromJson(reader)
                    mask0 = mask0 and 0x8.inv()
                }
                -1 -> {
                    // Unknown keys are skipped together with their values, so extra fields in the
                    // JSON never cause a failure.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // -1 with 0x2 and 0x8 cleared is -11, so this test holds only when both
        // tokenExpiresInSeconds and scope were present; accessToken and tokenType throw
        // missingProperty whichever branch runs.
        if (mask0 == -11) {
            return AuthorizationData(accessToken ?: throw missingProperty("accessToken", "accessToken", reader),
                    tokenExpiresInSeconds!!,
                    tokenType ?: throw missingProperty("tokenType", "tokenType", reader), scope)
        } else {
            // Signature of the constructor that takes the four values, then an int mask of
            // defaulted parameters and a marker argument.
            val localConstructor = constructorRef ?: AuthorizationData::class.java.getDeclaredConstructor(String::class.java,
                    Int::class.javaPrimitiveType, String::class.java, String::class.java, Int::class.javaPrimitiveType,
                    Util.DEFAULT_CONSTRUCTOR_MARKER)
                    .also { constructorRef = it }

            // For example, with only scope missing the mask is -1 and not 0x2, which is -3; bit
            // 0x8 stays set, so the constructor uses scope's default instead of the null passed.
            return localConstructor.newInstance(accessToken ?: throw missingProperty("accessToken", "accessToken",
                    reader),
                    tokenExpiresInSeconds,
                    tokenType ?: throw missingProperty("tokenType", "tokenType", reader),
                    scope,
                    mask0,
                    null)

        }

    }

    override fun toJson(writer: JsonWriter, value_: AuthorizationData?) {
        // A null object cannot be written as an object here; callers that need nulls must wrap the
        // adapter with nullSafe().
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("accessToken")
        stringAdapter.toJson(writer, value_.accessToken)
        writer.name("tokenExpiresInSeconds")
        intAdapter.toJson(writer, value_.tokenExpiresInSeconds)
        writer.name("tokenType")
        stringAdapter.toJson(writer, value_.tokenType)
        writer.name("scope")
        nullableStringAdapter.toJson(writer, value_.scope)
        writer.endObject()
    }
}
