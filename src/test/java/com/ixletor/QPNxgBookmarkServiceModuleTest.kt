/*
 * Drives the QPNxgBookmarkService module from the JS side through JsHost, against the local
 * backend of StandInPlatform. Order matters: a count before initialisation fails with a
 * not-configured message. Only after the platform authorizer is started and the service is
 * initialised with the backend URL are the put, read, count, list and delete calls made.
 */
package com.ixletor

import com.facebook.react.bridge.JavaOnlyMap
import com.facebook.react.bridge.ReadableArray
import com.facebook.react.bridge.ReadableMap
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import tv.garrorel.app.JsHost
import tv.garrorel.app.MainApplication
import tv.garrorel.app.ShadowWidevine

@RunWith(RobolectricTestRunner::class)
@Config(application = MainApplication::class, shadows = [ShadowWidevine::class])
class QPNxgBookmarkServiceModuleTest {
    /**
     * Its backend starts when the test instance is created; tearDown closes it.
     */
    private val platform = StandInPlatform()

    @After
    fun tearDown() {
        // Disposes the platform authorizer and stops the backend before the program itself is
        // stopped.
        platform.close()
        JsHost.stopProgram()
    }

    /** JS starts the platform authorizer and initialises the bookmark service, then puts, reads, counts and deletes a bookmark. */
    @Test
    fun putGetCountDelete() {
        val host = JsHost()
        val m = "QPNxgBookmarkService"
        assertEquals("BookmarkService is not configured", host.call(m, "getBookmarkCount")!!.error!!.getString("message"))
        platform.authorize(host)
        assertEquals(null, host.call(m, "initializeBookmarkService", JavaOnlyMap.of("bookmarkServiceEndpoint", platform.backend.baseUrl))!!.error)
        // Puts mv-1002 at offset 12.9 with season s1, passing null as the last argument.
        assertEquals(null, host.call(m, "putBookmark", "mv-1002", 12.9, "s1", null)!!.error)

        val record = host.call(m, "getBookmark", "mv-1002")!!.value as ReadableMap
        // 12.9 comes back as 12.0, with the fraction dropped.
        assertEquals(12.0, record.getDouble("offset"), 0.0)
        assertEquals("s1", record.getString("seasonId"))
        assertEquals(1, host.call(m, "getBookmarkCount")!!.value)
        // Page 1 of size 10 in descending order holds the single bookmark first.
        val list = host.call(m, "getBookmarks", JavaOnlyMap.of("pageNumber", 1, "pageSize", 10, "sortOrder", "desc"))!!.value as ReadableArray
        assertEquals("mv-1002", list.getMap(0)!!.getString("contentId"))

        assertEquals(null, host.call(m, "deleteBookmark", "mv-1002")!!.error)
        // Once deleted, the read fails with code -1 instead of returning a value.
        assertEquals("-1", host.call(m, "getBookmark", "mv-1002")!!.error!!.getString("code"))
    }
}
