/*
 * Response envelope with a single payload, which may be null.
 */
package com.ixletor.vstb7.platform.model

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class SingleDataResponse<T>(
    override val header: ResponseHeader,
    val data: T?
) : DataResponse
