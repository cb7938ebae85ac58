/*
 * Bridges PAL's callback-style initialization back into the suspended initialize() call.
 * PALSessionImpl passes an instance as the callback, and each result is forwarded to the
 * continuation. On failure, the error is first traced through the session's logger.
 */
package com.ixletor.vstb7.pal.internal

import com.ixletor.vstb7.async.Result
import com.ixletor.vstb7.error.Error
import kotlin.coroutines.resume
import kotlinx.coroutines.CancellableContinuation

/**
 *  Resumes the [continuation] with the result of a PAL session initialization.
 */
internal class SessionInitCallback(
    private val continuation: CancellableContinuation<Result<String, Error>>,
    private val session: PALSessionImpl
) : (Result<String, Error>) -> Unit {

    override fun invoke(sessionInitResult: Result<String, Error>) = onSessionInit(sessionInitResult)

    fun onSessionInit(sessionInitResult: Result<String, Error>) {
        when (sessionInitResult) {
            is Result.Success -> {
                continuation.resume(
                    Result.Success(sessionInitResult.value)
                )
            }

            is Result.Failure -> {
                // The message is built only if the logger evaluates the supplier.
                session.logger.trace(ErrorMessageSupplier(sessionInitResult.value))
                continuation.resume(
                    Result.Failure(sessionInitResult.value)
                )
            }
        }
    }
}
