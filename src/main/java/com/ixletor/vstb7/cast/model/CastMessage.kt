package com.ixletor.vstb7.cast.model

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

/**
 * A message between the sender and the receiver on the cast channel; message is the payload (a
 * JSON value).
 */
@JsonClass(generateAdapter = true)
data class CastMessage(
    @Json(name = "messageName") val messageName: MessageName,
    @Json(name = "messageType") val messageType: MessageType,
    @Json(name = "messageOrigin") val messageOrigin: MessageOrigin,
    @Json(name = "message") val message: Any? = null,
)
