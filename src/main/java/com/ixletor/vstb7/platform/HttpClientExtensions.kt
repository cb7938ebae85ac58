/*
 * Builds authorized HTTP calls on an HttpClient and turns their outcomes into Result values with
 * fixed platform error codes. Each builder wraps the call from the client's callWith in an
 * AuthorizedHttpCall, together with the request and response types it works out.
 * awaitPlatformResult awaits that call, turns a 401 into a failure after disposing the auth token,
 * and maps transport exceptions to error codes. The resolveService functions unwrap the response
 * envelope; after a successful non-GET call they copy the header's systemTime into a latch, which
 * platformServiceTime later advances by elapsed device time. The marker and the latch are
 * module-wide state shared by all calls.
 */
@file:JvmName("HttpClientExtensions")

package com.ixletor.vstb7.platform

import android.os.SystemClock
import com.ixletor.vstb7.async.Result
import com.ixletor.vstb7.error.Error
import com.ixletor.vstb7.error.ErrorUtils
import com.ixletor.vstb7.http.Call
import com.ixletor.vstb7.http.CallInterruptedException
import com.ixletor.vstb7.http.HttpClient
import com.ixletor.vstb7.http.Request
import com.ixletor.vstb7.http.Response
import com.ixletor.vstb7.http.ResponseDeserializationException
import com.ixletor.vstb7.http.awaitResult
import com.ixletor.vstb7.platform.internal.AuthorizedHttpCall
import com.ixletor.vstb7.platform.internal.PlatformAuthorizerImpl
import com.ixletor.vstb7.platform.internal.logger
import com.ixletor.vstb7.platform.model.DataResponse
import com.ixletor.vstb7.platform.model.MultiDataResponse
import com.ixletor.vstb7.platform.model.NoDataResponse
import com.ixletor.vstb7.platform.model.isSuccess
import com.ixletor.vstb7.platform.model.toError
import com.ixletor.vstb7.platform.model.SingleDataResponse
import com.squareup.moshi.Types
import java.lang.reflect.Type

/* VHTTP */
const val HTTP_HEADER_AUTHORIZATION_KEY = "Authorization"
const val HTTP_HEADER_X_AUTHORIZATION_KEY = "X-Authorization"

private const val HTTP_HEADER_BEARER_AUTH_PREFIX = "Bearer"
private const val HTTP_HEADER_BASIC_AUTH_PREFIX = "Basic"
private const val UNAUTHROIZED_HTTP_STATUS_CODE = 401

// Client-Id header
const val HTTP_HEADER_X_CLIENT_ID_KEY = "X-Client-Id"

const val CREATE_AUTHORIZER_PRECONDITION_MSG = "PlatformAuthorizer must be created"
const val PLATFORM_SERVICE_FAILURE_MSG = "Platform Service Returned Failure"

// Set by a successful non-GET call; the next resolved service result then updates the server time latch
private var requestBody : Request<*>? = null

// Guards the marker and both latch fields, which are shared by calls on different threads
private val latchLock = Any()

/**
 * Server time from the last latched response header, or -1 while none is known;
 * platformServiceTime returns -1 in that case.
 */
private var PLATFORM_SERVICE_LATCH_TIME_MS: Long = -1
/**
 * SystemClock.elapsedRealtime at the moment the latch was set; elapsedRealtime keeps counting
 * through deep sleep and is not moved by wall-clock changes, so the difference measures real
 * elapsed time.
 */
private var PLATFORM_SERVICE_LATCH_UPDATE_LOCAL_MS: Long = -1

