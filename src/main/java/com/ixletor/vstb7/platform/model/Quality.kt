/*
 * Three quality levels, which Moshi reads and writes as lowercase JSON strings.
 */
package com.ixletor.vstb7.platform.model

import com.squareup.moshi.Json

enum class Quality {
    @Json(name = "low")
    LOW,
    @Json(name = "medium")
    MEDIUM,
    @Json(name = "high")
    HIGH
}
