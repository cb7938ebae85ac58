/*
 * DRM system, read and written in JSON by its lowercase name.
 */
package com.ixletor.vstb7.platform.model

import com.squareup.moshi.Json

enum class DrmType {
    @Json(name = "none")
    NONE,
    @Json(name = "widevine")
    WIDEVINE,
    @Json(name = "playready")
    PLAYREADY
}
