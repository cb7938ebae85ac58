/*
 * Sends stream-concurrency registration and removal requests for a device to the endpoint given at
 * construction. Each method builds a request on defaultHeartbeatHttpClient through callWith and
 * wraps it in AuthorizedHttpCall with the platform authorizer. It then suspends in
 * awaitPlatformResult and turns the NoDataResponse outcome into Result<Unit, Error> with
 * resolveServiceNoDataResult. putStream sends a PUT to user/stream/create with a request body and
 * an optional X-Heartbeat header. deleteStream sends a DELETE to user/stream/delete/<deviceId>.
 */
package com.ixletor.vstb7.heartbeat.internal

import com.ixletor.vstb7.async.Result
import com.ixletor.vstb7.error.Error
import com.ixletor.vstb7.heartbeat.StreamConcurrencyService
import com.ixletor.vstb7.http.Call
import com.ixletor.vstb7.http.HttpClient
import com.ixletor.vstb7.logging.Logger
import com.ixletor.vstb7.platform.PlatformAuthorizer
import com.ixletor.vstb7.platform.awaitPlatformResult
import com.ixletor.vstb7.platform.internal.AuthorizedHttpCall
import com.ixletor.vstb7.platform.model.NoDataResponse
import com.ixletor.vstb7.platform.resolveServiceNoDataResult
import java.lang.reflect.Type

/**
 * @hide
 * Implementation for StreamConcurrencyService using [HttpClient] with [PlatformAuthorizer]
 */
internal class StreamConcurrencyServiceImpl(private val streamConcurrencyEndPointURL: String,
                                            private val platformAuthorizer: PlatformAuthorizer,
                                            private val logger: Logger): StreamConcurrencyService {

    /**
     * The content fields may be null and go into the body as given. A null heartbeatToken leaves
     * the X-Heartbeat header out entirely instead of sending it empty.
     */
    override suspend fun putStream(deviceId: String,
                                   contentId: String?,
                                   catalogType: String?,
                                   primaryContentId: String?,
                                   heartbeatToken: String?): Result<Unit, Error> {
        val requestObject = StreamConcurrencyRequest(deviceId, contentId, catalogType, primaryContentId)

        val additionalHeaders = mutableMapOf<String,String>()
        heartbeatToken?.let {
            additionalHeaders["X-Heartbeat"] = it
        }

        val httpClient: HttpClient = defaultHeartbeatHttpClient
        val requestType: Type = StreamConcurrencyRequest::class.java
        val responseType: Type = NoDataResponse::class.java
        // The raw call and the wrapper get the same request and response types, which must match
        // the generic parameters of Call.
        val call: Call<StreamConcurrencyRequest, NoDataResponse> = AuthorizedHttpCall(platformAuthorizer, httpClient, requestType, responseType,
            httpClient.callWith(requestType, responseType) {
                url(streamConcurrencyEndPointURL)
                pathSegment("user/stream/create")
                headers(additionalHeaders)
                put(requestObject)
            })
        return call
            .awaitPlatformResult()
            .resolveServiceNoDataResult()
    }

    override suspend fun deleteStream(deviceId: String): Result<Unit, Error> {
        val httpClient: HttpClient = defaultHeartbeatHttpClient
        val requestType: Type = StreamConcurrencyRequest::class.java
        val responseType: Type = NoDataResponse::class.java
        val call: Call<StreamConcurrencyRequest, NoDataResponse> = AuthorizedHttpCall(platformAuthorizer, httpClient, requestType, responseType,
            httpClient.callWith(requestType, responseType) {
                url(streamConcurrencyEndPointURL)
                // The device id goes both in the path and in the body, which uses the one-argument
                // StreamConcurrencyRequest constructor.
                pathSegment("user/stream/delete/${deviceId}")
                delete(StreamConcurrencyRequest(deviceId))
            })
        return call
            .awaitPlatformResult()
            .resolveServiceNoDataResult()
    }

}