/* VHTTP CALL EXTENSIONS */
inline fun <reified ReqBody : Any, reified ResBody : Any> HttpClient.authorizedCallWith(
        platformAuthorizer: PlatformAuthorizer = PlatformAuthorizer.getInstance()
                ?: throw IllegalArgumentException(CREATE_AUTHORIZER_PRECONDITION_MSG),
        noinline builder: Request.Builder<ReqBody>.() -> Unit): Call<ReqBody, ResBody> {

    // Reified parameters give KClass tokens directly; the call built by callWith is handed to
    // AuthorizedHttpCall along with the client and authorizer.
    return AuthorizedHttpCall(platformAuthorizer, this,
            ReqBody::class, ResBody::class,
            this.callWith(ReqBody::class, ResBody::class, builder))
}

/**
 * Variant for callers without reified generics: the caller supplies java.lang.reflect.Type values,
 * which can describe parameterized types. Because the defaulted authorizer comes first, a caller
 * who wants the default must pass the remaining arguments by name.
 */
fun <ReqBody : Any, ResBody : Any> HttpClient.authorizedCallWith(
        platformAuthorizer: PlatformAuthorizer = PlatformAuthorizer.getInstance()
                ?: throw IllegalArgumentException(CREATE_AUTHORIZER_PRECONDITION_MSG),

        requestSerializationType: Type,
        responseDeSerializationType: Type,
        builder: Request.Builder<ReqBody>.() -> Unit): Call<ReqBody, ResBody> {

    return AuthorizedHttpCall<ReqBody, ResBody>(platformAuthorizer, this,
            requestSerializationType, responseDeSerializationType,
            this.callWith(requestSerializationType, responseDeSerializationType, builder))
}


inline fun <reified ReqBody : Any> HttpClient.noDataAuhtorizedCallWith(
        platformAuthorizer: PlatformAuthorizer = PlatformAuthorizer.getInstance()
                ?: throw IllegalArgumentException(CREATE_AUTHORIZER_PRECONDITION_MSG),

        noinline builder: Request.Builder<ReqBody>.() -> Unit): Call<ReqBody, NoDataResponse> {

    // Plain class objects widened to Type select the Type-based overloads of callWith and
    // AuthorizedHttpCall.
    val requestType: Type = ReqBody::class.java
    val responseType: Type = NoDataResponse::class.java

    return AuthorizedHttpCall(platformAuthorizer, this,
            requestType, responseType,
            this.callWith(requestType, responseType, builder))
}

inline fun <reified ReqBody : Any, reified ResBody : Any> HttpClient.singleDataAuhtorizedCallWith(
        platformAuthorizer: PlatformAuthorizer = PlatformAuthorizer.getInstance()
                ?: throw IllegalArgumentException(CREATE_AUTHORIZER_PRECONDITION_MSG),
        noinline builder: Request.Builder<ReqBody>.() -> Unit): Call<ReqBody, SingleDataResponse<ResBody>> {

    // Builds SingleDataResponse<ResBody> at runtime so the type argument survives erasure for
    // deserialization; SingleDataResponse::class alone would leave the data field's type unknown.
    val responseType: Type = Types.newParameterizedType(SingleDataResponse::class.java, ResBody::class.java)

    return AuthorizedHttpCall(platformAuthorizer, this,
            ReqBody::class.java, responseType,
            this.callWith(ReqBody::class.java, responseType, builder))
}

inline fun <reified ReqBody : Any, reified ResBody : Any> HttpClient.multiDataAuhtorizedCallWith(
        platformAuthorizer: PlatformAuthorizer = PlatformAuthorizer.getInstance()
                ?: throw IllegalArgumentException(CREATE_AUTHORIZER_PRECONDITION_MSG),

        noinline builder: Request.Builder<ReqBody>.() -> Unit): Call<ReqBody, MultiDataResponse<ResBody>> {

    // Same as the single-data case, e.g. ResBody = String yields the Type
    // MultiDataResponse<String>.
    val responseType: Type = Types.newParameterizedType(MultiDataResponse::class.java, ResBody::class.java)

    return AuthorizedHttpCall(platformAuthorizer, this,
            ReqBody::class.java, responseType,
            this.callWith(ReqBody::class.java, responseType, builder))
}


