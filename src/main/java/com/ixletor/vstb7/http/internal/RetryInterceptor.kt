/*
 * Retries a call inside the OkHttp interceptor chain when it fails with a socket timeout or an
 * unknown host, sleeping on the calling thread for a delay that grows linearly with each attempt.
 * Any other exception, or a retryable one after maxRetryCount retries, is rethrown.
 */
package com.ixletor.vstb7.http.internal

import com.ixletor.vstb7.http.defaultLogger
import okhttp3.Interceptor
import okhttp3.Response
import java.io.IOException
import java.net.SocketTimeoutException
import java.net.UnknownHostException

internal class RetryInterceptor(
    private val maxRetryCount: Int,
    private val baseRetryDelayMillis: Long
) : Interceptor {

    private fun calculateRetryDelay(attempt: Int): Long {
        // Linear backoff: with a base of 500 ms, successive retries wait 500, 1000 and 1500 ms.
        return baseRetryDelayMillis * attempt
    }

    private fun isRetryableException(exception: Exception): Boolean {
        return exception is SocketTimeoutException ||
            exception is UnknownHostException
    }

    @Throws(IOException::class)
    override fun intercept(chain: Interceptor.Chain): Response {
        var attempt = 0
        while (true) {
            try {
                return chain.proceed(chain.request())
            } catch (e: Exception) {
                defaultLogger.trace { "Exception thrown $e " }
                // The request is tried at most maxRetryCount + 1 times; with a count of 0 it is
                // never retried.
                if (isRetryableException(e) && attempt < maxRetryCount) {
                    attempt++
                    val delay = calculateRetryDelay(attempt)
                    Thread.sleep(delay)
                    defaultLogger.trace { "Encountered network failure and retrying after $delay milliseconds delay" }
                } else {
                    throw e
                }
            }
        }
    }
}
