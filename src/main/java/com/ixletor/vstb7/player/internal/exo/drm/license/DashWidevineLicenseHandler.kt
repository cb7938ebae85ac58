/*
 * Fetches and manages Widevine licenses for offline DASH downloads through Media3's
 * OfflineLicenseHelper. downloadLicense checks the request, reads DRM init data from the
 * manifest's first period, then acquires a license and returns its key set bytes. The other three
 * operations take the stored key set ID from an ExoDownloadAdapter to query remaining duration,
 * renew the license or release it. Each operation builds a fresh helper through
 * getOfflineLicenseHelper, runs the blocking work on Dispatchers.IO and releases the helper in a
 * finally block. The key-set operations turn DRM session failures into Result.Failure, while
 * downloadLicense lets them propagate as exceptions.
 */
package com.ixletor.vstb7.player.internal.exo.drm.license

import android.util.Log
import androidx.media3.common.Format
import androidx.media3.common.util.Util
import androidx.media3.datasource.DataSource
import androidx.media3.datasource.HttpDataSource
import androidx.media3.exoplayer.dash.DashUtil
import androidx.media3.exoplayer.dash.manifest.DashManifest
import androidx.media3.exoplayer.drm.DrmSession
import androidx.media3.exoplayer.drm.DrmSessionEventListener
import androidx.media3.exoplayer.drm.OfflineLicenseHelper
import androidx.media3.exoplayer.offline.DownloadHelper
import com.ixletor.vstb7.async.Result
import com.ixletor.vstb7.error.Error
import com.ixletor.vstb7.error.ErrorUtils
import com.ixletor.vstb7.logging.Logger
import com.ixletor.vstb7.player.drm.DRMDelegate
import com.ixletor.vstb7.player.model.DRMScheme
import com.ixletor.vstb7.player.offline.Download
import com.ixletor.vstb7.player.offline.internal.exo.ExoDownloadAdapter
import com.ixletor.vstb7.player.offline.model.DownloadRequest
import com.ixletor.vstb7.player.offline.model.LicenseInfo
import java.io.IOException
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlinx.coroutines.withContext

