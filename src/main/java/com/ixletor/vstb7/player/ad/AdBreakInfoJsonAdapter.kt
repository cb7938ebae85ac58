/*
 * Converts AdBreakInfo to and from JSON with Moshi. Keys are matched against a fixed options
 * table, and each value goes to a per-type adapter built once from the given Moshi. fromJson
 * gathers values into locals and records in a bit mask which defaulted properties it saw. It then
 * calls either the primary constructor or a cached synthetic defaults constructor. A required
 * property that is null or absent makes fromJson throw.
 */
package com.ixletor.vstb7.player.ad

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

/**
 * [AdBreakInfo] json adapter to support its serialization and deserialization
 */
class AdBreakInfoJsonAdapter(moshi: Moshi) : JsonAdapter<AdBreakInfo>() {

    /**
     * The order of these keys sets the index that selectName returns, so each when branch below
     * depends on it; reordering keys without changing the branches would assign values to the
     * wrong property.
     */
    private val options: JsonReader.Options = JsonReader.Options.of(
        "adBreakID",
        "contentTimePosition",
        "adSequencePosition", "adBreakStartTimeOffsetMs",
        "remainingTimeMs",
        "durationMs",
        "totalAds",
        "adBreakIndex"

    )

    private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(), "adBreakID")

    private val adContentTimePositionAdapter: JsonAdapter<AdContentTimePosition> =
        moshi.adapter(AdContentTimePosition::class.java, emptySet(), "contentTimePosition")

    /**
     * One int adapter serves adSequencePosition, totalAds and adBreakIndex, just as doubleAdapter
     * serves all three double properties.
     */
    private val intAdapter: JsonAdapter<Int> = moshi.adapter(Int::class.java, emptySet(), "adSequencePosition")

    private val doubleAdapter: JsonAdapter<Double> =
        moshi.adapter(Double::class.java, emptySet(), "adBreakStartTimeOffsetMs")

    /**
     * The reflective constructor lookup happens on first need and is then cached; volatile makes
     * the stored reference visible to other threads.
     */
    @Volatile
    private var constructorRef: Constructor<AdBreakInfo>? = null

    override fun toString(): String = StringBuilder(33).run {
        append("GeneratedJsonAdapter").append('(').append("AdBreakInfo").append(')').toString()
    }

    override fun fromJson(reader: JsonReader): AdBreakInfo {
        var _adBreakID: String? = null
        var _contentTimePosition: AdContentTimePosition? = null
        var _adSequencePosition: Int? = null
        // These zero placeholders reach AdBreakInfo only when their key was read; otherwise the
        // mask tells the defaults constructor to ignore them.
        var _adBreakStartTimeOffsetMs: Double = 0.0
        var _remainingTimeMs: Double = 0.0
        var _durationMs: Double = 0.0
        var _totalAds: Int? = null
        var _adBreakIndex: Int = 0

        var _mask = -1 // a bit is cleared for each property with a default value that was read

        reader.beginObject()

        while (reader.hasNext()) {
            when (reader.selectName(options)) {

                -1 -> {
                    // A -1 result means the key is unknown and selectName has not consumed the
                    // name, so both name and value are skipped and unknown keys are ignored.
                    reader.skipName()
                    reader.skipValue()
                }

                0 -> {
                    // An explicit JSON null fails here, while an absent key is reported only after
                    // the object is closed.
                    _adBreakID = stringAdapter.fromJson(reader)
                        ?: throw Util.unexpectedNull("adBreakID", "adBreakID", reader)

                }

                1 -> {
                    _contentTimePosition = adContentTimePositionAdapter.fromJson(reader)
                        ?: throw Util.unexpectedNull("contentTimePosition", "contentTimePosition", reader)
                }

                2 -> {
                    _adSequencePosition = intAdapter.fromJson(reader)
                        ?: throw Util.unexpectedNull("adSequencePosition", "adSequencePosition", reader)
                }

                3 -> {
                    _adBreakStartTimeOffsetMs = doubleAdapter.fromJson(reader)
                        ?: throw Util.unexpectedNull(
                            "adBreakStartTimeOffsetMs", "adBreakStartTimeOffsetMs",
                            reader
                        )

                    // Bit n matches constructor parameter n, so clearing bit 3 (value 8) marks
                    // adBreakStartTimeOffsetMs, the fourth parameter, as supplied.
                    _mask = _mask and (8.inv())

                }

                4 -> {
                    _remainingTimeMs = doubleAdapter.fromJson(reader)
                        ?: throw Util.unexpectedNull("remainingTimeMs", "remainingTimeMs", reader)

                    _mask = _mask and (16.inv())

                }

                5 -> {
                    _durationMs = doubleAdapter.fromJson(reader)
                        ?: throw Util.unexpectedNull("durationMs", "durationMs", reader)

                    _mask = _mask and (32.inv())
                }

                6 -> {
                    _totalAds = intAdapter.fromJson(reader)
                        ?: throw Util.unexpectedNull("totalAds", "totalAds", reader)
                }

                7 -> {

                    _adBreakIndex = intAdapter.fromJson(reader)
                        ?: throw Util.unexpectedNull("adBreakIndex", "adBreakIndex", reader)

                    // Bit 7 maps to adBreakIndex, the eighth parameter; bit 6 (totalAds) is never
                    // cleared because that property has no default.
                    _mask = _mask and (128.inv())

                }

            }

        }

        reader.endObject()

        // Clearing 8, 16, 32 and 128 from -1 removes 0xB8 and leaves -0xB9, so this branch runs
        // only when all four defaulted keys were read.
        return if (_mask == -0xB9 /* every property with a default value was present */) {
            AdBreakInfo(
                adBreakID = _adBreakID
                    ?: throw Util.missingProperty("adBreakID", "adBreakID", reader),

                contentTimePosition = _contentTimePosition
                    ?: throw Util.missingProperty("contentTimePosition", "contentTimePosition", reader),

                adSequencePosition = _adSequencePosition
                    ?: throw Util.missingProperty("adSequencePosition", "adSequencePosition", reader),

                totalAds = _totalAds
                    ?: throw Util.missingProperty("totalAds", "totalAds", reader),

                adBreakStartTimeOffsetMs = _adBreakStartTimeOffsetMs,
                remainingTimeMs = _remainingTimeMs,
                durationMs = _durationMs,
                adBreakIndex = _adBreakIndex
            )
        } else {
            // The parameter list mirrors the synthetic constructor Kotlin emits for default
            // arguments: the eight properties, then the int mask, then the marker type.
            val localConstructor = constructorRef
                ?: AdBreakInfo::class.java.getDeclaredConstructor(
                    String::class.java, AdContentTimePosition::class.java,
                    Int::class.java, Double::class.java, Double::class.java,
                    Double::class.java, Int::class.java, Int::class.java, Int::class.java,
                    Util.DEFAULT_CONSTRUCTOR_MARKER
                ).also { constructorRef = it }

            // A set mask bit makes the constructor use the declared default. For example, with
            // durationMs missing, bit 5 (32) stays set, so durationMs becomes -1.0 and the 0.0
            // placeholder is dropped. The trailing null fills the marker parameter.
            localConstructor.newInstance(
                _adBreakID ?: throw Util.missingProperty("adBreakID", "adBreakID", reader),
                _contentTimePosition
                    ?: throw Util.missingProperty("contentTimePosition", "contentTimePosition", reader),
                _adSequencePosition
                    ?: throw Util.missingProperty("adSequencePosition", "adSequencePosition", reader),
                _adBreakStartTimeOffsetMs, _remainingTimeMs,
                _durationMs,
                _totalAds ?: throw Util.missingProperty("totalAds", "totalAds", reader),
                _adBreakIndex, _mask, null
            )
        }

    }

    override fun toJson(writer: JsonWriter, value_: AdBreakInfo?) {
        // This adapter always writes an object, so nullable values must be wrapped with nullSafe.
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }

        // Every property is written, including defaults such as -1.0 or Int.MIN_VALUE, so output
        // read back through fromJson takes the primary-constructor branch.
        writer.beginObject()

        writer.name("adBreakID")
        stringAdapter.toJson(writer, value_.adBreakID)

        writer.name("contentTimePosition")
        adContentTimePositionAdapter.toJson(writer, value_.contentTimePosition)

        writer.name("adSequencePosition")
        intAdapter.toJson(writer, value_.adSequencePosition)

        writer.name("adBreakStartTimeOffsetMs")
        doubleAdapter.toJson(writer, value_.adBreakStartTimeOffsetMs)


        writer.name("remainingTimeMs")
        doubleAdapter.toJson(writer, value_.remainingTimeMs)


        writer.name("durationMs")
        doubleAdapter.toJson(writer, value_.durationMs)


        writer.name("totalAds")
        intAdapter.toJson(writer, value_.totalAds)


        writer.name("adBreakIndex")
        intAdapter.toJson(writer, value_.adBreakIndex)


        writer.endObject()
    }
}
