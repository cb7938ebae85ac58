/*
 * Built from a JSON object with a required token and an optional expires_in string that is null
 * when absent; Moshi generates its adapter.
 */
package com.ixletor.vstb7.platform.model

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class AdobePrimetimeAuthResponse(
    @Json(name = "token") val token: String,
    @Json(name = "expires_in") val tokenExpiryInSeconds: String? = null
)
