/*
 * One sub-error of a response header: a code and its description.
 */
package com.ixletor.vstb7.platform.model

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class ResponseError(
    val code: Int,
    val description: String
)
