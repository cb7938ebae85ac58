/*
 * What QPNxgCastAuthorizer.castMedia needs to cast one item: the platform asset's fields, the receiver's
 * headers, analytics, metadata and bookmark data, and the title and image the sender shows.
 */
package com.ixletor

import com.ixletor.vstb7.platform.model.DrmType
import com.ixletor.vstb7.platform.model.MediaType
import com.ixletor.vstb7.platform.model.PlaybackMode

class CastAuthConfig(
    val mediaId: String,
    val consumptionType: String,
    val catalogType: String,
    val mediaType: MediaType,
    val drmType: DrmType,
    val playbackMode: PlaybackMode?,
    val eventId: String?,
    val startTime: String?,
    val endTime: String?,
    val initialPlaybackPositionMs: Long,
    val urlParameters: Map<String, String>?,
    val headers: Map<String, String>?,
    val flAnalyticsData: Map<String, Any>?,
    val videoAnalyticsData: Map<String, Any>?,
    val metadata: Map<String, Any>?,
    val bookmarkData: Map<String, Any>?,
    val title: String,
    val uri: String,
)
