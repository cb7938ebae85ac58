package com.ixletor.vstb7.platform

import com.squareup.moshi.JsonClass

/**
 * The signed-in user's token, sent as X-Authorization on every authorized platform call.
 */
@JsonClass(generateAdapter = true)
data class UserAuthorizationData(
    val accessToken: String
)
