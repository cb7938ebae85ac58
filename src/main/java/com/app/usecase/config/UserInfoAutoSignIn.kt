/*
 * The host app's user, handed to the social SDK for automatic sign-in (builder A(...)). ValidationService
 * compares its email with the stored user's to decide whether the session must be validated again.
 */
package com.app.usecase.config

data class UserInfoAutoSignIn(
    val email: String? = null,
    val userId: String? = null,
    val fullName: String? = null,
    val profilePic: String? = null,
    val phone: String? = null
)
