/*
 * One ad entry with start and end integers, placement, provider and URL; the generated adapter
 * requires every field.
 */
package com.ixletor.vstb7.platform.model

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class AdMetadata(
  @Json(name = "start") val start: Int,
  @Json(name = "end") val end: Int,
  @Json(name = "type") val type: AdContentPosition,
  @Json(name = "provider") val provider: String,
  @Json(name = "url") val url: String
)
