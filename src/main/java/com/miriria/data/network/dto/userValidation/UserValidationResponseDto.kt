/*
 * Adds an optional DataDto result to the fields of BaseResponseDto; the result stays null unless
 * it is set.
 */
package com.miriria.data.network.dto.userValidation

import androidx.annotation.Keep
import com.miriria.data.network.dto.baseResponse.BaseResponseDto
import com.google.gson.annotations.SerializedName as c_2

@Keep
data class UserValidationResponseDto(
    @c_2("result")
    val result: DataDto? = null
) : BaseResponseDto()
