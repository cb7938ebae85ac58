/*
 * Tests the QpNxgDownloadManager module as JS uses it, together with the function that turns a JS
 * request map into a download request. The first test sets Robolectric's network state and forgets
 * any earlier download manager. It then creates a host, attaches the listener and resumes
 * downloads, and only then enqueues. After that it follows onDownloadStateChanged events until the
 * download completes, then purges it and waits for onDownloadRemoved. The second test calls
 * downloadRequestFrom directly, with no host.
 */
package com.ixletor.playback.offline

import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.os.Looper
import com.facebook.react.bridge.JavaOnlyMap
import com.facebook.react.bridge.ReadableArray
import com.facebook.react.bridge.ReadableMap
import com.ixletor.StandInPlatform
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowNetworkCapabilities
import org.robolectric.shadows.ShadowSystemClock
import tv.garrorel.app.JsHost
import tv.garrorel.app.MainApplication
import tv.garrorel.app.ShadowWidevine
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
@Config(application = MainApplication::class, shadows = [ShadowWidevine::class])
class QpNxgDownloadMgrModuleTest {
    private val platform = StandInPlatform()
    private val m = "QpNxgDownloadManager"

    @After
    fun tearDown() {
        platform.close()
        JsHost.stopProgram()
    }

    /** JS enqueues a clear item, gets its progress as device events until it completes, then removes it. */
    @Test
    fun downloadsAClearItemWithProgressEventsThenRemovesIt() {
        // Robolectric's active network is given INTERNET and VALIDATED capabilities before the
        // download manager is used.
        val connectivity = RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager::class.java)!!
        shadowOf(connectivity).setNetworkCapabilities(connectivity.activeNetwork, ShadowNetworkCapabilities.newInstance()
            .also { shadowOf(it).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET); shadowOf(it).addCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED) })
        JsHost.forgetDownloadManager()
        val host = JsHost()
        host.call(m, "attachListener")
        host.call(m, "resumeDownloads")
        // Unlike the player test's helper, this one passes the download map nested under
        // "download" to match. It still returns the whole payload.
        fun awaitEvent(name: String, match: (ReadableMap) -> Boolean): ReadableMap {
            // 200 passes of 100 ms of clock and 50 ms of real sleep: about 20 s of player time and
            // 10 s of real time at most.
            repeat(200) {
                host.jsCalls.firstOrNull { it[0] == "emit" && it[1] == name && match((it[2] as ReadableMap).getMap("download")!!) }
                    ?.let { return it[2] as ReadableMap }
                ShadowSystemClock.advanceBy(Duration.ofMillis(100))
                shadowOf(Looper.getMainLooper()).idle()
                Thread.sleep(50)
            }
            throw AssertionError("no $name in ${host.jsCalls}")
        }
        // The backend serves a 4-second tone, so progress events come before completion. The
        // enqueue result echoes downloadID back as id.
        val enqueued = host.call(m, "enqueueDownload", JavaOnlyMap.of("mediaURL", platform.backend.baseUrl + "offline/media/ep1.wav?seconds=4",
            "mediaType", "mp4", "downloadID", "ep1", "metadata", "episode 1"))!!.value as ReadableMap
        assertEquals("ep1", enqueued.getString("id"))
        // Demands a DOWNLOADING event with progress above zero, so a single COMPLETED event alone
        // would not pass.
        awaitEvent("onDownloadStateChanged") { it.getString("state") == "DOWNLOADING" && it.getDouble("progressPercent") > 0 }
        awaitEvent("onDownloadStateChanged") { it.getString("state") == "COMPLETED" }
        val all = host.call(m, "getAllDownloads")!!.value as ReadableArray
        // The metadata string given at enqueue time is stored and comes back unchanged with the
        // finished download.
        assertEquals("episode 1", all.getMap(0).getString("metadata"))
        host.call(m, "purgeDownload", "ep1")
        // purgeDownload answers before the removal is done, so the test waits for the removal
        // event before it checks the list.
        awaitEvent("onDownloadRemoved") { it.getString("id") == "ep1" }
        assertEquals(0, (host.call(m, "getAllDownloads")!!.value as ReadableArray).size())
    }

    /** A request whose optional expiry fields JS sends as null is built, as one without them. */
    @Test
    fun buildsARequestWithNullExpiryFields() {
        val request = downloadRequestFrom(JavaOnlyMap.of("mediaURL", platform.backend.baseUrl + "offline/media/ep2.wav",
            "mediaType", "mp4", "expiration", null, "playbackExpiryDuration", null))
        // Both null expiry fields end up as 0L, the same as when the keys are missing.
        assertEquals(listOf(0L, 0L), listOf(request.expiration, request.playbackExpiryDuration))
    }
}
