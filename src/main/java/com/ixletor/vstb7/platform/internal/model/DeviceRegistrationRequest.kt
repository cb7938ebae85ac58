/*
 * JSON body of a device registration: the device id under "UniqueId" and an optional proxy id
 * under "castDeviceId".
 */
package com.ixletor.vstb7.platform.internal.model

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class DeviceRegistrationRequest(
    @Json(name = "UniqueId") val deviceID: String,
    @Json(name = "castDeviceId") val proxyDeviceID: String? = null
)
