package com.ixletor.vstb7.platform

import com.ixletor.vstb7.async.Callback
import com.ixletor.vstb7.error.Error

/**
 * Implemented by the app: hands the SDK the current user's token when an authorized call needs it.
 */
interface UserAuthorizationDelegate {
    fun fetchUserAuthorizationToken(callback: Callback<UserAuthorizationData, Error>)
}
