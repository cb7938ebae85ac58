/*
 * The session a successful key validation returns.
 */
package com.miriria.domain.entities.userValidation

/**
 * Every field has a default and most are nullable, so Data() can be built with no arguments.
 */
data class Data(
    val uuId: String? = null,
    val isFingerprintEnabled: Boolean = false,
    val isPasswordAvailable: Boolean = false,
    val autoSigninData: Boolean? = null,
    val isAccountDeactivated: Boolean = false,
    val deviceAlreadyLinked: Boolean? = null,
    val isLogin: Boolean? = null,
    val planDetails: String? = null,
    val accessToken: String? = null,
    val internationalDialingCode: String? = null,
    val rcPublicToken: String? = null,
    val rcToken: String? = null,
    val facebookAppToken: String? = null,
    val aliasUserName: String? = null,
    val userCode: String? = null,
    val userContact: String? = null,
    val userEmail: String? = null,
    val userName: String? = null,
    val userProfile: String? = null,
    val userDetail: String? = null,
    val afterLoginNavigationData: String? = null
)

/** A validation answer: the backend's status code and the session. */
data class UserValidationResponse(val statusCode: Int?, val statusMessage: String?, val data: Data)
