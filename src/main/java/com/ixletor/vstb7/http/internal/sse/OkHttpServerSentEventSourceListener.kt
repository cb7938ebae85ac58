/*
 * Adapts OkHttp's event source callbacks to a single handler: each event's data becomes a success
 * and a failure becomes a failure carrying a reason string, while open and close are only logged.
 */
package com.ixletor.vstb7.http.internal.sse

import com.ixletor.vstb7.async.Result
import com.ixletor.vstb7.http.defaultLogger
import okhttp3.Response
import okhttp3.sse.EventSource
import okhttp3.sse.EventSourceListener

internal class OkHttpServerSentEventSourceListener(
    private val sseDataHandler: (Result<String, String>) -> Unit
) : EventSourceListener() {

    override fun onClosed(eventSource: EventSource) {
        super.onClosed(eventSource)
        defaultLogger.debug { "Connection Closed" }
    }

    /**
     * Only the data reaches the handler; the event id and type are dropped.
     */
    override fun onEvent(eventSource: EventSource, id: String?, type: String?, data: String) {
        super.onEvent(eventSource, id, type, data)
        defaultLogger.debug { "On Event Received. Data: $data" }
        sseDataHandler(Result.Success(data))
    }

    override fun onFailure(eventSource: EventSource, t: Throwable?, response: Response?) {
        super.onFailure(eventSource, t, response)
        // The throwable's message is used when it is not blank; otherwise a response gives, for
        // example, "Response HTTP status code: 503 - Service Unavailable".
        val failureReason = when {
            !t?.message.isNullOrBlank() -> t?.message.orEmpty()
            response?.message != null -> "Response HTTP status code: ${response.code} - ${response.message}"
            else -> "Unknown Failure"
        }
        defaultLogger.debug { "On Failure: $failureReason" }
        defaultLogger.debug { "Event Source request URL: ${eventSource.request().url}" }
        sseDataHandler(Result.Failure(failureReason))
    }

    override fun onOpen(eventSource: EventSource, response: Response) {
        super.onOpen(eventSource, response)
        defaultLogger.debug { "Connection Opened" }
    }
}
