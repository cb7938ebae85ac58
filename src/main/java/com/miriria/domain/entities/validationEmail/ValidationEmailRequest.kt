/*
 * Carries the email address that is sent for validation.
 */
package com.miriria.domain.entities.validationEmail

import androidx.annotation.Keep

@Keep
data class ValidationEmailRequest(
    val email: String,
)
