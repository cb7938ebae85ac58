package com.ixletor.vstb7.player.triton.internal.sbm.model

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

/**
 * One sideband metadata event of a Triton stream: its name (track, ad, sweeper, speech), its
 * position in the stream in milliseconds and the cue point's parameters.
 */
@JsonClass(generateAdapter = true)
data class StreamSidebandMetadata(
    @Json(name = "name") val name: String,
    @Json(name = "timestamp") val timestampMs: Long,
    @Json(name = "parameters") val cuePointParameters: Map<String, Any?> = emptyMap()
)
