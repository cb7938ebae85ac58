package com.ixletor.vstb7.streamconcurrency.internal

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

/** Body of a stream-create call that names only the device (JSON `deviceId`). */
@JsonClass(generateAdapter = true)
internal data class ClientID(@Json(name = "deviceId") val id: String)
