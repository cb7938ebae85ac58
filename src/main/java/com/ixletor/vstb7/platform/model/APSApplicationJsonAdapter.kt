/*
 * Converts APSApplication to and from JSON objects with Moshi, handing each field to a child
 * adapter obtained once from the Moshi instance at construction. fromJson reads keys in any order
 * into local nullables, requires seven of them and treats customExtensions as optional. A bitmask
 * records whether that key appeared and decides which constructor builds the result. toJson writes
 * all eight keys in a fixed order, and a reflected constructor is cached in a field shared across
 * calls.
 */
package com.ixletor.vstb7.platform.model

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

class APSApplicationJsonAdapter(moshi: Moshi) : JsonAdapter<APSApplication>() {

    /**
     * The position of each name is the index selectName returns, so the when branches in fromJson
     * must keep this order; the JSON keys storeurl and ext differ from the property names they
     * fill.
     */
    private val options: JsonReader.Options =
        JsonReader.Options.of("id", "name", "domain", "bundle", "storeurl", "content", "ext",
            "customExtensions")
    /**
     * This one String adapter serves all five string fields, not only id.
     */
    private val stringAdapter: JsonAdapter<String> =
        moshi.adapter(String::class.java, emptySet(), "id")
    private val contentAdapter: JsonAdapter<APSContent> =
        moshi.adapter(APSContent::class.java, emptySet(), "content")
    private val appExtensionAdapter: JsonAdapter<APSApplicationExtension> =
        moshi.adapter(APSApplicationExtension::class.java, emptySet(), "appExtension")
    private val customExtensionsAdapter: JsonAdapter<Map<String, Any>?> = moshi.adapter(
        Types.newParameterizedType(Map::class.java, String::class.java, Any::class.java),
        emptySet(), "customExtensions")
    @Volatile
    private var constructorRef: Constructor<APSApplication>? = null

    override fun toString(): String {
        // Capacity 36 is the exact length: 21 characters of the prefix, 14 of the class name and 1
        // for the closing parenthesis.
        return buildString(36) {
            append("GeneratedJsonAdapter(").append("APSApplication").append(')')
        }
    }

    override fun fromJson(reader: JsonReader): APSApplication? {
        var id: String? = null
        var name: String? = null
        var domain: String? = null
        var bundle: String? = null
        var storeURL: String? = null
        var content: APSContent? = null
        var appExtension: APSApplicationExtension? = null
        var customExtensions: Map<String, Any>? = null
        // All bits set means every parameter takes its default, and clearing a bit marks that
        // parameter as supplied; only bit 7, for customExtensions, is ever cleared.
        var mask0 = -1
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                0 -> {
                    // A present-but-null value for a required key fails at once with
                    // unexpectedNull, naming both the property and the JSON key.
                    id = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("id",
                        "id", reader)
                }
                1 -> {
                    name = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("name",
                        "name", reader)
                }
                2 -> {
                    domain = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("domain",
                        "domain", reader)
                }
                3 -> {
                    bundle = stringAdapter.fromJson(reader) ?: throw
                    Util.unexpectedNull("bundle", "bundle", reader)
                }
                4 -> {
                    storeURL = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("storeURL",
                        "storeurl", reader)
                }
                5 -> {
                    content = contentAdapter.fromJson(reader) ?: throw Util.unexpectedNull("content",
                        "content", reader)
                }
                6 -> {
                    appExtension = appExtensionAdapter.fromJson(reader) ?: throw Util.unexpectedNull(
                        "appExtension", "ext", reader)
                }
                7 -> {
                    // Clearing bit 7 records that the key appeared, even with a null value, which
                    // this field accepts unlike the others.
                    mask0 = mask0 and 0xffffff7f.toInt()
                    customExtensions = customExtensionsAdapter.fromJson(reader)
                }
                -1 -> {
                    // Unknown keys are skipped together with their values, so extra fields in the
                    // input cause no error.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // If customExtensions was seen, mask0 equals 0xffffff7f and the primary constructor gets
        // the parsed value directly; for input lacking the key, mask0 stays -1 and the defaults
        // constructor fills it. Required fields still absent fail with missingProperty on either
        // path.
        if (mask0 == 0xffffff7f.toInt()) {
            return APSApplication(id ?: throw Util.missingProperty("id", "id", reader),
                name ?: throw Util.missingProperty("name", "name", reader),
                domain ?: throw Util.missingProperty("domain", "domain", reader),
                bundle ?: throw Util.missingProperty("bundle", "bundle", reader),
                storeURL ?: throw Util.missingProperty("storeURL", "storeurl", reader),
                content ?: throw Util.missingProperty("content", "content", reader),
                appExtension ?: throw Util.missingProperty("appExtension", "ext", reader),
                customExtensions)
        }
        // The defaults constructor takes the eight values, the int mask and a marker argument that
        // is passed as null.
        val localConstructor = this.constructorRef
            ?: APSApplication::class.java.getDeclaredConstructor(
            String::class.java,
            String::class.java,
            String::class.java,
            String::class.java,
            String::class.java,
            APSContent::class.java,
            APSApplicationExtension::class.java,
            Map::class.java,
            Integer.TYPE,
            Util.DEFAULT_CONSTRUCTOR_MARKER).also { this.constructorRef = it }
        return localConstructor.newInstance(
            id ?: throw Util.missingProperty("id", "id", reader),
            name ?: throw Util.missingProperty("name", "name", reader),
            domain ?: throw Util.missingProperty("domain", "domain", reader),
            bundle ?: throw Util.missingProperty("bundle", "bundle", reader),
            storeURL ?: throw Util.missingProperty("storeURL", "storeurl", reader),
            content ?: throw Util.missingProperty("content", "content", reader),
            appExtension ?: throw Util.missingProperty("appExtension", "ext", reader),
            customExtensions, mask0,
            null)
    }

    override fun toJson(writer: JsonWriter, value: APSApplication?) {
        // A null value cannot be written directly; callers must wrap the adapter with nullSafe.
        if (value == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("id")
        stringAdapter.toJson(writer, value.id)
        writer.name("name")
        stringAdapter.toJson(writer, value.name)
        writer.name("domain")
        stringAdapter.toJson(writer, value.domain)
        writer.name("bundle")
        stringAdapter.toJson(writer, value.bundle)
        writer.name("storeurl")
        stringAdapter.toJson(writer, value.storeURL)
        writer.name("content")
        contentAdapter.toJson(writer, value.content)
        writer.name("ext")
        appExtensionAdapter.toJson(writer, value.appExtension)
        writer.name("customExtensions")
        customExtensionsAdapter.toJson(writer, value.customExtensions)
        writer.endObject()
    }
}
