package com.ixletor.vstb7.cast.model

import com.ixletor.vstb7.platform.PlatformClient
import com.squareup.moshi.JsonClass

/**
 * The message that has the receiver register itself as a device of the user: the user's token and
 * the sender's platform clients.
 */
@JsonClass(generateAdapter = true)
data class DeviceRegistrationMessage(
    val userAuthToken: String,
    val platformClient: PlatformClient,
    val proxyPlatformClient: PlatformClient,
)
