/*
 * Holds required deviceId and deviceInfo strings plus optional userId and profileId, which default
 * to null; each maps to a JSON key of the same name.
 */
package com.ixletor.vstb7.platform.model

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class AdobePrimetimeAuthRequest(
  @Json(name = "deviceId") val deviceId: String,
  @Json(name = "deviceInfo") val deviceInfo: String,
  @Json(name = "userId") val userId: String? = null,
  @Json(name = "profileId") val profileId: String? = null,
)
