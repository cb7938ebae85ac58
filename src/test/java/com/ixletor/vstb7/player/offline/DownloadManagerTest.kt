/*
 * Drives the offline download manager through one clear download served by a local server. The
 * test first sets up a validated network on the Robolectric connectivity service, then creates the
 * manager and waits for it to initialize before starting its queue. The request is enqueued on an
 * IO coroutine, and the test polls the manager by download id through the states downloading,
 * paused and completed. Calling the expiry alarm receiver with that id then removes the download,
 * and the registered listener records the removal.
 */
package com.ixletor.vstb7.player.offline

import android.app.Application
import android.content.Intent
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import backend.Backend
import backend.sdkPlayerRoutes
import com.ixletor.vstb7.async.Result
import com.ixletor.vstb7.error.Error
import com.ixletor.vstb7.platform.player.PlatformPlayer
import com.ixletor.vstb7.player.awaitUntil
import com.ixletor.vstb7.player.model.DRMScheme
import com.ixletor.vstb7.player.model.MediaType
import com.ixletor.vstb7.player.offline.model.DownloadRequest
import com.ixletor.vstb7.player.offline.model.DownloadState
import java.util.concurrent.CopyOnWriteArrayList
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowNetworkCapabilities

/**
 * A clear stream from the stand-in is downloaded as the RN download module drives the
 * manager: enqueue, pause, resume, completion, then purge when its expiry alarm fires.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class DownloadManagerTest {
    /**
     * Started when the test instance is created and stopped in tearDown, so each test gets its own
     * server.
     */
    private val backend: Backend = Backend().sdkPlayerRoutes().start()
    /**
     * A concurrent list, because the manager's listener callbacks may arrive on threads other than
     * the test thread.
     */
    private val removed = CopyOnWriteArrayList<String>()
    private val listener = object : DownloadManager.Listener {
        override fun onDownloadRemoved(download: Download) { removed += download.id }
    }

    @After fun tearDown() { backend.stop() }

    @Test
    fun downloadsPausesResumesAndPurgesOnExpiry() {
        val app = RuntimeEnvironment.getApplication()
        // A device on a validated network, which the default NETWORK requirement asks for.
        val connectivity = app.getSystemService(ConnectivityManager::class.java)!!
        shadowOf(connectivity).setNetworkCapabilities(connectivity.activeNetwork, ShadowNetworkCapabilities.newInstance()
            .also { shadowOf(it).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET); shadowOf(it).addCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED) })
        // The stream is clear (DRMScheme.NONE), but the manager is still given the platform's
        // default DRM delegate.
        val manager = DownloadManager.create(app, drmDelegate = PlatformPlayer.defaultDRMDelegate())
        manager.addListener(listener)
        // Each later call needs an initialized manager.
        awaitUntil(what = "initialized") { manager.isInitialized() }
        // The media3 manager starts with its queue halted; the RN module's resumeDownloads starts it.
        manager.resumeDownloads()

        // The id "ep1" is the key that every later getDownloadById call uses, and the metadata
        // string is checked again once the download completes.
        val request = DownloadRequest.Builder().mediaURL(backend.baseUrl + "offline/media/ep1.wav?seconds=4")
            .mediaType(MediaType.OTHER).drmScheme(DRMScheme.NONE).id("ep1").metadata("episode 1").build()
        var enqueued: Result<Download, Error>? = null
        // The enqueue call runs on Dispatchers.IO, not on the test thread; the test polls the
        // captured result until it is set.
        GlobalScope.launch(Dispatchers.IO) { enqueued = manager.enqueueDownload(request) }
        awaitUntil(stepMs = 50, what = "enqueued") { enqueued != null }
        // The failure message is the result's toString, so a Result.Failure shows its error.
        assertTrue(enqueued.toString(), enqueued is Result.Success)
        awaitUntil(stepMs = 50, what = "downloading") {  manager.getDownloadById("ep1")?.state == DownloadState.DOWNLOADING }

        // Each step looks the download up again, so the current record is passed to pause and
        // resume.
        manager.pauseDownload(manager.getDownloadById("ep1")!!)
        awaitUntil(stepMs = 50, what = "paused") { manager.getDownloadById("ep1")?.state == DownloadState.PAUSED }
        manager.resumeDownload(manager.getDownloadById("ep1")!!)
        // The waits up to this point use a 50 ms step, while completion is given 200 tries, the
        // longest wait in the test.
        awaitUntil(what = "completed", tries = 200) {  manager.getDownloadById("ep1")?.state == DownloadState.COMPLETED }
        val done = manager.getDownloadById("ep1")!!
        // A completed download reports 100 percent, within 0.01.
        assertEquals(100f, done.progressPercent, 0.01f)
        assertEquals("episode 1", done.metadata)

        // The receiver is called directly with the EXPIRED_DOWNLOAD_ID extra, as if the expiry
        // alarm had fired for "ep1".
        ExpiredDownloadAlarmReceiver().onReceive(app, Intent().putExtra("EXPIRED_DOWNLOAD_ID", "ep1"))
        awaitUntil(what = "purged") { manager.getAllDownloads().isEmpty() }
        // The listener saw exactly one removal, and it was for "ep1".
        assertEquals(listOf("ep1"), removed)
    }
}
