/*
 * Lists streaming media formats, with Moshi reading and writing each as the lowercase JSON string
 * in its annotation.
 */
package com.ixletor.vstb7.platform.model

import com.squareup.moshi.Json

public enum class MediaType {
  @Json(name = "dash")
  DASH,
  @Json(name = "hls")
  HLS,
  @Json(name = "ss")
  SMOOTH_STREAMING,
  @Json(name = "mp4")
  MP4,
}
