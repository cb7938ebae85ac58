/*
 * Checks RetryInterceptor's retry rules. The interceptor is placed in front of another that throws
 * a chosen IOException for the first N attempts and only then lets the request reach a local ping
 * route. The attempts counter is shared by all calls and reset between cases.
 */
package com.ixletor.vstb7.http.internal

import android.app.Application
import backend.Backend
import backend.Response
import java.io.IOException
import java.net.SocketTimeoutException
import okhttp3.OkHttpClient
import okhttp3.Request
import org.junit.Assert.assertEquals
import org.junit.Assert.assertThrows
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class RetryInterceptorTest {

    @Test
    fun retriesTimeoutsUpToTheCountAndNothingElse() {
        val backend = Backend().route("GET", "/ping") { _, _ -> Response(200, "pong", "text/plain") }.start()
        var attempts = 0
        // RetryInterceptor is added first so that it wraps the failing interceptor. Each retry
        // runs the failing one again and increments attempts.
        fun client(failures: Int, failure: () -> IOException) = OkHttpClient.Builder()
            .addInterceptor(RetryInterceptor(maxRetryCount = 2, baseRetryDelayMillis = 1))
            .addInterceptor { chain -> if (++attempts <= failures) throw failure() else chain.proceed(chain.request()) }
            .build()
        val ping = Request.Builder().url(backend.baseUrl + "ping").build()
        try {
            // With maxRetryCount 2, two timeouts followed by a success take 3 attempts: the first
            // try plus two retries.
            assertEquals("pong", client(2) { SocketTimeoutException() }.newCall(ping).execute().body!!.string())
            assertEquals(3, attempts)

            attempts = 0
            // Three timeouts exhaust the retries: attempts stops at 3 and the third timeout
            // reaches the caller.
            assertThrows(SocketTimeoutException::class.java) { client(3) { SocketTimeoutException() }.newCall(ping).execute() }
            assertEquals(3, attempts)

            attempts = 0
            // A plain IOException is not retried at all, so there is exactly 1 attempt.
            assertThrows(IOException::class.java) { client(1) { IOException("reset") }.newCall(ping).execute() }
            assertEquals(1, attempts)
        } finally {
            backend.stop()
        }
    }
}
