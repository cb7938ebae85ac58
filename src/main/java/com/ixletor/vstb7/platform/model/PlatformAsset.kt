package com.ixletor.vstb7.platform.model

/**
 * A content item to authorize for playback.
 */
data class PlatformAsset(
    val mediaID: String,
    val mediaType: MediaType,
    val consumptionType: ConsumptionType,
    val catalogType: String,
    val drmType: DrmType,
    val delivery: Delivery = Delivery.STREAMING,
    val quality: Quality? = null,
    val playbackMode: PlaybackMode? = null,
    val primaryContentId: String? = null,
    val eventId: String? = null,
    val startTime: String? = null,
    val endTime: String? = null,
    val disableSsai: Boolean? = false,
    val urlParameters: Map<String, String>? = null,
    val custom: Map<String, Any>? = null
)