/**
 * The 401 check runs before the result is examined, so an unauthorized response becomes failure
 * 131330 even when its body deserialized. A success from a non-GET request is stored as the marker
 * for the next resolveService call. CallInterruptedException maps to 65796 and
 * ResponseDeserializationException to 131333; each carries an inner error built from the response.
 */
suspend fun <ReqBody : Any?, ResBody> Call<ReqBody, ResBody>.awaitPlatformResult(): Result<ResBody, Error> {

    logger.trace { "awaiting result" }
    val result = this.awaitResult()
    // response can be null when nothing was received; the safe call then logs null.
    logger.trace { "responseCode = ${response?.code}" }

    val authErrorOrNull = inferInvalidAccessError(this.response)
    if (authErrorOrNull != null) {
        return Result.Failure(authErrorOrNull)
    }

    return when (result) {
        is Result.Success -> {
            // Only non-GET requests set the marker, so resolving a GET result never moves the
            // server time latch.
            if (request.method != "GET") {
                synchronized(latchLock) { requestBody = request }
            }
            Result.Success(result.value)
        }

        is Result.Failure -> {
            when (result.value) {
                is CallInterruptedException -> {
                    val errorCode = 65796
                    val errorMessage = "Call interrupted because of Network Issues"
                    Result.Failure(
                            ErrorUtils.Error(errorCode, errorMessage, null,
                                    getInternalError(this.response, errorCode, errorMessage)
                            )
                    )
                }

                is ResponseDeserializationException -> {
                    val errorCode = 131333
                    val errorMessage = "Invalid response type from Server"
                    Result.Failure(
                            ErrorUtils.Error(errorCode, errorMessage, null,
                                    getInternalError(this.response, errorCode, errorMessage)
                            )
                    )
                }
            }
        }
    }
}

/**
 * Failures pass through unchanged. For a received envelope, the marker is checked and cleared
 * first, and a header that is not isSuccess becomes error 131334 carrying the header's sub-errors.
 */
fun Result<NoDataResponse, Error>.resolveServiceNoDataResult() : Result<Unit, Error> {

    logger.trace { "Result is $this" }

    return when (this) {
        is Result.Failure -> Result.Failure(this.value)
        is Result.Success -> {

            // Latching comes before the isSuccess check, so a non-success envelope from a non-GET
            // call still updates server time. Clearing the marker means only the first result
            // resolved after that call latches.
            synchronized(latchLock) {
                if (requestBody != null) {
                    updateServerLatchTime(this.value)
                    requestBody = null
                }
            }

            if (this.value.isSuccess) {
                Result.Success(Unit)

            } else {
                val errorCode = 131334
                Result.Failure(
                        ErrorUtils.Error(errorCode, PLATFORM_SERVICE_FAILURE_MSG, null,
                                value.header.subErrors.toError()
                        )
                )
            }
        }
    }
}

/**
 * Follows the same steps as the no-data variant. A success envelope with null data throws
 * IllegalStateException instead of returning a Failure.
 */
fun <T> Result<SingleDataResponse<T>, Error>.resolveServiceSingleDataResult() : Result<T, Error> {

    logger.trace { "Result is $this" }

    return when (this) {
        is Result.Failure -> Result.Failure(this.value)
        is Result.Success -> {

            synchronized(latchLock) {
                if (requestBody != null) {
                    updateServerLatchTime(this.value)
                    requestBody = null
                }
            }

            if (this.value.isSuccess) {
                Result.Success(this.value.data
                        ?: throw IllegalStateException("data cannot be null on success"))

            } else {
                Result.Failure(
                        ErrorUtils.Error(131334, PLATFORM_SERVICE_FAILURE_MSG, null,
                                this.value.header.subErrors.toError()
                        )
                )
            }
        }
    }
}

/**
 * Follows the same steps as the no-data variant, returning the envelope's data list as is on
 * success.
 */
