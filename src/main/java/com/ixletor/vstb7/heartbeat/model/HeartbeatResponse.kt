/*
 * Holds a decoded JSON reply as an immutable Moshi data class. Each JSON key is bound explicitly
 * by @Json, so the pgm-prefixed keys fill program-named properties. Enum-typed and nested fields
 * are decoded by their own adapters.
 */
package com.ixletor.vstb7.heartbeat.model

import com.ixletor.vstb7.player.event.BlackoutAction
import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

/**
 * Moshi generates this adapter at build time. Because every property defaults to null, a key
 * missing from the JSON leaves that property null instead of failing. The custom object decodes
 * into a map of raw JSON values.
 */
@JsonClass(generateAdapter = true)
data class HeartbeatResponse(
    @Json(name = "heartbeatToken")
    val heartbeatToken: String? = null,
    @Json(name = "blackoutUrl")
    val blackoutUrl: String? = null,
    @Json(name = "blackoutAction")
    val blackoutAction: BlackoutAction? = null,
    @Json(name = "liveStartTime")
    val liveStartTime: String? = null,
    @Json(name = "liveEndTime")
    val liveEndTime: String? = null,
    @Json(name = "pgmId")
    val programId: String? = null,
    @Json(name = "pgmStartTime")
    val programStartTime: String? = null,
    @Json(name = "pgmEndTime")
    val programEndTime: String? = null,
    @Json(name = "pgmBlackout")
    val programBlackout: Boolean? = null,
    @Json(name = "livePlaybackMode")
    val livePlaybackMode: PlaybackMode? = null,
    @Json(name = "heartbeatAction")
    val heartbeatAction: HeartbeatAction? = null,
    @Json(name = "live360Enabled")
    val live360Enabled: Boolean? = null,
    @Json(name = "live360StartTime")
    val live360StartTime: String? = null,
    @Json(name = "live360EndTime")
    val live360EndTime: String? = null,
    @Json(name = "live360ContentId")
    val live360ContentId: String? = null,
    @Json(name = "custom")
    val custom: Map<String, Any?>? = null,
)
