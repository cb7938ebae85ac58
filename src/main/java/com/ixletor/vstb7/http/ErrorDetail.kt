/*
 * Holds a code and a description string, mapped to JSON by a generated Moshi adapter.
 */
package com.ixletor.vstb7.http

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class ErrorDetail(
    val code: String,
    val description: String
)
