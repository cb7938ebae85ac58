/*
 * The social backend's answer without a result: its status code and message.
 */
package com.miriria.domain.entities.commonResponse

data class BaseResponse(val statusCode: Int, val statusMessage: String)
