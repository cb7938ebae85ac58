package com.ixletor.vstb7.platform.model

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

/**
 * [systemTime] is the server's clock in ms, -1 when the answer has none.
 */
@JsonClass(generateAdapter = true)
data class ResponseHeader(
    val source: String,
    val code: Int,
    val message: String,
    @Json(name = "system_time") val systemTime: Long = -1L,
    @Json(name = "errors") val subErrors: List<ResponseError> = emptyList()
)
