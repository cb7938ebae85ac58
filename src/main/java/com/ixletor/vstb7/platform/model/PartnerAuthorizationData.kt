/*
 * Holds partner deeplink details, with Moshi mapping the JSON keys named below to these fields;
 * deeplinkToken may be null.
 */
package com.ixletor.vstb7.platform.model

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
public data class PartnerAuthorizationData(
  @Json(name = "contentId") public val contentID: String,
  @Json(name = "deeplinkUrl") public val deeplinkURL: String,
  @Json(name = "deeplinkToken") public val deeplinkToken: String?,
)
