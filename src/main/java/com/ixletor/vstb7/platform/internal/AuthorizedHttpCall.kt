/*
 * Wraps an HTTP call so that it runs only after both platform and user authorization succeed, and
 * then rebuilds it with the resulting tokens as headers. The enqueue path chains callbacks:
 * platform authorization, then the user token from the authorizer's delegate, then a copy of the
 * original request with Authorization, X-Authorization and X-Client-Id headers, which is enqueued.
 * The execute path runs the same steps inside runBlocking and throws instead of notifying. Both
 * paths replace newInternalCall, so request, response and cancel act on the rebuilt call once it
 * exists. A volatile cancelled flag covers a cancel that arrives while authorization is still
 * pending.
 */
package com.ixletor.vstb7.platform.internal

import com.ixletor.vstb7.async.Result
import com.ixletor.vstb7.error.Error
import com.ixletor.vstb7.error.ExceptionalError
import com.ixletor.vstb7.http.Call
import com.ixletor.vstb7.http.CallInterruptedException
import com.ixletor.vstb7.http.Callback
import com.ixletor.vstb7.http.HttpClient
import com.ixletor.vstb7.http.Request
import com.ixletor.vstb7.http.Response
import com.ixletor.vstb7.http.buildWith
import com.ixletor.vstb7.platform.PlatformAuthorizer
import com.ixletor.vstb7.platform.UserAuthorizationData
import com.ixletor.vstb7.platform.oauth2.model.AuthorizationData
import com.ixletor.vstb7.platform.toBearerAuthorizationHeader
import com.ixletor.vstb7.util.convertToResult

import java.lang.reflect.Type

import kotlin.coroutines.resume
import kotlin.reflect.KClass

import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.suspendCancellableCoroutine

/**
 * Call that obtains platform and user authorization before running the wrapped call
 * with the corresponding authorization headers.
 */
