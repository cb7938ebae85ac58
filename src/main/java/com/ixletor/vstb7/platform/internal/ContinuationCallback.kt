/*
 * Bridges the HTTP client's callback API to a coroutine. The suspended caller resumes with the
 * response body on success. On failure the HttpClientException is thrown at its suspension point.
 */
package com.ixletor.vstb7.platform.internal

import com.ixletor.vstb7.http.Call
import com.ixletor.vstb7.http.Callback
import com.ixletor.vstb7.http.HttpClientException
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException
import kotlinx.coroutines.CancellableContinuation

/**
 * Resumes a suspended call with its response, or with its exception.
 */
internal class ContinuationCallback<ReqBody, ResBody>(
    private val continuation: CancellableContinuation<ResBody>
) : Callback<ReqBody, ResBody> {

    override fun onResponse(call: Call<ReqBody, ResBody>, response: ResBody) = continuation.resume(response)

    override fun onFailure(call: Call<ReqBody, ResBody>, exception: HttpClientException) =
        continuation.resumeWithException(exception)
}
