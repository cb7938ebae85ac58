/*
 * Wraps an OkHttp call as the library's typed Call, turning raw OkHttp responses into typed bodies
 * or library exceptions. The blocking execute and the callback-based enqueue follow the same path.
 * They log whether the response came from cache or network, wrap it in a response adapter stored
 * as the visible response, and warn if the body class differs from the expected type. Codes 200
 * through 399 are then treated as success, and any other code is converted through the error
 * handler. await bridges enqueue into a cancellable coroutine, and every kind of cancellation goes
 * to the underlying call. The stored response stays null until execute or enqueue has produced
 * one.
 */
package com.ixletor.vstb7.http.internal

import com.ixletor.vstb7.http.Call
import com.ixletor.vstb7.http.CallInterruptedException
import com.ixletor.vstb7.http.Callback
import com.ixletor.vstb7.http.HttpClientException
import com.ixletor.vstb7.http.Response
import com.ixletor.vstb7.http.ResponseDeserializationException
import com.ixletor.vstb7.internal.FoundationInternals
import java.io.IOException
import java.lang.reflect.Type
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException
import kotlin.reflect.KClass
import kotlinx.coroutines.suspendCancellableCoroutine

/**
 * Suppress is used here to allow usage with any Request and Response type.
 *
 */
@Suppress("UNCHECKED_CAST")
internal class OkHttpCallAdapter<ReqBody : Any, ResBody : Any> : Call<ReqBody, ResBody> {
    private val call: okhttp3.Call
    private var privateResponse: Response<ResBody>? = null

    private val responseType: Type
    override val request: OkHttpRequestAdapter<ReqBody>

    constructor(okHttpCall: okhttp3.Call,
                request: OkHttpRequestAdapter<ReqBody>,
                responseType: Type) {
        this.call = okHttpCall
        this.request = request
        this.responseType = responseType
    }

    /**
     * Uses the class's Java type as the expected response type.
     */
    constructor(okHttpCall: okhttp3.Call,
                request: OkHttpRequestAdapter<ReqBody>,
                responseClass: KClass<ResBody>) : this(okHttpCall, request, responseClass.java)

    @Throws(CloneNotSupportedException::class)
    public override fun clone(): Any = super.clone()

    override val response: Response<ResBody>?
        get() = privateResponse

    override suspend fun await(): ResBody = suspendCancellableCoroutine { cont ->
        cont.invokeOnCancellation { cancel() }
        enqueue(object : Callback<ReqBody, ResBody> {
            override fun onResponse(call: Call<ReqBody, ResBody>, response: ResBody) {
                cont.resume(response)
            }

            override fun onFailure(call: Call<ReqBody, ResBody>, exception: HttpClientException) {
                cont.resumeWithException(exception)
            }
        })
    }

    @Throws(CallInterruptedException::class, ResponseDeserializationException::class)
    override fun execute(): ResBody {
        val okHttpResponse: okhttp3.Response

        try {
            // Transport failures from the blocking call become CallInterruptedException; no
            // response is stored in that case.
            okHttpResponse = call.execute()
        } catch (e: IOException) {
            throw CallInterruptedException("Call failed with an exception", e)
        }

        try {
            logResponseOrigin(okHttpResponse)
            val okHttpResponseAdapter = OkHttpResponseAdapter<ResBody>(okHttpResponse, responseType)
            privateResponse = okHttpResponseAdapter
            validateResponse()
            // As in enqueue, only success and redirect codes are returned as a response
            if (okHttpResponseAdapter.code !in 200 until 400) {
                throw OkHttpErrorHandler().errorResponseConversion(okHttpResponseAdapter.body)
            }
            return okHttpResponseAdapter.body
        } finally {
            // privateResponse is still null only if building the adapter threw, so response still
            // yields an object, built without a body.
            if (privateResponse == null) {
                // Fall back to a response without body when adapting the response failed
                privateResponse = OkHttpNoBodyResponseAdapter(okHttpResponse)
            }
        }
    }

    override fun enqueue(responseCallback: Callback<ReqBody, ResBody>) {
        call.enqueue(object : okhttp3.Callback {

            override fun onResponse(call: okhttp3.Call,
                                    response: okhttp3.Response) {
                try {
                    logResponseOrigin(response)
                    val okHttpResponseAdapter = OkHttpResponseAdapter<ResBody>(response, responseType)
                    privateResponse = okHttpResponseAdapter
                    validateResponse()

                    val responseCode : Int = okHttpResponseAdapter.code
                    // Success and redirect codes are delivered as a response
                    if (responseCode in 200 until 400) {
                        responseCallback.onResponse(this@OkHttpCallAdapter, okHttpResponseAdapter.body)
                    } else {
                        responseCallback.onFailure(this@OkHttpCallAdapter,
                                OkHttpErrorHandler().errorResponseConversion(okHttpResponseAdapter.body)
                        )
                    }
                } catch (e: ResponseDeserializationException) {
                    // Only deserialization failures are caught here; if the adapter itself could
                    // not be built, a body-less response is stored before the failure is reported.
                    if (privateResponse == null) {
                        privateResponse = OkHttpNoBodyResponseAdapter(response)
                    }

                    responseCallback.onFailure(this@OkHttpCallAdapter, e)
                }
            }

            override fun onFailure(call: okhttp3.Call,
                                    e: IOException) {
                // Network-level failures are wrapped the same way execute wraps them, so both
                // paths report one exception type.
                responseCallback.onFailure(this@OkHttpCallAdapter, CallInterruptedException("Call failed with an exception", e))
            }
        })
    }

    override fun cancel() = call.cancel()

    /**
     * A mismatch only logs a warning; the body is still returned or delivered unchanged.
     */
    private fun validateResponse() {
        // Warn when the class of the received body differs from the expected response type
        response?.body?.javaClass?.takeIf { it != responseType }?.apply {
            FoundationInternals.logger.warn { "Obtained Response doesn't match with Expected Response!" }
        }
    }

    /**
     * Log whether the response is retrieved from network or cache
     */
    private fun logResponseOrigin(okHttpResponse: okhttp3.Response) {
        // A non-null cacheResponse means OkHttp's cache took part in serving this response.
        when(okHttpResponse.cacheResponse) {
           null -> FoundationInternals.logger.info { "Response is retrieved from network!" }
           else -> FoundationInternals.logger.info { "Response is retrieved from cache!" }
        }
    }

}
