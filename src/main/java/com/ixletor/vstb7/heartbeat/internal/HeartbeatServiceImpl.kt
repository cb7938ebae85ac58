/*
 * Sends one heartbeat for a fixed device and content item as an authorized POST and maps the
 * platform reply to a Result. Each call builds the request body from the constructor values plus
 * the optional offset, copies the configured headers and adds the heartbeat token. It then hands
 * the request to AuthorizedHttpCall with the shared defaultHeartbeatHttpClient, awaits it, and
 * unwraps the SingleDataResponse envelope. Fields are only read, so calls need no particular
 * order.
 */
package com.ixletor.vstb7.heartbeat.internal

import com.ixletor.vstb7.async.Result
import com.ixletor.vstb7.error.Error
import com.ixletor.vstb7.heartbeat.HeartbeatService
import com.ixletor.vstb7.heartbeat.model.HeartbeatRequest
import com.ixletor.vstb7.heartbeat.model.HeartbeatResponse
import com.ixletor.vstb7.http.Call
import com.ixletor.vstb7.logging.Logger
import com.ixletor.vstb7.platform.PlatformAuthorizer
import com.ixletor.vstb7.platform.awaitPlatformResult
import com.ixletor.vstb7.platform.internal.AuthorizedHttpCall
import com.ixletor.vstb7.platform.model.SingleDataResponse
import com.ixletor.vstb7.platform.resolveServiceSingleDataResult
import com.squareup.moshi.Types

import java.lang.reflect.Type

internal class HeartbeatServiceImpl(
    private val contentId: String,
    private val deviceId: String,
    private val heartbeatEndPointURL: String,
    private val platformAuthorizer: PlatformAuthorizer,
    private var headers: Map<String, String>? = null,
    private val logger: Logger,
    private val catalogType: String? = null,
    private val primaryContentId: String? = null,
) : HeartbeatService {

    @Suppress("UNCHECKED_CAST")
    override suspend fun heartbeat(heartbeatToken: String, offsetMs: Long?): Result<HeartbeatResponse, Error> {
        // The offset is passed only when given; with null the request keeps HeartbeatRequest's
        // default for that field.
        val requestBody = offsetMs.let { offsetMs ->
            if (offsetMs == null) {
                HeartbeatRequest(deviceId = deviceId, itemId = contentId)
            } else {
                HeartbeatRequest(deviceId = deviceId, itemId = contentId, offsetMs = offsetMs)
            }
        }.let { heartbeatRequest ->
            if (primaryContentId != null) {
                heartbeatRequest.copy(
                    catalogType = catalogType,
                    primaryContentId = primaryContentId,
                )
            } else {
                heartbeatRequest
            }
        }

        // The copy keeps the token added below out of the configured headers; null headers start
        // an empty map.
        val mutableHeaders = headers.orEmpty().toMutableMap()

        // This overwrites any X-Heartbeat entry already present in the configured headers.
        mutableHeaders["X-Heartbeat"] = heartbeatToken

        val requestType: Type = HeartbeatRequest::class.java
        // The reply is decoded as SingleDataResponse<HeartbeatResponse>, so the generic type has
        // to be built explicitly.
        val responseType: Type = Types.newParameterizedType(SingleDataResponse::class.java, HeartbeatResponse::class.java)

        val call: Call<HeartbeatRequest, SingleDataResponse<HeartbeatResponse>> = AuthorizedHttpCall(
            platformAuthorizer,
            defaultHeartbeatHttpClient,
            requestType,
            responseType,
            defaultHeartbeatHttpClient.callWith(requestType, responseType) {
                url(heartbeatEndPointURL)
                // The same update path is added to the configured endpoint for every heartbeat.
                pathSegment("user/heartbeat/update")
                headers(mutableHeaders)
                post(requestBody)
            },
        )

        val result = call.awaitPlatformResult()

        return try {
            // The unchecked-cast suppression on the function covers this cast and the one in the
            // catch branch.
            result.resolveServiceSingleDataResult() as Result<HeartbeatResponse, Error>
        } catch (e: IllegalStateException) {
            logger.debug { "Got heartbeat response with no blackout action." }
            // A response without a blackout action cannot be resolved; it is reported as a success without data.
            Result.Success<HeartbeatResponse?, Error>(null) as Result<HeartbeatResponse, Error>
        }
    }
}
