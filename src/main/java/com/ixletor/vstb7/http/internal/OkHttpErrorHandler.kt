/*
 * Turns the body of a failed HTTP response into the project's exception types. The raw body
 * becomes text, and a substring test picks which Moshi adapter from Util.moshi parses it. A parsed
 * error is folded into a CallInterruptedException. A null parse result or an Exception thrown
 * while parsing ends as a ResponseDeserializationException, so parse failures are returned rather
 * than thrown.
 */
package com.ixletor.vstb7.http.internal

import com.ixletor.vstb7.error.Error
import com.ixletor.vstb7.http.CallInterruptedException
import com.ixletor.vstb7.http.EdgeServiceError
import com.ixletor.vstb7.http.EdgeServiceProxyError
import com.ixletor.vstb7.http.ErrorDetail
import com.ixletor.vstb7.http.Header
import com.ixletor.vstb7.http.HttpClientException
import com.ixletor.vstb7.http.ResponseDeserializationException

import kotlin.text.Charsets

class OkHttpErrorHandler {

    /**
     * Converts an error response body into an [HttpClientException].
     *
     * A body containing "header" is read as an [EdgeServiceError]; any other body is read as an
     * [EdgeServiceProxyError]. Both are turned into a [CallInterruptedException]. A body that cannot
     * be read yields a [ResponseDeserializationException].
     */
    @Suppress("NAME_SHADOWING")
    internal fun errorResponseConversion(
        response: Any
    ): HttpClientException {
        // A ByteArray is decoded as UTF-8. Any other object relies on its own toString, so a type
        // without a meaningful toString yields text that will not parse.
        val response = if (response is ByteArray) {
            response.toString(Charsets.UTF_8)
        } else {
            response.toString()
        }
        return try {
            // This is a plain substring test on the whole text, so the word anywhere, as a key or
            // inside a value, selects the EdgeServiceError branch.
            if (response.contains("header")) {
                val adapter =
                    Util.moshi.adapter<EdgeServiceError?>(EdgeServiceError::class.java)
                // Moshi throws on malformed JSON, which the catch below handles, and returns null
                // for a literal null.
                val error = adapter.fromJson(response)
                val msgHeader: Header? = error?.header
                if (msgHeader != null) {
                    val message: String = msgHeader.message
                    var edgeServiceError: Error? = null
                    // Only the first detail becomes the cause: errors [{code 42, ...}, {...}] give
                    // Error(42, first description). A null or empty list leaves the cause null.
                    msgHeader.errors?.let { errorDetails ->
                        if (errorDetails.isNotEmpty()) {
                            val firstErrorDetail: ErrorDetail = errorDetails[0]
                            edgeServiceError =
                                Error(firstErrorDetail.code.toInt(), firstErrorDetail.description)
                        }
                    }
                    CallInterruptedException(
                        message = message,
                        errorfulCause = edgeServiceError
                    )
                } else {
                    ResponseDeserializationException(
                        message = "Failed to deserialize Edge Service Response: $response"
                    )
                }
            } else {
                val adapter =
                    Util.moshi.adapter<EdgeServiceProxyError?>(EdgeServiceProxyError::class.java)
                val error = adapter.fromJson(response)
                var message: String? = null
                var code: String? = null
                var edgeServiceError: Error? = null
                error?.let {
                    code = it.code
                    message = it.message
                    edgeServiceError =
                        Error(errorCode = it.errorCode, errorMessage = it.message)
                    // The exception's message is the proxy error's code, while its text message
                    // travels in the cause together with errorCode.
                    CallInterruptedException(
                        message = it.code,
                        errorfulCause = edgeServiceError
                    )
                } ?: run {
                    ResponseDeserializationException(
                        message = "Failed to deserialize Edge Service Response: $response"
                    )
                }
            }
        } catch (ex: Exception) {
            // The thrown exception's own message is preferred. The generic text quoting the body
            // is used only when that message is null.
            ResponseDeserializationException(
                message = ex.message ?: "Failed to deserialize Edge Service Response: $response"
            )
        }
    }
}
