/*
 * Converts HeartbeatResponse to and from a JSON object with sixteen optional keys, some of which
 * use short wire names such as pgmId for programId. fromJson reads keys in any order through the
 * options table and hands each value to a child adapter for its type. It records which keys it saw
 * in a bitmask. If all sixteen were seen it calls the ordinary constructor; otherwise it uses a
 * cached reflective constructor that lets absent keys take the class's default values. toJson
 * always writes the same sixteen names in table order.
 */
package com.ixletor.vstb7.heartbeat.model

import com.ixletor.vstb7.player.event.BlackoutAction
import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

/**
 * ```
 * GENERATED CODE - DO NOT MODIFY BY HAND
 * ```
 */
public class HeartbeatResponseJsonAdapter(moshi: Moshi) : JsonAdapter<HeartbeatResponse>() {
    /**
     * The position of each name here is both the index selectName returns and the bit fromJson
     * clears in mask_. Reordering or inserting a name means moving the matching when branch, mask
     * constant and constructor argument together.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("heartbeatToken",
            "blackoutUrl", "blackoutAction", "liveStartTime", "liveEndTime", "pgmId",
            "pgmStartTime", "pgmEndTime", "pgmBlackout", "livePlaybackMode", "heartbeatAction",
            "live360Enabled", "live360StartTime", "live360EndTime", "live360ContentId", "custom")

    /**
     * One shared String? adapter reads and writes all ten string fields.
     */
    private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java,
            emptySet(), "heartbeatToken")

    private val nullableBlackoutActionAdapter: JsonAdapter<BlackoutAction?> =
            moshi.adapter(BlackoutAction::class.java, emptySet(), "blackoutAction")

    /**
     * javaObjectType requests the boxed Boolean adapter so that a JSON null can be held; this one
     * adapter serves both pgmBlackout and live360Enabled.
     */
    private val nullableBooleanAdapter: JsonAdapter<Boolean?> = moshi.adapter(Boolean::class.javaObjectType,
            emptySet(), "programBlackout")

    private val nullablePlaybackModeAdapter: JsonAdapter<PlaybackMode?> =
            moshi.adapter(PlaybackMode::class.java, emptySet(), "livePlaybackMode")

    private val nullableHeartbeatActionAdapter: JsonAdapter<HeartbeatAction?> =
            moshi.adapter(HeartbeatAction::class.java, emptySet(), "heartbeatAction")

    /**
     * Map<String, Any> is requested as a parameterized type, so values come back in Moshi's
     * untyped form: nested maps, lists, strings, booleans, nulls, and Double for every number.
     */
    private val nullableMapOfStringAnyAdapter: JsonAdapter<Map<String, Any?>?> =
            moshi.adapter(Types.newParameterizedType(Map::class.java, String::class.java,
            Any::class.java), emptySet(), "custom")

    @Volatile
    private var constructorRef: Constructor<HeartbeatResponse>? = null

    /**
     * Capacity 39 is the exact length: 21 characters for "GeneratedJsonAdapter(", 17 for
     * "HeartbeatResponse" and 1 for ")".
     */
    public override fun toString(): String = buildString(39) {
            append("GeneratedJsonAdapter(").append("HeartbeatResponse").append(')') }

    public override fun fromJson(reader: JsonReader): HeartbeatResponse {
        var heartbeatToken: String? = null
        var blackoutUrl: String? = null
        var blackoutAction: BlackoutAction? = null
        var liveStartTime: String? = null
        var liveEndTime: String? = null
        var programId: String? = null
        var programStartTime: String? = null
        var programEndTime: String? = null
        var programBlackout: Boolean? = null
        var livePlaybackMode: PlaybackMode? = null
        var heartbeatAction: HeartbeatAction? = null
        var live360Enabled: Boolean? = null
        var live360StartTime: String? = null
        var live360EndTime: String? = null
        var live360ContentId: String? = null
        var custom: Map<String, Any?>? = null
        // Bit i stands for options index i and constructor parameter i. All 32 bits start set,
        // meaning "use the default". Each branch below clears its bit once that key is read, even
        // when the value is JSON null, so an explicit null overrides the default.
        var mask_: Int = -1
        reader.beginObject()
        while (reader.hasNext()) {
            // selectName matches the next name against options and returns its index, or -1 for a
            // name that is not listed.
            when (reader.selectName(options)) {
                -1 -> {
                    // An unrecognized key is consumed together with its value and ignored, so
                    // extra server keys do not fail parsing.
                    reader.skipName()
                    reader.skipValue()
                }
                0 -> {
                    // If a key is repeated, it is read again and the later value wins.
                    heartbeatToken = nullableStringAdapter.fromJson(reader)
                    // 0xfffffffe clears bit 0. The branches below clear bits 1 to 15 in the same
                    // way, from 0xfffffffd down to 0xffff7fff.
                    mask_ = mask_ and 0xfffffffe.toInt()
                }
                1 -> {
                    blackoutUrl = nullableStringAdapter.fromJson(reader)
                    mask_ = mask_ and 0xfffffffd.toInt()
                }
                2 -> {
                    blackoutAction = nullableBlackoutActionAdapter.fromJson(reader)
                    mask_ = mask_ and 0xfffffffb.toInt()
                }
                3 -> {
                    liveStartTime = nullableStringAdapter.fromJson(reader)
                    mask_ = mask_ and 0xfffffff7.toInt()
                }
                4 -> {
                    liveEndTime = nullableStringAdapter.fromJson(reader)
                    mask_ = mask_ and 0xffffffef.toInt()
                }
                5 -> {
                    programId = nullableStringAdapter.fromJson(reader)
                    mask_ = mask_ and 0xffffffdf.toInt()
                }
                6 -> {
                    programStartTime = nullableStringAdapter.fromJson(reader)
                    mask_ = mask_ and 0xffffffbf.toInt()
                }
                7 -> {
                    programEndTime = nullableStringAdapter.fromJson(reader)
                    mask_ = mask_ and 0xffffff7f.toInt()
                }
                8 -> {
                    programBlackout = nullableBooleanAdapter.fromJson(reader)
                    mask_ = mask_ and 0xfffffeff.toInt()
                }
                9 -> {
                    livePlaybackMode = nullablePlaybackModeAdapter.fromJson(reader)
                    mask_ = mask_ and 0xfffffdff.toInt()
                }
                10 -> {
                    heartbeatAction = nullableHeartbeatActionAdapter.fromJson(reader)
                    mask_ = mask_ and 0xfffffbff.toInt()
                }
                11 -> {
                    live360Enabled = nullableBooleanAdapter.fromJson(reader)
                    mask_ = mask_ and 0xfffff7ff.toInt()
                }
                12 -> {
                    live360StartTime = nullableStringAdapter.fromJson(reader)
                    mask_ = mask_ and 0xffffefff.toInt()
                }
                13 -> {
                    live360EndTime = nullableStringAdapter.fromJson(reader)
                    mask_ = mask_ and 0xffffdfff.toInt()
                }
                14 -> {
                    live360ContentId = nullableStringAdapter.fromJson(reader)
                    mask_ = mask_ and 0xffffbfff.toInt()
                }
                15 -> {
                    custom = nullableMapOfStringAnyAdapter.fromJson(reader)
                    mask_ = mask_ and 0xffff7fff.toInt()
                }
                else -> Unit
            }
        }
        reader.endObject()
        // 0xffff0000 means bits 0 to 15 are all cleared, so every key appeared and the plain
        // constructor runs without reflection. The upper sixteen bits are never touched.
        if (mask_ == 0xffff0000.toInt()) {
            return HeartbeatResponse(
                heartbeatToken = heartbeatToken,
                blackoutUrl = blackoutUrl,
                blackoutAction = blackoutAction,
                liveStartTime = liveStartTime,
                liveEndTime = liveEndTime,
                programId = programId,
                programStartTime = programStartTime,
                programEndTime = programEndTime,
                programBlackout = programBlackout,
                livePlaybackMode = livePlaybackMode,
                heartbeatAction = heartbeatAction,
                live360Enabled = live360Enabled,
                live360StartTime = live360StartTime,
                live360EndTime = live360EndTime,
                live360ContentId = live360ContentId,
                custom = custom
            )
        } else {
            // Looks up the constructor Kotlin adds for parameters with defaults: the sixteen
            // property types in order, then an Int mask and a DefaultConstructorMarker. Example: a
            // body with only heartbeatToken and pgmId clears bits 0 and 5, giving 0xffffffde. The
            // other fourteen parameters then take their defaults, and the nulls passed for them
            // are ignored.
            val konstructorRef: Constructor<HeartbeatResponse> = constructorRef ?:
                    HeartbeatResponse::class.java.getDeclaredConstructor(String::class.java,
                    String::class.java, BlackoutAction::class.java, String::class.java,
                    String::class.java, String::class.java, String::class.java, String::class.java,
                    Boolean::class.javaObjectType, PlaybackMode::class.java,
                    HeartbeatAction::class.java, Boolean::class.javaObjectType, String::class.java,
                    String::class.java, String::class.java, Map::class.java, Int::class.javaPrimitiveType,
                    Util.DEFAULT_CONSTRUCTOR_MARKER).also {
                    this.constructorRef = it } 
            // Any exception thrown inside the constructor reaches the caller wrapped in
            // InvocationTargetException.
            return konstructorRef.newInstance(
                heartbeatToken,
                blackoutUrl,
                blackoutAction,
                liveStartTime,
                liveEndTime,
                programId,
                programStartTime,
                programEndTime,
                programBlackout,
                livePlaybackMode,
                heartbeatAction,
                live360Enabled,
                live360StartTime,
                live360EndTime,
                live360ContentId,
                custom,
                mask_,
             /* DefaultConstructorMarker */ null
            )
        }
    }

    /**
     * Writes all sixteen names with the same wire names fromJson reads. Whether a null property's
     * name and value appear in the output depends on the writer's serializeNulls setting.
     */
    public override fun toJson(writer: JsonWriter, value_: HeartbeatResponse?) {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.") }
        writer.beginObject()
        writer.name("heartbeatToken")
        nullableStringAdapter.toJson(writer, value_.heartbeatToken)

        writer.name("blackoutUrl")
        nullableStringAdapter.toJson(writer, value_.blackoutUrl)

        writer.name("blackoutAction")
        nullableBlackoutActionAdapter.toJson(writer, value_.blackoutAction)

        writer.name("liveStartTime")
        nullableStringAdapter.toJson(writer, value_.liveStartTime)

        writer.name("liveEndTime")
        nullableStringAdapter.toJson(writer, value_.liveEndTime)

        // programId is written under pgmId to match options index 5; the program start time, end
        // time and blackout flag are renamed the same way.
        writer.name("pgmId")
        nullableStringAdapter.toJson(writer, value_.programId)

        writer.name("pgmStartTime")
        nullableStringAdapter.toJson(writer, value_.programStartTime)

        writer.name("pgmEndTime")
        nullableStringAdapter.toJson(writer, value_.programEndTime)

        writer.name("pgmBlackout")
        nullableBooleanAdapter.toJson(writer, value_.programBlackout)

        writer.name("livePlaybackMode")
        nullablePlaybackModeAdapter.toJson(writer, value_.livePlaybackMode)

        writer.name("heartbeatAction")
        nullableHeartbeatActionAdapter.toJson(writer, value_.heartbeatAction)

        writer.name("live360Enabled")
        nullableBooleanAdapter.toJson(writer, value_.live360Enabled)

        writer.name("live360StartTime")
        nullableStringAdapter.toJson(writer, value_.live360StartTime)

        writer.name("live360EndTime")
        nullableStringAdapter.toJson(writer, value_.live360EndTime)

        writer.name("live360ContentId")
        nullableStringAdapter.toJson(writer, value_.live360ContentId)

        // custom goes through the untyped map adapter, so its values must be kinds that adapter
        // can encode.
        writer.name("custom")
        nullableMapOfStringAnyAdapter.toJson(writer, value_.custom)

        writer.endObject()
    }
}
