/*
 * Turns the authorization callback into a coroutine result, resuming the suspended token fetch
 * with Success when a value arrives or with Failure when only an error does.
 */
package com.ixletor.cast

import com.ixletor.vstb7.async.Callback
import com.ixletor.vstb7.async.Result
import com.ixletor.vstb7.error.Error
import com.ixletor.vstb7.platform.UserAuthorizationData
import kotlinx.coroutines.CancellableContinuation
import kotlin.coroutines.resume

internal class AuthCallbackAdapter(private val continuation: CancellableContinuation<Result<UserAuthorizationData, Error>>) :
    Callback<UserAuthorizationData, Error> {
    override fun complete(value: UserAuthorizationData?, error: Error?) {
        // A value takes precedence over an error; when both are null, the continuation is not
        // resumed.
        if (value != null) {
            continuation.resume(Result.Success(value))
        } else if (error != null) {
            continuation.resume(Result.Failure(error))
        }
    }
}
