package com.ixletor.vstb7.platform.model

import com.squareup.moshi.Json

/**
 * JSON strings must match the constant names exactly. Moshi's enum adapter rejects any other
 * string.
 */
enum class BlackoutAction {
    @Json(name = "ALLOW")
    ALLOW,
    @Json(name = "DENY")
    DENY,
    @Json(name = "ALLOW_WITH_UPGRADE")
    ALLOW_WITH_UPGRADE
}
