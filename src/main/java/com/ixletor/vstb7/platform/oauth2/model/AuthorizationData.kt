package com.ixletor.vstb7.platform.oauth2.model

import com.squareup.moshi.JsonClass

/**
 * The platform's OAuth access token. When the server states no lifetime, one hour is assumed.
 */
@JsonClass(generateAdapter = true)
data class AuthorizationData(
    val accessToken: String,
    val tokenExpiresInSeconds: Int = 3600,
    val tokenType: String,
    val scope: String? = null
) {
    companion object {
        /** No token: what the store holds before the first authorization or after disposal. */
        @JvmField
        val EMPTY = AuthorizationData(accessToken = "", tokenExpiresInSeconds = 0, tokenType = "")
    }
}
