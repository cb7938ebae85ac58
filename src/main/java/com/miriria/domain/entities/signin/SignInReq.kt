/*
 * A sign-in's credentials: the account's e-mail (empty for the signed-in user) and password.
 */
package com.miriria.domain.entities.signin

data class SignInReq(val email: String, val password: String)
