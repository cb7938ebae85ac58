package com.ixletor.vstb7.cast.model

import com.squareup.moshi.JsonClass

/**
 * What the sender hands the cast receiver with a load request (as the media item's custom data):
 * the user's token, the content, and the caller's headers, analytics, metadata and bookmark data.
 */
@JsonClass(generateAdapter = true)
data class CastAsset(
    val userAuthToken: String,
    val platformAsset: CastPlatformAsset,
    val headers: Map<String, String>? = null,
    val flAnalyticsData: Map<String, Any>? = null,
    val videoAnalyticsData: Map<String, Any>? = null,
    val custom: Map<String, Any>? = null,
    val metadata: Map<String, Any>? = null,
    val bookmarkData: Map<String, Any>? = null,
)
