/*
 * Wraps a validation result with a success flag, inheriting the shared BaseResponse fields.
 */
package com.miriria.domain.entities.validationEmail

import androidx.annotation.Keep
import com.miriria.domain.entities.commonResponse.BaseResponse

@Keep
data class ValidationEmailResponse(
    val result: ValidationEmailResult,
    val success: Boolean,
) : BaseResponse()