@PublishedApi
internal class AuthorizedHttpCall<ReqBody : Any, ResBody : Any> @PublishedApi internal constructor(
        private val platformAuthorizer: PlatformAuthorizer,
        private val internalHttpClient: HttpClient,
        private val requestSerializationType: Type,
        private val responseDeSerializationType: Type,
        private val internalCall: Call<ReqBody, ResBody>)
    : Call<ReqBody, ResBody> {

    companion object {
        /**
         * Shared message for every CallInterruptedException raised or reported when platform or
         * user authorization fails.
         */
        private const val INTERNAL_AUTHORIZATION_CALL_FAILURE_MSG = "Internal Authorization call failed"
    }

    private var authCall: Call<*, *>? = null

    /**
     * Volatile because cancel() may run on another thread while the authorization callbacks are
     * still pending.
     */
    @Volatile
    private var cancelled = false

    @PublishedApi
    internal constructor(platformAuthorizer: PlatformAuthorizer,
                internalHttpClient: HttpClient,
                requestSerializationClass: KClass<ReqBody>,
                responseDeSerializationClass: KClass<ResBody>,
                internalCall: Call<ReqBody, ResBody>) : this(platformAuthorizer,
                                                                internalHttpClient,
                                                                requestSerializationClass.java,
                                                                responseDeSerializationClass.java,
                                                                internalCall)

    /**
     * Starts as the unauthorized original call, so request and response reflect it until
     * authorization completes and this is replaced by the call that carries the headers.
     */
    private var newInternalCall: Call<ReqBody, ResBody> = internalCall

    @Throws(CloneNotSupportedException::class)
    override fun clone(): Any {
        return super.clone()
    }

    override val request: Request<ReqBody>
        get() = newInternalCall.request

    override val response: Response<out ResBody>?
        get() = newInternalCall.response

    override suspend fun await(): ResBody {

        // Adapts the callback-based enqueue to a coroutine, and cancelling the coroutine cancels
        // the whole authorized call through cancel().
        return suspendCancellableCoroutine { continuation ->
            continuation.invokeOnCancellation {
                cancel()
            }
            enqueue(ContinuationCallback(continuation))
        }
    }

    /**
     * Sets the flag first, so a call built later by execute or enqueue is still cancelled even
     * though it did not exist at this point.
     */
    override fun cancel() {
        cancelled = true
        authCall?.cancel()
        newInternalCall.cancel()
    }

    @Throws(InterruptedException::class)
    override fun execute(): ResBody {

        // Blocks the calling thread until authorization and the rebuilt call finish, and a failed
        // authorization step surfaces as a thrown CallInterruptedException.
        return runBlocking {
            val authorizationData: AuthorizationData = platformAuthorizer.ensureAuthorization().extractResultOrFail()

            val userAuthorizationData: UserAuthorizationData = acquireUserAuthorizationData().extractResultOrFail()

            newInternalCall = internalHttpClient.callWith(
                    requestSerializationType,
                    responseDeSerializationType) {
                // Copies the original request first and only then adds the headers, so the URL,
                // method and body stay unchanged and only the authorization headers are added.
                buildWith(internalCall.request)

                // The platform token goes out in bearer form, while the user token in
                // X-Authorization is sent as is.
                header("Authorization", authorizationData.accessToken.toBearerAuthorizationHeader())
                header("X-Authorization", userAuthorizationData.accessToken)
                header("X-Client-Id", platformAuthorizer.platformAuthConfig.xClientID)
            }
            // cancel() could only reach the previous newInternalCall, so a cancel that happened
            // during authorization is applied to the fresh call here.
            if (cancelled) newInternalCall.cancel()

            newInternalCall.await()
        }
    }

    override fun enqueue(responseCallback: Callback<ReqBody, ResBody>) {
        logger.trace {
            "enqueue authorized call ${this.platformAuthorizer}"
        }
        // If either authorization step fails, extractResultOrNotifyFailure has already reported
        // the failure to responseCallback and returns null, so the let chain stops and no request
        // is sent.
        platformAuthorizer.ensureAuthorization { authorizationData, error ->
            val authData = convertToResult(authorizationData, error).extractResultOrNotifyFailure(responseCallback)

            authData?.let { data ->
                acquireUserAuthorizationData { userAuth, userAuthError ->
                    val userAuthorizationData =
                            convertToResult(userAuth, userAuthError).extractResultOrNotifyFailure(responseCallback)

                    userAuthorizationData?.let { userAuthData ->
                        newInternalCall = internalHttpClient.callWith(
                                requestSerializationType,
                                responseDeSerializationType) {

                            buildWith(internalCall.request)

                            header("Authorization", data.accessToken.toBearerAuthorizationHeader())
                            header("X-Authorization", userAuthData.accessToken)
                            header("X-Client-Id", platformAuthorizer.platformAuthConfig.xClientID)
                        }

                        // The rebuilt call is still enqueued after being cancelled, which leaves
                        // it to that call to report the cancellation to responseCallback.
                        if (cancelled) newInternalCall.cancel()
                        newInternalCall.enqueue(responseCallback)
                    }

                }
            }
        }
    }

    /**
     * Turns the callback form below into a Result, and a callback with neither a value nor an
     * error throws IllegalStateException inside that callback.
     */
    private suspend fun acquireUserAuthorizationData(): Result<UserAuthorizationData, Error> {
        return suspendCancellableCoroutine { continuation ->
            continuation.invokeOnCancellation {
                cancel()
            }

            acquireUserAuthorizationData(object: com.ixletor.vstb7.async.Callback<UserAuthorizationData, Error> {
                override fun complete(value: UserAuthorizationData?, throwable: Error?) {

                    if (value == null && throwable == null) {
                        error("Either userAuth (or) Error should be non-null")
                    } else if (value != null) {
                        continuation.resume(Result.Success(value = value))
                    } else if (throwable != null) {
                        continuation.resume(Result.Failure(value = throwable))
                    }
                }
            })
        }
    }

    private fun acquireUserAuthorizationData(callback: com.ixletor.vstb7.async.Callback<UserAuthorizationData, Error>) {
        logger.trace {
            "enter"
        }

        // The delegate must report exactly one of a token or an error, and reporting neither
        // throws IllegalStateException.
        platformAuthorizer.userAuthorizationDelegate.fetchUserAuthorizationToken { userAuth, error ->
            if (userAuth == null && error == null) {
                error("Either userAuth (or) Error should be non-null")
            } else if (userAuth != null) {
                callback.complete(value = userAuth, throwable = null)
            } else if (error != null) {
                // Only the user access token failure code is allowed from the delegate
                if (error.componentErrorCode == 259) {
                    callback.complete(value = null, throwable = error)
                } else {
                    // Any other error code still fails the call here, and then throws
                    // IllegalStateException inside the delegate's callback.
                    callback.complete(value = null, throwable = error)
                    error("Only PlatformErrorCodes.PLATFORM_SERVICE_USER_ACCESS_TOKEN_FAILURE is allowed")
                }
            }
        }
    }

    /**
     * On failure, this logs the error, reports it to the callback against the original
     * internalCall rather than the rebuilt one, and returns null so the caller can skip its
     * remaining steps.
     */
    private fun <T : Any> Result<T, Error>.extractResultOrNotifyFailure(callback: Callback<ReqBody, ResBody>): T? {
        return when(this) {

            is Result.Success -> {
                this.value
            }

            is Result.Failure -> {
                logger.warn {
                    "Authorization Failure: ${this.value}"
                }

                // An ExceptionalError also passes its internalException as the exception cause,
                // and any other Error is attached only as errorfulCause.
                when (this.value) {
                    is ExceptionalError -> callback.onFailure(
                        internalCall,
                        CallInterruptedException(
                            INTERNAL_AUTHORIZATION_CALL_FAILURE_MSG,
                            (this.value as ExceptionalError).internalException,
                            this.value
                        )
                    )

                    else -> callback.onFailure(
                        internalCall,
                        CallInterruptedException(
                            INTERNAL_AUTHORIZATION_CALL_FAILURE_MSG, errorfulCause = this.value
                        )
                    )
                }

                null
            }
        }
    }

    /**
     * Uses the same failure mapping as extractResultOrNotifyFailure but throws, because execute
     * has no callback to notify.
     */
    @Throws(CallInterruptedException::class)
    private fun <T : Any> Result<T, Error>.extractResultOrFail(): T {
        return when(this) {
            is Result.Success -> {
                this.value
            }
            is Result.Failure -> {
                when (this.value) {
                    is ExceptionalError -> {
                        throw CallInterruptedException(
                            INTERNAL_AUTHORIZATION_CALL_FAILURE_MSG,
                            (this.value as ExceptionalError).internalException,
                            this.value
                        )
                    }

                    else -> throw CallInterruptedException(
                        INTERNAL_AUTHORIZATION_CALL_FAILURE_MSG, errorfulCause = this.value
                    )
                }
            }
        }
    }
}
