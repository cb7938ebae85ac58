package com.ixletor.vstb7.http

import com.ixletor.vstb7.async.Result

/**
 * Thrown by buildWith when a POST, PUT or DELETE request has no body.
 */
const val INVALID_REQUEST_MSG = "Invalid request passed"

/**
 * Helper function to make a call using a request builder.
 *
 * @param builder A request builder, to facilitate building a [Request].
 * @return A call that can be executed.
 */
inline fun <reified ReqBody : Any, reified ResBody : Any> Call.Factory.callWith(
    noinline builder: Request.Builder<ReqBody>.() -> Unit
): Call<ReqBody, ResBody> =
    this.callWith(ReqBody::class, ResBody::class, builder)

/**
 * Returns the response of this call, encapsulated in a [Result].
 *
 * @return The response of this call, in case of success, or a failure.
 */
suspend fun <ReqBody, ResBody> Call<ReqBody, ResBody>.awaitResult(): Result<ResBody, HttpClientException> = try {
    // Only HttpClientException becomes a Failure; any other exception from await, including
    // cancellation, propagates.
    Result.Success(await())
} catch (e: HttpClientException) {
    Result.Failure(e)
}

/**
 * An extension function on a builder to help facilitate the building of Request based on another Request.
 *
 * @param request The request to build from.
 */
fun <ReqBody> Request.Builder<ReqBody>.buildWith(request: Request<ReqBody>) {
    // The URL is copied through its string form.
    url(stringUrl = request.url.toString())
    headers(headers = request.headers)
    // POST, PUT and DELETE require a non-null body; any other method matches no branch, so no
    // method call is made.
    when (request.method) {
        "GET" -> get()
        "HEAD" -> head()
        "POST" -> post(body = request.body ?: throw IllegalArgumentException(INVALID_REQUEST_MSG))
        "PUT" -> put(body = request.body ?: throw IllegalArgumentException(INVALID_REQUEST_MSG))
        "DELETE" -> delete(body = request.body ?: throw IllegalArgumentException(INVALID_REQUEST_MSG))
    }
}

/**
 * The error code that is given to [HttpClientException] classes.
 *
 * @return An error code, specifying the kind of [HttpClientException] it is.
 */
fun HttpClientException.errorCategory(): Int =
    when (this) {
        is CallInterruptedException -> 65536
        is ResponseDeserializationException -> 131072
    }

/**
 * Set by the HTTP client's unit tests, which run without an application context for the disk cache.
 */
@Volatile
internal var runningHTTPClientUnitTests: Boolean = false

internal fun isRunningHTTPClientUnitTests(): Boolean = runningHTTPClientUnitTests
