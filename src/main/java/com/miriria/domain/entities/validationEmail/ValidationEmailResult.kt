/*
 * Holds two validation outcomes: whether an account was created and whether community access was
 * granted.
 */
package com.miriria.domain.entities.validationEmail

import androidx.annotation.Keep

@Keep
data class ValidationEmailResult(
    val accountCreated: Boolean,
    val communityAccess: Boolean
)
