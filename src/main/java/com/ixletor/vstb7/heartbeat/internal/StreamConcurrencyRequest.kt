/*
 * JSON object with a required deviceId and three optional strings written under the keys itemId,
 * cty and prid.
 */
package com.ixletor.vstb7.heartbeat.internal

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
internal data class StreamConcurrencyRequest(
    @Json(name = "deviceId")
    val deviceId: String,
    @Json(name = "itemId")
    val contentId: String? = null,
    @Json(name = "cty")
    val catalogType: String? = null,
    @Json(name = "prid")
    val primaryContentId: String? = null,
)
