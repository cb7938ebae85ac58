/*
 * Status fields every answer of the social backend carries.
 */
package com.miriria.data.network.dto.baseResponse

import com.google.gson.annotations.SerializedName

open class BaseResponseDto(
    @SerializedName("statusCode")
    val statusCode: Int? = null,
    @SerializedName("statusMessage")
    val statusMessage: String? = null
)
