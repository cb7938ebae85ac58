package com.ixletor.vstb7.http

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

/**
 * A data class, which stores the data of the "header" member of a response.
 *
 * @property source The source system which produced the response or which is to produce the response.
 * @property code The numeric code representing the response of the call.
 * @property message A message describing the response of the call.
 * @property systemTime The time on the system.
 * @property trackingId The ID associated with tracking the call.
 * @property errors The error details in case of failure, null otherwise.
 */
@JsonClass(generateAdapter = true)
data class Header(
    val source: String,
    val code: Int,
    val message: String,
    @Json(name = "system_time") val systemTime: Long,
    @Json(name = "tracking_id") val trackingId: String,
    val errors: List<ErrorDetail>?
)
