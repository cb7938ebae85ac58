/*
 * Two content kinds, read from and written as the lower-case JSON names live and vod.
 */
package com.ixletor.vstb7.platform.model

import com.squareup.moshi.Json

enum class ConsumptionType {
    @Json(name = "live")
    LIVE,

    @Json(name = "vod")
    VOD
}
