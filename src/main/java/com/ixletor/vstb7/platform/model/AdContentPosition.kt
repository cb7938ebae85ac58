/*
 * Ad placement within content; Moshi reads and writes the lowercase names given.
 */
package com.ixletor.vstb7.platform.model

import com.squareup.moshi.Json

enum class AdContentPosition {
  @Json(name = "preroll")
  PREROLL,
  @Json(name = "midroll")
  MIDROLL,
  @Json(name = "postroll")
  POSTROLL
}
