/*
 * Opens an OkHttp server-sent event stream for one request and passes each event or failure to the
 * caller's handler; create must run before release, which cancels the stream.
 */
package com.ixletor.vstb7.http.internal.sse

import com.ixletor.vstb7.async.Result
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.sse.EventSource
import okhttp3.sse.EventSources

internal class OkHttpServerSentEventSource(
    private val httpClient: OkHttpClient,
    private val httpRequest: Request) {

    private lateinit var eventSource: EventSource

    fun create(sseDataHandler: (Result<String, String>) -> Unit) {
        val eventSourceListener = OkHttpServerSentEventSourceListener(sseDataHandler)
        eventSource = EventSources.createFactory(httpClient).newEventSource(httpRequest, eventSourceListener)
    }

    fun release() = eventSource.cancel()
}
