/*
 * Holds a heartbeat payload for Moshi. Device and item ids are required, while offset, catalog
 * type and primary content id may be absent.
 */
package com.ixletor.vstb7.heartbeat.model

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class HeartbeatRequest(
    @Json(name = "deviceId") val deviceId: String,
    @Json(name = "itemId") val itemId: String,
    @Json(name = "offset") val offsetMs: Long? = null,
    @Json(name = "cty") val catalogType: String? = null,
    @Json(name = "prid") val primaryContentId: String? = null,
)
