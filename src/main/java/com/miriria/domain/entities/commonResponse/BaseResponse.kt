/*
 * Status fields every answer of the social backend carries (the domain side of BaseResponseDto).
 */
package com.miriria.domain.entities.commonResponse

open class BaseResponse(val statusCode: Int = 0, val statusMessage: String = "")