internal class DashWidevineLicenseHandler(
    private val drmDelegate: DRMDelegate,
    private val logger: Logger
) : LicenseHandler {

    /**
     * Throws IllegalStateException when the URL is missing, the manifest is not DASH or the scheme
     * is not Widevine, before any network work starts.
     */
    override suspend fun downloadLicense(downloadRequest: DownloadRequest, downloadHelper: DownloadHelper): ByteArray {
        val url = checkNotNull(downloadRequest.drmLicenseURL) { "DRM License URL is null" }
        val manifest = downloadHelper.manifest
        // After this check the smart cast lets manifest be passed below as a DashManifest.
        check((manifest is DashManifest)) { "Invalid Manifest! Expected Dash" }

        check(downloadRequest.drmScheme == DRMScheme.WIDEVINE) { "Invalid DRMScheme ${downloadRequest.drmScheme}" }

        val dataSource: HttpDataSource = DefaultLicenseHandlerFactory.initHttpDataSourceFactory().createDataSource()
        val offlineLicenseHelper = getOfflineLicenseHelper(url)
        // The init-data load and the license request both block, so they run on the IO dispatcher
        // in this order: the license request needs the Format that the first step returns.
        return withContext(Dispatchers.IO) {
            try {
                val format = downloadDRMInitData(dataSource, manifest)
                return@withContext acquireLicense(format, offlineLicenseHelper)
            } catch (io: IOException) {
                logger.error { "An IO Exception Occurred: ${Log.getStackTraceString(io)}" }
                // The exception is rethrown after logging, so the caller still sees the failure.
                throw io
            } finally {
                // Runs on both success and failure; the helper belongs to this call alone.
                offlineLicenseHelper.release()
            }
        }
    }

    /**
     * The cast requires an ExoDownloadAdapter, whose keySetID names the stored offline license.
     */
    override suspend fun requestLicenseInfo(download: Download): Result<LicenseInfo, Error> =
        getOfflineLicenseHelper(download.mediaURL).let { helper ->
            val adapter = download as ExoDownloadAdapter
            withContext(Dispatchers.IO) {
                try {
                    // The helper returns a pair of remaining license and playback durations in
                    // seconds, and they go into LicenseInfo in that order.
                    with(helper.getLicenseDurationRemainingSec(adapter.keySetID)) {
                        Result.Success(LicenseInfo(first, second))
                    }
                } catch (exc: DrmSession.DrmSessionException) {
                    // Only DrmSessionException becomes a Failure; any other exception propagates
                    // to the caller.
                    Result.Failure(ErrorUtils.Error(8389125, "Failed to fetch License Info"))
                } finally {
                    helper.release()
                }
            }
        }

    override suspend fun renewLicense(download: Download): Result<ByteArray, Error> =
        getOfflineLicenseHelper(download.mediaURL).let { helper ->
            val adapter = download as ExoDownloadAdapter
            withContext(Dispatchers.IO) {
                try {
                    // The returned bytes are the renewed key set ID, which is handed back for the
                    // caller to keep.
                    val bytes: ByteArray = helper.renewLicense(adapter.keySetID)
                    Result.Success(bytes)
                } catch (exc: DrmSession.DrmSessionException) {
                    Result.Failure(ErrorUtils.Error(8389125, "Failed to renew License Info"))
                } finally {
                    helper.release()
                }
            }
        }

    override suspend fun purgeLicense(download: Download): Result<Unit, Error> =
        getOfflineLicenseHelper(download.mediaURL).let { helper ->
            val adapter = download as ExoDownloadAdapter
            withContext(Dispatchers.IO) {
                try {
                    // Releases the keys held under this key set ID.
                    helper.releaseLicense(adapter.keySetID)
                    Result.Success(Unit)
                } catch (exc: DrmSession.DrmSessionException) {
                    Result.Failure(ErrorUtils.Error(517, "Failed to release License Info"))
                } finally {
                    helper.release()
                }
            }
        }

    /**
     * License headers from the delegate are applied only when the map it returns is not empty.
     */
    private suspend fun getOfflineLicenseHelper(defaultLicenseUrl: String): OfflineLicenseHelper {
        val factory = DefaultLicenseHandlerFactory.initHttpDataSourceFactory().also { factory ->
            drmDelegate.getDRMLicenseHeaders().takeIf { it.isNotEmpty() }?.let { headers ->
                factory.setDefaultRequestProperties(headers)
            }
        }

        // Events are posted on the current thread's looper, or on the main looper when the thread
        // has none.
        val drmEventDispatcher = DrmSessionEventListener.EventDispatcher().apply {
            addEventListener(
                Util.createHandlerForCurrentOrMainLooper(),
                DashWidevineDrmSessionEventListener(logger)
            )
        }
        return OfflineLicenseHelper.newWidevineInstance(defaultLicenseUrl, factory, drmEventDispatcher)
    }

    /**
     * Only period 0 is read, and its Format carries the DRM init data that acquireLicense needs.
     */
    suspend fun downloadDRMInitData(dataSource: DataSource, manifest: DashManifest) = suspendCancellableCoroutine<Format> {
        // Interrupt the blocking load when the coroutine is cancelled
        val thread = Thread.currentThread()
        // The block runs synchronously on the calling IO thread, so interrupting that thread on
        // cancellation aborts the blocking load.
        it.invokeOnCancellation { thread.interrupt() }
        try {
            val loadFormatWithDrmInitData = DashUtil.loadFormatWithDrmInitData(dataSource, manifest.getPeriod(0))
                ?: throw IllegalArgumentException("Required value was null.")

            it.resume(loadFormatWithDrmInitData)
        } catch (exc: IOException) {
            it.resumeWithException(exc)
        } catch (eit: InterruptedException) {
            // An interrupted load resumes the coroutine with that exception.
            it.resumeWithException(eit)
        }
    }

    suspend fun acquireLicense(format: Format, offlineLicenseHelper: OfflineLicenseHelper) =
        suspendCancellableCoroutine<ByteArray> {
            val thread = Thread.currentThread()
            it.invokeOnCancellation { thread.interrupt() }
            try {
                // This call blocks until the server responds, which is why cancellation interrupts
                // the thread captured above.
                var result: ByteArray = offlineLicenseHelper.downloadLicense(format)
                it.resume(result)
            } catch (exc: DrmSession.DrmSessionException) {
                it.resumeWithException(exc)
            }
        }

}
