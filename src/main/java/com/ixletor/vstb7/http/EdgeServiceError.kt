/*
 * An error body holding one required Header value.
 */
package com.ixletor.vstb7.http

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
public data class EdgeServiceError(
    val header: Header
)
