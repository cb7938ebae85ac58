/*
 * A proxy error body with four fields, none of them nullable.
 */
package com.ixletor.vstb7.http

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
public data class EdgeServiceProxyError(
    val code: String,
    val errorCode: Int,
    val type: String,
    val message: String
)
