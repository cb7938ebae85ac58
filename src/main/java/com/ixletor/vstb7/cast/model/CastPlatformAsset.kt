package com.ixletor.vstb7.cast.model

import com.ixletor.vstb7.platform.model.ConsumptionType
import com.ixletor.vstb7.platform.model.DrmType
import com.ixletor.vstb7.platform.model.MediaType
import com.ixletor.vstb7.platform.model.PlaybackMode
import com.squareup.moshi.JsonClass

/**
 * The content the cast receiver authorizes and plays; a start position of -1 or lower leaves the
 * start to the receiver.
 */
@JsonClass(generateAdapter = true)
data class CastPlatformAsset(
    val mediaID: String,
    val consumptionType: ConsumptionType,
    val catalogType: String,
    val mediaType: MediaType,
    val drmType: DrmType,
    val playbackMode: PlaybackMode? = null,
    val eventId: String? = null,
    val startTime: String? = null,
    val endTime: String? = null,
    val initialPlaybackPositionMs: Long = -1,
    val urlParameters: Map<String, String>? = null,
)
