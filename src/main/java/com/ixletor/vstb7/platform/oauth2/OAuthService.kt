/*
 * Two forms of the same token request. One enqueues the request, reports through the callback and
 * returns the Call, with its types left open. The other suspends and returns a Result.
 */
package com.ixletor.vstb7.platform.oauth2

import com.ixletor.vstb7.async.Callback
import com.ixletor.vstb7.async.Result
import com.ixletor.vstb7.error.Error
import com.ixletor.vstb7.http.Call
import com.ixletor.vstb7.platform.oauth2.model.AuthorizationData

/**
 * Obtains the platform's access token with the client credentials.
 */
interface OAuthService {
    fun authorize(id: String, secret: String, callback: Callback<AuthorizationData, Error>): Call<*, *>

    suspend fun authorize(id: String, secret: String): Result<AuthorizationData, Error>
}
