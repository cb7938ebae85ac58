/*
 * Holds a secret, an expiry and a deviceId read from JSON, all required and with no defaults;
 * toString prints all three fields.
 */
package com.ixletor.vstb7.platform.model

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class ClientRegistrationToken(
    @Json(name = "secret") val jwaSecret: String,
    @Json(name = "expiry") val expireInSeconds: Long,
    @Json(name = "deviceId") val deviceID: String
) {
    override fun toString(): String {
        return "[ secret: $jwaSecret, expiry: $expireInSeconds, deviceId: $deviceID ]"
    }
}
