/*
 * Acquires, queries, renews and releases offline Widevine licenses for DASH downloads through
 * Media3's OfflineLicenseHelper. Each of the four public operations builds a new helper with
 * getOfflineLicenseHelper, does its blocking work on Dispatchers.IO and releases the helper in a
 * finally block, so no helper outlives a call. downloadLicense runs two steps in order:
 * downloadDRMInitData reads a Format carrying DRM init data from the manifest's first period, then
 * acquireLicense passes that Format to the helper to fetch the license. The other operations read
 * the keySetID from an ExoDownloadAdapter and turn a DrmSessionException into Result.Failure
 * instead of throwing.
 */
package com.ixletor.vstb7.player.offline.legacy.license

import android.util.Log
import androidx.media3.common.Format
import androidx.media3.common.util.Util
import androidx.media3.datasource.DataSource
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
import com.ixletor.vstb7.player.offline.legacy.buildHttpDataSourceFactory
import com.ixletor.vstb7.player.offline.model.DownloadRequest
import com.ixletor.vstb7.player.offline.model.LicenseInfo
import java.io.IOException
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlinx.coroutines.withContext

internal class DashWidevineDownloadLicenseHandler(
    private val drmDelegate: DRMDelegate,
    private val logger: Logger
) : DownloadLicenseHandler {
    override suspend fun downloadLicense(
        downloadRequest: DownloadRequest,
        downloadHelper: DownloadHelper
    ): ByteArray {
        // These checks throw IllegalStateException before any helper or data source is created, so
        // a missing license URL, a non-DASH manifest or a non-Widevine scheme fails without
        // network work.
        check(downloadRequest.drmLicenseURL != null) { "DRM License URL is null" }

        val manifest = downloadHelper.manifest

        check(manifest is DashManifest) { "Invalid Manifest! Expected Dash" }

        check(downloadRequest.drmScheme == DRMScheme.WIDEVINE) {
            "Invalid DRMScheme ${downloadRequest.drmScheme}"
        }

        // This data source is used only to load the init data from the manifest; the helper builds
        // its own requests from its own factory.
        val httpDataSource = buildHttpDataSourceFactory().createDataSource()
        // The URL is non-null here because of the first check.
        val offlineLicenseHelper = getOfflineLicenseHelper(downloadRequest.drmLicenseURL!!)
        return withContext(Dispatchers.IO) {
            try {
                val format = downloadDRMInitData(httpDataSource, manifest)
                acquireLicense(format, offlineLicenseHelper)
            } catch (e: IOException) {
                // The IOException is logged with its full stack trace and then rethrown, so the
                // caller still receives it; other exceptions, such as DrmSessionException from
                // acquireLicense, propagate without this log.
                logger.error { "An IO Exception Occurred: ${Log.getStackTraceString(e)}" }
                throw e
            } finally {
                // Runs on success and on failure, so the helper is released whichever way the try
                // block ends.
                offlineLicenseHelper.release()
            }
        }
    }

    override suspend fun requestLicenseInfo(download: Download): Result<LicenseInfo, Error> {
        val offlineLicenseHelper = getOfflineLicenseHelper(download.mediaURL)
        // keySetID comes from the adapter, so this method and the ones below accept only
        // ExoDownloadAdapter instances.
        val adapter = download as ExoDownloadAdapter
        return withContext(Dispatchers.IO) {
            try {
                // The returned Pair holds the remaining license seconds and the remaining playback
                // seconds, which are passed to LicenseInfo in that order.
                val licenseDurationRemainingSec = offlineLicenseHelper.getLicenseDurationRemainingSec(
                    adapter.keySetID
                )
                Result.Success(
                    LicenseInfo(
                        licenseDurationRemainingSec.first,
                        licenseDurationRemainingSec.second
                    )
                )
            } catch (e: DrmSession.DrmSessionException) {
                // Only DrmSessionException becomes a Failure; any other exception propagates to
                // the caller.
                Result.Failure(
                    ErrorUtils.Error(
                        8389125,
                        "Failed to fetch License Info: $e"
                    )
                )
            } finally {
                offlineLicenseHelper.release()
            }
        }
    }

    override suspend fun renewLicense(download: Download): Result<ByteArray, Error> {
        val offlineLicenseHelper = getOfflineLicenseHelper(download.mediaURL)
        val adapter = download as ExoDownloadAdapter
        return withContext(Dispatchers.IO) {
            try {
                // The renewal response bytes are returned as the Success value without change.
                val renewalResponse = offlineLicenseHelper.renewLicense(adapter.keySetID)
                Result.Success(renewalResponse)
            } catch (e: DrmSession.DrmSessionException) {
                Result.Failure(
                    ErrorUtils.Error(
                        8389125,
                        "Failed to renew License Info: $e"
                    )
                )
            } finally {
                offlineLicenseHelper.release()
            }
        }
    }

    override suspend fun purgeLicense(download: Download): Result<Unit, Error> {
        val offlineLicenseHelper = getOfflineLicenseHelper(download.mediaURL)
        val adapter = download as ExoDownloadAdapter
        return withContext(Dispatchers.IO) {
            try {
                // Releases the stored license for this key set; success carries no data.
                offlineLicenseHelper.releaseLicense(adapter.keySetID)
                Result.Success(Unit)
            } catch (e: DrmSession.DrmSessionException) {
                Result.Failure(
                    ErrorUtils.Error(
                        517,
                        "Failed to release License Info: $e"
                    )
                )
            } finally {
                offlineLicenseHelper.release()
            }
        }
    }

    private suspend fun getOfflineLicenseHelper(defaultLicenseUrl: String): OfflineLicenseHelper {
        val httpDataSourceFactory = buildHttpDataSourceFactory()
        val drmLicenseHeaders = drmDelegate.getDRMLicenseHeaders()
        // Headers are set only when present, and every request from this factory then carries them
        // as default properties.
        if (drmLicenseHeaders.isNotEmpty()) {
            httpDataSourceFactory.setDefaultRequestProperties(drmLicenseHeaders)
        }
        // Runs before withContext, so the handler uses the caller's looper if it has one,
        // otherwise the main looper; DRM session events reach the logging listener on that
        // handler.
        val eventDispatcher =
            DrmSessionEventListener.EventDispatcher().apply {
                addEventListener(
                    Util.createHandlerForCurrentOrMainLooper(),
                    DashWidevineDrmSessionEventListener(logger)
                )
            }
        return OfflineLicenseHelper.newWidevineInstance(
            defaultLicenseUrl, httpDataSourceFactory, eventDispatcher
        )
    }

    private suspend fun downloadDRMInitData(
        dataSource: DataSource,
        manifest: DashManifest
    ): Format {
        // The block runs synchronously on the IO thread, so the captured thread is the one blocked
        // in the load, and interrupting it ends the load when the coroutine is cancelled.
        return suspendCancellableCoroutine { cancellableContinuation ->
            val currentThread = Thread.currentThread()
            // Interrupt the blocking load if the coroutine gets cancelled
            cancellableContinuation.invokeOnCancellation { currentThread.interrupt() }
            try {
                val format =
                    requireNotNull(
                        DashUtil.loadFormatWithDrmInitData(
                            dataSource,
                            manifest.getPeriod(0)
                        )
                    )
                cancellableContinuation.resume(format)
            } catch (e: IOException) {
                cancellableContinuation.resumeWithException(e)
            } catch (e: InterruptedException) {
                // An interrupt caused by cancellation surfaces here; resuming a continuation that
                // is already cancelled has no effect.
                cancellableContinuation.resumeWithException(e)
            }
        }
    }

    private suspend fun acquireLicense(
        format: Format,
        offlineLicenseHelper: OfflineLicenseHelper
    ): ByteArray {
        return suspendCancellableCoroutine { cancellableContinuation ->
            val currentThread = Thread.currentThread()
            // Interrupt the blocking license request if the coroutine gets cancelled
            cancellableContinuation.invokeOnCancellation { currentThread.interrupt() }
            try {
                // Blocks until the license server answers; the returned key set ID bytes become
                // the result of downloadLicense.
                val licence = offlineLicenseHelper.downloadLicense(format)
                cancellableContinuation.resume(licence)
            } catch (e: DrmSession.DrmSessionException) {
                cancellableContinuation.resumeWithException(e)
            }
        }
    }
}
