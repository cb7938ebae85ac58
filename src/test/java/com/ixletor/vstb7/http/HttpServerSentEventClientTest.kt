/*
 * Checks that HttpServerSentEventClient parses an event stream served by a local Backend and
 * passes each event's data to its callback as a Success, in stream order. The callback runs off
 * the test thread. Results therefore go into a CopyOnWriteArrayList, and a latch releases the test
 * after two events or the first failure.
 */
package com.ixletor.vstb7.http

import android.app.Application
import backend.Backend
import backend.Response
import com.ixletor.vstb7.async.Result
import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class HttpServerSentEventClientTest {

    @Test
    fun deliversTheDataOfEachEventInOrder() {
        // The body holds two events, each an id line and a data line, ended by a blank line.
        val backend = Backend().route("GET", "/sbm/events") { _, _ ->
            Response(200, "id: 1\ndata: {\"track\":\"one\"}\n\nid: 2\ndata: {\"track\":\"two\"}\n\n", "text/event-stream")
        }.start()
        val events = CopyOnWriteArrayList<Result<String, String>>()
        val done = CountDownLatch(1)
        try {
            HttpServerSentEventClient(sseSourceUrl = backend.baseUrl + "sbm/events").enqueue {
                events += it
                // Counting down on a failure too stops the wait early; the cast in the assertion
                // below then fails the test.
                if (it is Result.Failure || events.size == 2) done.countDown()
            }
            assertTrue(done.await(10, TimeUnit.SECONDS))
            // Only the first two results are checked, so anything delivered after them does not
            // affect the test.
            assertEquals(listOf("{\"track\":\"one\"}", "{\"track\":\"two\"}"), events.take(2).map { (it as Result.Success).value })
        } finally {
            backend.stop()
        }
    }
}