fun <T> Result<MultiDataResponse<T>, Error>.resolveServiceMultiDataResult() : Result<List<T>, Error> {

    logger.trace { "Result is $this" }

    return when (this) {

        is Result.Success -> {

            synchronized(latchLock) {
                if (requestBody != null) {
                    updateServerLatchTime(this.value)
                    requestBody = null
                }
            }

            if (this.value.isSuccess) {
                Result.Success(this.value.data)

            } else {
                val errorCode = 131334
                val errorMessage = PLATFORM_SERVICE_FAILURE_MSG

                Result.Failure(
                        ErrorUtils.Error(errorCode, errorMessage, null,
                                this.value.header.subErrors.toError()
                        )
                )
            }
        }

        is Result.Failure -> Result.Failure(this.value)
    }
}

/**
 * Callers hold latchLock. The latched time is always overwritten, but the local stamp moves only
 * when it is not -1, so a header systemTime of -1 resets the latch to unknown.
 */
private fun updateServerLatchTime(response: DataResponse) {

    PLATFORM_SERVICE_LATCH_TIME_MS = response.header.systemTime

    if (PLATFORM_SERVICE_LATCH_TIME_MS != -1L) {
        PLATFORM_SERVICE_LATCH_UPDATE_LOCAL_MS = SystemClock.elapsedRealtime()
    }
}

/**
 * Estimates current server time. For example, with a latched 1,000,000 ms stamped at
 * elapsedRealtime 5,000 and a current elapsedRealtime of 7,500, it returns 1,002,500.
 */
fun platformServiceTime() : Long = synchronized(latchLock) {

    if (PLATFORM_SERVICE_LATCH_TIME_MS == -1L) {
        return PLATFORM_SERVICE_LATCH_TIME_MS
    }

    val elapsedTimeSinceLastUpdate = SystemClock.elapsedRealtime() - PLATFORM_SERVICE_LATCH_UPDATE_LOCAL_MS
    return PLATFORM_SERVICE_LATCH_TIME_MS + elapsedTimeSinceLastUpdate
}

/* INTERNAL UTILITY METHODS */
private fun inferInvalidAccessError(response: Response<*>?, contextDescription: String? = null): Error? {

    // A null response or any status other than 401 yields null, so awaitPlatformResult goes on to
    // its normal mapping.
    if (response != null && response.code == UNAUTHROIZED_HTTP_STATUS_CODE) {
        val errorCode = 131330
        val errorMessage = "Not Authorized to perform the Request"

        // A 401 requires the singleton authorizer to exist; otherwise IllegalArgumentException is
        // thrown from inside awaitPlatformResult. The token is disposed only when the instance is
        // a PlatformAuthorizerImpl.
        val authorizer = PlatformAuthorizer.getInstance()
                ?: throw IllegalArgumentException(CREATE_AUTHORIZER_PRECONDITION_MSG)

        (authorizer as? PlatformAuthorizerImpl)?.disposeAuthToken()

        return ErrorUtils.Error(
                errorCode, errorMessage,
                contextDescription,
                getInternalError(response, errorCode, errorMessage))
    }

    return null
}

/**
 * Joins prefix and value with one space, e.g. "abc" gives "Basic abc"; the value is used as given,
 * with no encoding.
 */
fun String.toBasicAuthorizationHeader() = "$HTTP_HEADER_BASIC_AUTH_PREFIX $this"

fun String.toBearerAuthorizationHeader() = "$HTTP_HEADER_BEARER_AUTH_PREFIX $this"

private fun getInternalError(response: Response<*>?, errorCode: Int, errorMessage: String = "Unknown Error Occurred"): Error {
    // Prefers the server's sub-errors when the body is a DataResponse envelope. Otherwise,
    // including when the response or body is null, it builds an error from the given code and
    // message.
    val responseObject = (response?.body as? DataResponse)
    return if (responseObject != null) {
        responseObject.header.subErrors.toError()
    } else {
        ErrorUtils.Error(errorCode, errorMessage)
    }
}
