/*
 * Converts between JSON objects and APSContent values, mapping the keys "contentrating" and "len"
 * onto rating and length. fromJson walks the object once, collects each known key into a local
 * variable and skips unknown keys. It records in mask0 which defaulted parameters (length and
 * customExtensions) were supplied. When both were supplied it calls the plain constructor;
 * otherwise it calls Kotlin's synthetic default-argument constructor, found by reflection and
 * cached in constructorRef. toJson writes the fields back under the same keys.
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
 * JSON adapter for [APSContent].
 *
 * Reads and writes APS content data as JSON, including the required fields
 * id, rating, genre, channel and language, and the optional length.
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
public class APSContentJsonAdapter(moshi: Moshi) : JsonAdapter<APSContent>() {
    /**
     * The order of these names is the contract with fromJson, because selectName returns a
     * position in this list and each when branch is keyed to that position.
     */
    private val options: JsonReader.Options = JsonReader.Options.of(
        "id", "contentrating", "genre", "channel", "len", "language", "customExtensions"
    )

    /**
     * A single String adapter serves all six string properties; the "id" argument only labels
     * errors raised while looking the adapter up.
     */
    private val stringAdapter: JsonAdapter<String> =
        moshi.adapter(String::class.java, emptySet(), "id")

    /**
     * Built for a map of String to Any, so customExtensions can hold nested JSON of any shape.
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
     * The capacity of 32 is exactly the length of "GeneratedJsonAdapter(APSContent)".
     */
    override fun toString(): String = buildString(32) {
        append("GeneratedJsonAdapter(").append("APSContent").append(")")
    }

    override fun fromJson(reader: JsonReader): APSContent {
        // Each bit of mask0 stands for one constructor parameter, and a set bit asks the synthetic
        // constructor to use that parameter's default. Starting at -1 means all bits are set, and
        // only bits 4 (length) and 6 (customExtensions) are ever cleared.
        var mask0 = -1
        var id: String? = null
        var rating: String? = null
        var genre: String? = null
        var channel: String? = null
        var length: String? = null
        var language: String? = null
        var customExtensions: Map<String, Any>? = null
        reader.beginObject()
        while (reader.hasNext()) {
            // An unmatched key returns -1, and both its name and value are skipped so the loop
            // resumes at the next key. A repeated key simply overwrites the earlier value.
            when (reader.selectName(options)) {
                -1 -> {
                    reader.skipName()
                    reader.skipValue()
                }

                0 -> {
                    id = stringAdapter.fromJson(reader)
                    if (id == null) {
                        // An explicit JSON null for a required field fails here, while a key that
                        // is wholly absent is reported after the loop by missingProperty.
                        throw Util.unexpectedNull("id", "id", reader)
                    }
                }

                1 -> {
                    rating = stringAdapter.fromJson(reader)
                    if (rating == null) {
                        throw Util.unexpectedNull("rating", "contentrating", reader)
                    }
                }

                2 -> {
                    genre = stringAdapter.fromJson(reader)
                    if (genre == null) {
                        throw Util.unexpectedNull("genre", "genre", reader)
                    }
                }

                3 -> {
                    channel = stringAdapter.fromJson(reader)
                    if (channel == null) {
                        throw Util.unexpectedNull("channel", "channel", reader)
                    }
                }

                // Only a non-null "len" value reaches the bit clear below, so a cleared bit 4
                // guarantees length is non-null.
                4 -> {
                    length = stringAdapter.fromJson(reader)
                    if (length == null) {
                        throw Util.unexpectedNull("length", "len", reader)
                    }
                    // Clear the bit of this defaulted parameter
                    mask0 = mask0 and (1 shl 4).inv()
                }

                5 -> {
                    language = stringAdapter.fromJson(reader)
                    if (language == null) {
                        throw Util.unexpectedNull("language", "language", reader)
                    }
                }

                6 -> {
                    customExtensions = nullableMapOfStringAnyAdapter.fromJson(reader)
                    // This bit is cleared even when the JSON value is null, so an explicit null
                    // replaces whatever default the constructor would supply.
                    mask0 = mask0 and (1 shl 6).inv()
                }
            }
        }
        reader.endObject()
        // -81 is -1 with bits 4 (16) and 6 (64) cleared, so this branch runs only when both "len"
        // and "customExtensions" were read. That is also why length!! cannot fail here.
        if (mask0 == -81) {
            return APSContent(
                id = id ?: throw Util.missingProperty("id", "id", reader),
                rating = rating ?: throw Util.missingProperty(
                    "rating",
                    "contentrating",
                    reader
                ),
                genre = genre ?: throw Util.missingProperty("genre", "genre", reader),
                channel = channel ?: throw Util.missingProperty("channel", "channel", reader),
                length = length!!,
                language = language ?: throw Util.missingProperty("language", "language", reader),
                customExtensions = customExtensions
            )
        }
        // Some defaulted values are absent: use the synthetic constructor that applies the defaults
        val localConstructor: Constructor<APSContent> = this.constructorRef
            ?: APSContent::class.java.getDeclaredConstructor(
                String::class.java,
                String::class.java,
                String::class.java,
                String::class.java,
                String::class.java,
                String::class.java,
                MutableMap::class.java,
                Int::class.javaPrimitiveType,
                Util.DEFAULT_CONSTRUCTOR_MARKER
            ).also { this.constructorRef = it }
        // Example: JSON without "len" but with "customExtensions" leaves mask0 at -65, so bit 4 is
        // still set and the constructor replaces the null length with its default. The trailing
        // null fills the default-constructor marker parameter.
        return localConstructor.newInstance(
            id ?: throw Util.missingProperty("id", "id", reader),
            rating ?: throw Util.missingProperty("rating", "contentrating", reader),
            genre ?: throw Util.missingProperty("genre", "genre", reader),
            channel ?: throw Util.missingProperty("channel", "channel", reader),
            length,
            language ?: throw Util.missingProperty("language", "language", reader),
            customExtensions,
            mask0,
            null
        )
    }

    override fun toJson(writer: JsonWriter, value_: APSContent?) {
        // The adapter rejects null itself, so callers that may pass null must wrap it with
        // nullSafe().
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        // Every property is written in a fixed order, including customExtensions, whose value is
        // handed to the map adapter even when it is null.
        writer.beginObject()
        writer.name("id")
        stringAdapter.toJson(writer, value_.id)
        writer.name("contentrating")
        stringAdapter.toJson(writer, value_.rating)
        writer.name("genre")
        stringAdapter.toJson(writer, value_.genre)
        writer.name("channel")
        stringAdapter.toJson(writer, value_.channel)
        writer.name("len")
        stringAdapter.toJson(writer, value_.length)
        writer.name("language")
        stringAdapter.toJson(writer, value_.language)
        writer.name("customExtensions")
        nullableMapOfStringAnyAdapter.toJson(writer, value_.customExtensions)
        writer.endObject()
    }

    /**
     * Holds the reflected constructor so the lookup happens at most once per adapter in the common
     * case. The annotation makes a reference stored by one thread visible to others, and threads
     * racing on the first call each find an equivalent constructor.
     */
    @Volatile
    private var constructorRef: Constructor<APSContent>? = null
}
