/*
 * Delivery mode, written in JSON as lowercase "streaming".
 */
package com.ixletor.vstb7.platform.model

import com.squareup.moshi.Json

enum class Delivery {
    @Json(name = "streaming")
    STREAMING
}
