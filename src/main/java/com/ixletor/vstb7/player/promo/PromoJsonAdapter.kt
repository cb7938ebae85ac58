/*
 * Converts Promo objects to and from JSON objects keyed contentId, catalogType, duration, start,
 * end, skippable and skipOffset. fromJson reads each key into a local variable through shared
 * String, Double and Boolean adapters and records in a bit mask which defaulted keys appeared. It
 * then builds the Promo through the primary constructor, or through a reflective defaults
 * constructor cached in constructorRef when a default is needed. toJson writes all seven keys back
 * in a fixed order.
 */
package com.ixletor.vstb7.player.promo

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

@Suppress("NAME_SHADOWING")
class PromoJsonAdapter(moshi: Moshi): JsonAdapter<Promo>() {
    /**
     * selectName returns the index of a name in this list, so this order must match the when
     * branches in fromJson.
     */
    private val options: JsonReader.Options =
        JsonReader.Options.of("contentId", "catalogType", "duration", "start", "end", "skippable",
                "skipOffset")

    private val stringAdapter: JsonAdapter<String> =
            moshi.adapter(String::class.java, emptySet(), "id")

    private val doubleAdapter: JsonAdapter<Double> = moshi.adapter(Double::class.java, emptySet(),
            "durationMs")

    private val booleanAdapter: JsonAdapter<Boolean> =
            moshi.adapter(Boolean::class.java, emptySet(), "isSkippable")

    @Volatile
    private var constructorRef: Constructor<Promo>? = null

    override fun toString(): String = "GeneratedJsonAdapter(Promo)"

    override fun fromJson(reader: JsonReader): Promo {
        var durationMs: Double? = null
        var startTimeOffsetMs: Double? = null
        var endTimeOffsetMs: Double? = null
        var isSkippable: Boolean = false
        // Only a placeholder: when skipOffset is absent, bit 6 of mask stays set and the
        // constructor uses the Promo default of -1.0 instead.
        var skipOffsetMs: Double = 0.0
        // All bits start set, and each cleared bit means the matching defaulted parameter was read
        // from the JSON.
        var mask = -1

        var id: String? = null
        var type: String? = null

        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                0 -> {
                    // An explicit JSON null for any key throws here, while an absent key is only
                    // caught after the loop; a repeated key overwrites the earlier value.
                    id = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("id",
                            "contentId", reader)
                }
                1 -> {
                    type = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("type",
                            "catalogType", reader)
                }
                2 -> {
                    durationMs = doubleAdapter.fromJson(reader) ?: throw Util.unexpectedNull(
                            "durationMs", "duration", reader)
                }
                3 -> {
                    startTimeOffsetMs = doubleAdapter.fromJson(reader) ?: throw Util.unexpectedNull(
                            "startTimeOffsetMs", "start", reader)
                }
                4 -> {
                    endTimeOffsetMs = doubleAdapter.fromJson(reader) ?: throw Util.unexpectedNull(
                            "endTimeOffsetMs", "end", reader)
                }
                5 -> {
                    isSkippable = booleanAdapter.fromJson(reader) ?: throw Util.unexpectedNull(
                            "isSkippable", "skippable", reader)
                    // Clears bit 5 (0x20), which matches the position of isSkippable in the
                    // constructor parameter list.
                    mask = mask and 0xffffffdf.toInt()
                }
                6 -> {
                    skipOffsetMs = doubleAdapter.fromJson(reader) ?: throw Util.unexpectedNull(
                            "skipOffsetMs", "skipOffset", reader)
                    mask = mask and 0xffffffbf.toInt()
                }
                -1 -> {
                    // selectName returns -1 for keys outside options, and these keys are dropped
                    // together with their values.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()

        // -1 with bits 5 and 6 cleared is -1 - 32 - 64 = -97, so both optional keys were present
        // and no defaults are needed.
        if (mask == -97) {
            return Promo(
                    id = id ?: throw Util.missingProperty("id", "contentId", reader),
                    type = type ?: throw Util.missingProperty("type", "catalogType", reader),
                    durationMs = durationMs ?: throw Util.missingProperty("durationMs", "duration",
                            reader),
                    startTimeOffsetMs = startTimeOffsetMs ?: throw Util.missingProperty(
                            "startTimeOffsetMs", "start", reader),
                    endTimeOffsetMs = endTimeOffsetMs ?: throw Util.missingProperty(
                            "endTimeOffsetMs", "end", reader),
                    isSkippable = isSkippable,
                    skipOffsetMs = skipOffsetMs
            )
        } else {
            // For example, JSON with skippable but no skipOffset gives mask -33; passing that mask
            // makes the constructor apply the default for bit 6, so skipOffsetMs becomes -1.0.
            val constructorRef = this.constructorRef ?: (Promo::class.java.getDeclaredConstructor(
                    String::class.java,
                    String::class.java,
                    Double::class.javaPrimitiveType,
                    Double::class.javaPrimitiveType,
                    Double::class.javaPrimitiveType,
                    Boolean::class.javaPrimitiveType,
                    Double::class.javaPrimitiveType,
                    Int::class.javaPrimitiveType,
                    Util.DEFAULT_CONSTRUCTOR_MARKER
            ).also { constructorRef = it } )

            return constructorRef.newInstance(
                    id ?: throw Util.missingProperty("id", "contentId", reader),
                    type ?: throw Util.missingProperty("type", "catalogType", reader),
                    durationMs ?: throw Util.missingProperty("durationMs", "duration", reader),
                    startTimeOffsetMs ?: throw Util.missingProperty("startTimeOffsetMs", "start",
                            reader),
                    endTimeOffsetMs ?: throw Util.missingProperty("endTimeOffsetMs", "end", reader),
                    isSkippable,
                    skipOffsetMs,
                    mask,
                    /* DefaultConstructorMarker */ null)
        }
    }

    /**
     * Writes every key, including skippable and skipOffset even when they hold their defaults; a
     * null Promo throws.
     */
    override fun toJson(writer: JsonWriter, value_: Promo?) {
        val value = value_ ?: throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        writer.beginObject()
        writer.name("contentId")
        stringAdapter.toJson(writer, value.id)
        writer.name("catalogType")
        stringAdapter.toJson(writer, value.type)
        writer.name("duration")
        doubleAdapter.toJson(writer, value.durationMs)
        writer.name("start")
        doubleAdapter.toJson(writer, value.startTimeOffsetMs)
        writer.name("end")
        doubleAdapter.toJson(writer, value.endTimeOffsetMs)
        writer.name("skippable")
        booleanAdapter.toJson(writer, value.isSkippable)
        writer.name("skipOffset")
        doubleAdapter.toJson(writer, value.skipOffsetMs)
        writer.endObject()
    }

}
