/*
 * Outcome of a key validation request.
 */
package com.miriria.validation

import com.miriria.domain.entities.userValidation.UserValidationResponse

sealed class ValidationResult {
    class Success(val response: UserValidationResponse) : ValidationResult()

    class Failure(val error: Throwable) : ValidationResult()
}
