/*
 * Opens server-sent event streams over OkHttp for one fixed URL. The constructor builds a single
 * client with connect and read timeouts and a single request that asks for an event stream, and
 * every stream reuses both. Each enqueue call launches a coroutine on an IO-backed supervisor
 * scope. That coroutine creates its own event source and passes every result to the caller's
 * handler, releasing the source first when the result is a failure.
 */
package com.ixletor.vstb7.http

import com.ixletor.vstb7.FoundationFactory
import com.ixletor.vstb7.async.Result
import com.ixletor.vstb7.http.internal.sse.OkHttpServerSentEventSource
import com.ixletor.vstb7.logging.Logger
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch
import okhttp3.OkHttpClient
import okhttp3.Request

/**
 * Callback type that receives every result produced by an event source.
 */
internal typealias ServerSentEventDataHandler = ((Result<String, String>) -> Unit)

class HttpServerSentEventClient
    constructor (connectionTimeout: Long = DEFAULT_CONNECTION_TIMEOUT_SECONDS,
                 readTimeout: Long = DEFAULT_READ_TIMEOUT_MINUTES,
                 sseSourceUrl: String) {
    companion object {
        const val HTTP_REQUEST_HEADER_ACCEPT_RESPONSE_EVENT_TYPE: String = "text/event-stream"
        const val HTTP_REQUEST_HEADER_ACCEPT_RESPONSE_MIME_TYPE: String = "application/json; q=0.5"
        const val HTTP_REQUEST_HEADER_ACCEPT: String = "Accept"
     }

    // SupervisorJob stops one failed stream coroutine from cancelling the others launched on this
    // scope.
    private var internalCoroutineScope: CoroutineScope = CoroutineScope(SupervisorJob() + Dispatchers.IO)
    private val httpClient: OkHttpClient
    private val httpRequest: Request

    init {
        httpClient = OkHttpClient.Builder()
                .connectTimeout(connectionTimeout, TimeUnit.SECONDS)
                .readTimeout(readTimeout, TimeUnit.MINUTES)
                .build()

        // header and then addHeader leave two Accept values on the request: the JSON type with a
        // lower quality value, and the event-stream type.
        httpRequest = Request.Builder().url(sseSourceUrl)
            .header(HTTP_REQUEST_HEADER_ACCEPT, HTTP_REQUEST_HEADER_ACCEPT_RESPONSE_MIME_TYPE)
            .addHeader(HTTP_REQUEST_HEADER_ACCEPT, HTTP_REQUEST_HEADER_ACCEPT_RESPONSE_EVENT_TYPE)
            .build()
    }


    fun enqueue(sseDataHandler: ServerSentEventDataHandler) {
        internalCoroutineScope.launch {
            val serverSentEventSource = OkHttpServerSentEventSource(httpClient, httpRequest)
            // On a failure the source is released before the handler runs, so the connection is
            // already released when the handler learns of it; success results leave the source
            // open.
            serverSentEventSource.create {
                if (it is Result.Failure) {
                    serverSentEventSource.release()
                }
                sseDataHandler(it)
            }
        }
    }
}

/**
 * Logger tagged for server-sent events.
 */
@Suppress("MemberVisibilityCanBePrivate")
val defaultLogger : Logger = FoundationFactory.defaultPlatformFactory().loggerWith {
        tag("SERVER_SENT_EVENTS")
        prefixCallSiteInfo(true)
        maxVerboseLevel(Logger.DEFAULT_LOGGER_LEVEL)
}

private const val DEFAULT_CONNECTION_TIMEOUT_SECONDS : Long = 10
/**
 * This value is applied in minutes, so the default read timeout is 120 minutes.
 */
private const val DEFAULT_READ_TIMEOUT_MINUTES : Long = 2 * 60
