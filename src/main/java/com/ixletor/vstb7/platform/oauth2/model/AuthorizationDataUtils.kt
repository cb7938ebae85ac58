@file:JvmName("AuthorizationDataUtils")

package com.ixletor.vstb7.platform.oauth2.model

/**
 * Check whether the authorization data object is empty.
 */
fun AuthorizationData.isEmpty(): Boolean = this == AuthorizationData.EMPTY
        || accessToken.isEmpty()
        || tokenType.isEmpty()
