/*
 * Manages offline media downloads on top of the Media3 download stack. A request goes through
 * these steps: a DownloadHelper is prepared, a DRM license is acquired when the media carries DRM
 * init data, tracks are selected, the download is added, and the license expiry and remaining
 * playback time are stored per media URL in two key-value stores. An in-memory map keyed by media
 * URI mirrors the download index; it is filled once in the background at construction, then kept
 * current by the Media3 listener and by progress reports. Most operations require isInitialized,
 * which stays false until that load finishes. Listener callbacks fan out through weak references.
 * Pause, resume and remove are sent to the download service as commands.
 */
package com.ixletor.vstb7.player.offline.service.internal

import android.app.Application
import android.net.Uri
import android.util.Log

import androidx.core.net.toUri
import androidx.media3.common.MediaItem
import androidx.media3.common.util.Util
import androidx.media3.exoplayer.offline.DefaultDownloadIndex
import androidx.media3.exoplayer.offline.Download as ExoDownload
import androidx.media3.exoplayer.offline.DownloadHelper
import androidx.media3.exoplayer.offline.DownloadIndex
import androidx.media3.exoplayer.offline.DownloadManager as ExoDownloadManager
import androidx.media3.exoplayer.offline.DownloadRequest as ExoDownloadRequest
import androidx.media3.exoplayer.offline.DownloadService as ExoDownloadService
import androidx.media3.exoplayer.scheduler.Requirements

import com.ixletor.vstb7.async.Result
import com.ixletor.vstb7.error.Error
import com.ixletor.vstb7.error.ErrorUtils
import com.ixletor.vstb7.logging.Logger
import com.ixletor.vstb7.player.drm.DRMDelegate
import com.ixletor.vstb7.player.internal.exo.drm.license.DefaultLicenseHandlerFactory
import com.ixletor.vstb7.player.internal.exo.drm.license.LicenseHandlerFactory
import com.ixletor.vstb7.player.model.DRMScheme
import com.ixletor.vstb7.player.model.MediaType
import com.ixletor.vstb7.player.offline.Download
import com.ixletor.vstb7.player.offline.DownloadManager
import com.ixletor.vstb7.player.offline.DownloadManager.Listener
import com.ixletor.vstb7.player.offline.ExpiredDownloadsMonitor
import com.ixletor.vstb7.player.offline.internal.exo.ExoDownloadAdapter
import com.ixletor.vstb7.player.offline.internal.exo.copyWith
import com.ixletor.vstb7.player.offline.internal.exo.downloadRequestTypeToMediaType
import com.ixletor.vstb7.player.offline.internal.exo.toLoggableDownloadState
import com.ixletor.vstb7.player.offline.model.DownloadProperties
import com.ixletor.vstb7.player.offline.model.DownloadRequest
import com.ixletor.vstb7.player.offline.model.DownloadState
import com.ixletor.vstb7.player.offline.model.LicenseInfo
import com.ixletor.vstb7.player.offline.service.DownloadService
import com.ixletor.vstb7.player.offline.service.util.DownloadProgressReporter
import com.ixletor.vstb7.player.offline.service.util.DownloadServiceHelper
import com.ixletor.vstb7.store.internal.AndroidKeyValueStore
import com.ixletor.vstb7.util.epochTimeToIso8601UTCDate
import com.ixletor.vstb7.util.getApplicationContext
import com.ixletor.vstb7.util.stackTraceString
import com.ixletor.vstb7.util.toBase64

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

import java.io.IOException
import java.lang.ref.WeakReference
import java.util.ArrayList
import java.util.concurrent.CopyOnWriteArraySet
import java.util.concurrent.TimeUnit

import org.json.JSONException
import org.json.JSONObject

/**
 * Serves as the public DownloadManager and as the DownloadHelper callback. The platform context
 * must be an Application, because it is cast to one during construction.
 */
internal class DownloadMediaController constructor(
    platformContext: Any?,
    override var drmDelegate: DRMDelegate,
    override var downloadProperties: DownloadProperties,
    private val downloadLogger: Logger
) : DownloadManager, DownloadHelper.Callback {

    /**
     * The cast throws if platformContext is null or is not an Application, so construction fails
     * before any other member is set up.
     */
    private val appContext = platformContext as Application

    //==============================================================================================
    // Private Members
    //==============================================================================================

    /**
     * [CoroutineScope] to create launches on the specific scope
     */
    private val coroutineScope = CoroutineScope(SupervisorJob() + Dispatchers.IO)

    /**
     * [LicenseHandlerFactory] to obtain the DRM License for the Download Candidate
     */
    private val licenseHandlerFactory: LicenseHandlerFactory =
        DefaultLicenseHandlerFactory(drmDelegate, downloadLogger)

    /**
     * [DownloadHelper] used to prepare the download that is being enqueued
     */
    private var downloadHelper: DownloadHelper? = null

    /**
     * Set to true only on the main dispatcher, after the index has been read and copied into the
     * map. If that read throws IOException, the flag stays false, so isInitialized and every check
     * built on it keep failing.
     */
    private var allDownloadsLoaded = false

    /**
     * Listeners are held weakly so this controller does not keep them alive. Cleared references
     * are skipped at dispatch and pruned by removeListener. Each add wraps a new WeakReference,
     * which compares by identity, so adding the same listener twice creates two entries. The
     * copy-on-write set lets dispatch loops iterate while listeners are added or removed.
     */
    private var listeners: CopyOnWriteArraySet<WeakReference<DownloadManager.Listener>> =
        CopyOnWriteArraySet()

    /**
     * Mirror of known downloads, keyed by request URI. It is filled by loadDownloads and then
     * overwritten by state and progress callbacks. It is a plain map with no synchronization of
     * its own.
     */
    private val downloads = mutableMapOf<Uri, ExoDownload>()

    /**
     * Started when a download is queued or downloads resume. Stopped on idle, on pause and on
     * shutdown.
     */
    private val downloadProgressReporter = DownloadProgressReporter(this, downloadLogger)

    /**
     * Maps a media URL string to a license expiry in epoch milliseconds. A missing key reads back
     * as 0.
     */
    private val rentalsLicenseExpiryDataStore =
        AndroidKeyValueStore.keyValueStoreFor(platformContext, RENTALS_LICENSE_EXPIRY_STORE)

    /**
     * Maps a media URL string to the remaining playback duration in seconds taken from the license
     * info request. A missing key reads back as 0.
     */
    private val rentalsPlaybackRemainingDataStore =
        AndroidKeyValueStore.keyValueStoreFor(platformContext, RENTALS_PLAYBACK_REMAINING_STORE)

    /**
     * Tracks whether a monitor should exist, so updateDownloadsAutoPurgeOnExpiry can ignore calls
     * that do not change the setting.
     */
    private var downloadsAutoPurgeOnExpiry = downloadProperties.downloadsAutoPurgeOnExpiry
    /**
     * Null whenever auto-purge on expiry is off. Every use goes through a safe call, so with no
     * monitor those steps are skipped.
     */
    internal var expiredDownloadsMonitor: ExpiredDownloadsMonitor? = null

    /**
     * Provides Access to the collection of all the [Download]s created under the App structure
     * where each Download would have a URI mapped to it.
     */
    internal lateinit var downloadIndex: DownloadIndex

    //==============================================================================================
    // Init
    //==============================================================================================
    init {
        // The monitor is created before loadDownloads runs, so the load can start it once the map
        // is filled.
        if (downloadProperties.downloadsAutoPurgeOnExpiry) {
            downloadLogger.trace { "${DUAL_LICENSE_EXPIRY_FLOW_TAG} Creating ExpiredDownloadsMonitor" }
            expiredDownloadsMonitor = ExpiredDownloadsMonitor(appContext, this, downloadLogger)
        }

        // The properties are published to the shared helper before its download manager is used on
        // the following lines.
        DownloadServiceHelper.downloadProperties = downloadProperties

        // downloadIndex must be assigned here, before loadDownloads reads from it.
        downloadIndex = DownloadServiceHelper.downloadManager.f()
        // One listener instance is registered per controller. It keeps the map and client
        // listeners in step with the shared manager.
        DownloadServiceHelper.downloadManager.addListener(DownloadStateListener())

        // Runs asynchronously, so the constructor returns while isInitialized is still false.
        loadDownloads()
    }

    //==============================================================================================
    // Private Methods
    //==============================================================================================
    private suspend fun acquireLicense(
        downloadRequest: DownloadRequest, downloadHelper: DownloadHelper
    ): Result<ByteArray, Error> = withContext(Dispatchers.IO) {
        // The handler is chosen by the request's media type and DRM scheme, and the bytes it
        // returns become the key set id for the download. Only IOException is turned into a
        // Failure with its own error code. Any other exception propagates to the outer catch in
        // enqueueDownload.
        val licenseHandler = licenseHandlerFactory.createLicenseHandler(
            downloadRequest.mediaType, downloadRequest.drmScheme
        )
        try {
            return@withContext Result.Success(
                licenseHandler.downloadLicense(downloadRequest, downloadHelper)
            )
        } catch (e: IOException) {
            downloadLogger.trace { "License acquisition failure: $e" }
            Result.Failure(
                ErrorUtils.Error(
                    8389125,
                    "Unable to obtain License for the Download Candidate", e
                )
            )
        }
    }

    /**
     * Before building a new helper, any existing download for the same URI is dealt with. If it
     * has not failed, a removal is sent to the service so the new request replaces it. If it has
     * failed, the helper currently held in the downloadHelper field is released instead.
     */
    private fun createDownloadHelper(downloadRequest: DownloadRequest): DownloadHelper {
        val mediaItem = MediaItem.fromUri(downloadRequest.mediaURL.toUri())
        // MediaItem.fromUri sets a URI, so localConfiguration is expected to be present.
        // checkNotNull throws IllegalStateException if it is not.
        val mediaItemLocalConfiguration = checkNotNull(mediaItem.localConfiguration)

        // The lookup uses the parsed URI, the same key type the map stores, so a match needs the
        // request URL to parse to an equal Uri.
        val download = downloads[mediaItemLocalConfiguration.uri]
        if (download != null) {
            if (download.state != ExoDownload.STATE_FAILED) {
                ExoDownloadService.sendRemoveDownload(
                    getApplicationContext(),
                    DownloadService::class.java,
                    download.request.id,
                    false
                )
            } else {
                downloadHelper?.release()
            }
        }

        return DownloadServiceHelper.downloadHelperFor(mediaItem)
    }

    /**
     * The index is read on the IO dispatcher, and the results are applied on the main dispatcher.
     * As a result, the map and the loaded flag are updated together in one step on one thread.
     */
    private fun loadDownloads() {
        coroutineScope.launch(Dispatchers.IO) {
            try {
                val loadedDownloads = ArrayList<ExoDownload>()

                // use closes the cursor even if reading a row throws.
                downloadIndex.getDownloads().use { cursor ->
                    while (cursor.moveToNext()) {
                        loadedDownloads.add(cursor.download)
                    }
                }

                withContext(Dispatchers.Main) {
                    for (download in loadedDownloads) {
                        // Downloads that were in progress are put back into the queue
                        downloads[download.request.uri] = if (download.state == ExoDownload.STATE_DOWNLOADING) {
                            // For example, a download saved as DOWNLOADING is held in the map as
                            // QUEUED, while every other state is copied unchanged.
                            download.copyWith(state = ExoDownload.STATE_QUEUED)
                        } else {
                            download
                        }
                    }

                    // Set only after the whole batch is in the map, so isInitialized never reports
                    // true with a partially loaded map.
                    allDownloadsLoaded = true

                    // Start monitoring expired downloads once all downloads are loaded
                    expiredDownloadsMonitor?.maybeStartMonitoring()
                }
            } catch (e: IOException) {
                // On failure, the flag stays false and the expiry monitor is never started from
                // here.
                downloadLogger.warn { "Failed to query downloads ${Log.getStackTraceString(e)}" }
            }
        }
    }

    /**
     * Logs the helper's available tracks before applying the request's preferences. The video
     * preference is a single variant, and audio and text take lists.
     */
    private fun selectTracks(downloadRequest: DownloadRequest, downloadHelper: DownloadHelper) {
        DownloadServiceHelper.logTracksInfo(downloadHelper, downloadLogger)

        DownloadServiceHelper.selectDownloadMediaTracks(
            downloadRequest.downloadStreamPreference.preferredVideoVariant,
            downloadRequest.downloadStreamPreference.preferredAudioVariants,
            downloadRequest.downloadStreamPreference.preferredTextVariants,
            downloadHelper
        )
    }

    /**
     * Runs block only when isInitialized is true. Otherwise it throws IllegalStateException before
     * block is evaluated.
     */
    private inline fun <R> verifyInitialized(block: () -> R): R {
        check(isInitialized) { "DownloadManager is not Initialized" }
        return block()
    }

    //==============================================================================================
    // Public Methods
    //==============================================================================================

    override fun addListener(listener: Listener) {
        // No duplicate check is possible here, because each call wraps the listener in a fresh
        // reference.
        listeners.add(WeakReference(listener))
    }

    /**
     * Only the license-expiry entry for that URL is removed.
     */
    internal fun deleteLicenseExpiry(downloadURL: String) {
        rentalsLicenseExpiryDataStore.remove(downloadURL)
    }

    /**
     * Only the playback-remaining entry for that URL is removed.
     */
    internal fun deletePlaybackRemaining(downloadURL: String) {
        rentalsPlaybackRemainingDataStore.remove(downloadURL)
    }

    /**
     * The steps run in a fixed order: prepare the helper, acquire a license if DRM data is
     * present, select tracks, add the download, release the helper, then store expiry data. The
     * key set id must exist before the add, because it is passed into it. Any exception not caught
     * by an inner block becomes a Failure in the outer catch.
     */
    override suspend fun enqueueDownload(downloadRequest: DownloadRequest): Result<Download, Error> {

        // This check sits outside withContext and the try, so an uninitialized manager makes the
        // call throw instead of returning a Failure.
        if (!isInitialized) throw IllegalStateException("DownloadManager is not Initialized")

        return withContext(Dispatchers.IO) {
            try {
                // The helper is kept in a field, so a later createDownloadHelper for a failed URI
                // can release it.
                downloadHelper = createDownloadHelper(downloadRequest)

                try {
                    // A prepare IOException returns early with its own error code, so no license
                    // request or add happens.
                    DownloadServiceHelper.prepareDownloadAsync(downloadHelper!!, downloadLogger)
                } catch (ioException: IOException) {
                    return@withContext Result.Failure(
                        ErrorUtils.Error(
                            8389135,
                            "Unable to initialize DownloadHelper to start a download: $ioException", ioException
                        )
                    )
                }

                // A null result means no format carries DRM init data. The license step is then
                // skipped and keySetID stays null.
                val drmInitData = DownloadServiceHelper.getFirstFormatWithDrmInitData(downloadHelper!!)

                var keySetID: ByteArray? = null
                drmInitData?.let {
                    // A license Failure returns from withContext immediately, so the download is
                    // never added.
                    val licenseResult = acquireLicense(downloadRequest, downloadHelper!!)

                    when (licenseResult) {
                        is Result.Success -> {
                            keySetID = licenseResult.value
                            downloadLogger.info {"License acquired with keySetID: ${licenseResult.value.toBase64()}"}
                        }

                        is Result.Failure -> return@withContext Result.Failure(licenseResult.value)
                    }
                }

                // MediaType.OTHER skips track selection, leaving the helper's own default
                // selection in place.
                if (downloadRequest.mediaType != MediaType.OTHER) {
                    selectTracks(downloadRequest, downloadHelper!!)
                }
                val download = DownloadServiceHelper.addDownloadAsync(
                    downloadHelper!!,
                    downloadRequest,
                    keySetID
                )
                // Released once the download has been added. The field still points at the
                // released helper until the next enqueue replaces it.
                downloadHelper!!.release()

                try {
                    val downloadToReturn = ExoDownloadAdapter(download, downloadLogger)

                    // The expiry from content authorization is only logged on this path. It is
                    // stored only if the license info request fails.
                    val contentAuthTokenExpiryDate = downloadRequest.expiration.epochTimeToIso8601UTCDate()
                    downloadLogger.trace { "${DUAL_LICENSE_EXPIRY_FLOW_TAG} License expiry returned by content authorization: $contentAuthTokenExpiryDate" }

                    // License info is requested for the freshly added download through the same
                    // handler rules as requestLicenseInfo.
                    val licenseInfoResult = requestLicenseInfo(downloadToReturn)

                    when (licenseInfoResult) {
                        is Result.Success -> {
                            val licenseInfo = licenseInfoResult.value

                            val downloadStartDate = download.startTimeMs.epochTimeToIso8601UTCDate()
                            downloadLogger.trace { "${DUAL_LICENSE_EXPIRY_FLOW_TAG} Download start time: $downloadStartDate" }
                            downloadLogger.trace { "${DUAL_LICENSE_EXPIRY_FLOW_TAG} Remaining license duration (sec): ${licenseInfo.remainingLicenseDurationInSec}" }
                            downloadLogger.trace { "${DUAL_LICENSE_EXPIRY_FLOW_TAG} Remaining playback duration (sec): ${licenseInfo.remainingPlaybackDurationInSec}" }

                            // For example, a start time of 1,000,000 ms with 3,600 s of license
                            // remaining gives 1,000,000 + 3,600,000 = 4,600,000 ms as the stored
                            // expiry.
                            val expiryFromFetchedLicense = (download.startTimeMs
                                    + TimeUnit.SECONDS.toMillis(licenseInfo.remainingLicenseDurationInSec))

                            // For logging purposes
                            val computedExpiryDate = expiryFromFetchedLicense.epochTimeToIso8601UTCDate()
                            downloadLogger.trace { "${DUAL_LICENSE_EXPIRY_FLOW_TAG} License expiry returned by license info request: $computedExpiryDate" }

                            // Both stores are keyed by the request URI string.
                            val downloadURL = download.request.uri.toString()
                            storeLicenseExpiry(downloadURL, expiryFromFetchedLicense)
                            storePlaybackRemaining(downloadURL, licenseInfo.remainingPlaybackDurationInSec)

                            // Set the expiry on client-facing object
                            downloadToReturn.setExpiration(expiryFromFetchedLicense)
                        }
                        is Result.Failure -> {
                            // On failure, the request's own expiration is stored instead. No
                            // playback-remaining value is written, so retrievePlaybackRemaining
                            // returns 0 for this URL.
                            storeLicenseExpiry(download.request.uri.toString(), downloadRequest.expiration)

                            // Set the expiry on client-facing object
                            downloadToReturn.setExpiration(downloadRequest.expiration)

                            downloadLogger.error {
                                "${DUAL_LICENSE_EXPIRY_FLOW_TAG} Error during license info fetch: "+
                                        "${licenseInfoResult.value}"
                            }
                        }
                    }

                    return@withContext Result.Success(downloadToReturn)
                } catch (e: JSONException) {
                    // At this point the download has already been added. Returning a Failure here
                    // does not remove it.
                    return@withContext Result.Failure(
                        ErrorUtils.Error(
                            8389121, "Download parsing failed: $e", e
                        )
                    )
                }
            } catch (e: Exception) {
                // Catches anything else thrown after the initialization check, including track
                // selection and add failures, and reports it under the same code as the parsing
                // failure.
                Result.Failure(
                    ErrorUtils.Error(
                        8389121, "Unable to Enqueue Download: $e", e
                    )
                )
            }
        }
    }

    /**
     * Built from the in-memory map rather than the index, and without an initialization check, so
     * before loading finishes it can be empty. Each entry's expiry is read from the store and
     * defaults to 0. A single JSON failure discards the whole list.
     */
    override val allDownloads: List<Download>
        get() {
            try {
                return ArrayList<Download>(downloads.size).apply {
                    for (entry in downloads.entries) {
                        val download = entry.value

                        val compatDownload = ExoDownloadAdapter(download, downloadLogger)
                        compatDownload.setExpiration(retrieveLicenseExpiry(compatDownload.mediaURL))
                        add(compatDownload)
                    }
                }
            } catch (e: JSONException) {
                downloadLogger.error { "Download parsing failed: $e. \nReturning empty list." }
                return emptyList()
            }
        }

    internal fun getCoroutineScope() = coroutineScope

    /**
     * Built from the shared Media3 manager's current downloads, not the map. The initialization
     * check throws IllegalStateException, which is not caught here. Only JSONException is turned
     * into an empty list.
     */
    override val currentDownloads: List<Download>
        get() {
            try {
                check(isInitialized) { "DownloadManager is not Initialized" }
                return DownloadServiceHelper.downloadManager.currentDownloads.map { download ->
                    val compatDownload = ExoDownloadAdapter(download, downloadLogger)
                    compatDownload.setExpiration(retrieveLicenseExpiry(compatDownload.mediaURL))
                    compatDownload
                }
            } catch (e: JSONException) {
                downloadLogger.error { "Download parsing failed: $e. \nReturning empty list." }
                return emptyList()
            }
        }

    internal fun getDownloadLogger() = downloadLogger

    internal fun getLicenseHandlerFactory(): LicenseHandlerFactory {
        return licenseHandlerFactory
    }

    /**
     * The caller is expected to have stored the new expiry already. Monitoring is cancelled, the
     * stored value is re-read and applied, and then monitoring restarts, so the monitor sees the
     * updated expiry. Listeners are told afterwards.
     */
    internal fun invalidateDownloadExpiry(download: Download) {
        expiredDownloadsMonitor?.cancelMonitoring(download)

        val expirationTimems = retrieveLicenseExpiry(download.mediaURL)
        download.setExpiration(expirationTimems)

        downloadLogger.trace {
            val updatedLicenseExpiryDate = expirationTimems.epochTimeToIso8601UTCDate()
            "${DUAL_LICENSE_EXPIRY_FLOW_TAG} Updated license expiry $updatedLicenseExpiryDate"
        }

        expiredDownloadsMonitor?.startMonitoring(download)

        for (listener in listeners) {
            listener.get()?.onDownloadExpiryChanged(download)
        }
    }

    /**
     * True only when the local load has finished and the shared manager's own check also passes.
     */
    override val isInitialized: Boolean
        get() {
            return allDownloadsLoaded && DownloadServiceHelper.downloadManager.k()
        }

    /**
     * Receives Media3 manager events and translates them into map updates, progress-reporter
     * control and client listener calls.
     */
    private  inner class DownloadStateListener : ExoDownloadManager.Listener {
        override fun onInitialized(downloadManager: ExoDownloadManager) {
            downloadLogger.trace { "All downloads have been restored." }
        }

        override fun onWaitingForRequirementsChanged(
            downloadManager: ExoDownloadManager,
            waitingForRequirements: Boolean
        ) {

            // The waitingForRequirements flag is not forwarded. Listeners only learn that the
            // state changed.
            for (listener in listeners) {
                listener.get()?.onWaitingForRequirementsChanged()
            }
        }

        override fun onRequirementsStateChanged(
            downloadManager: ExoDownloadManager,
            requirements: Requirements,
            notMetRequirements: Int
        ) {
            downloadLogger.error { "Download requirements have changed - Not Met Requirements: $notMetRequirements" }
        }

        override fun onDownloadChanged(
            downloadManager: ExoDownloadManager,
            download: ExoDownload,
            finalException: Exception?
        ) {
            downloadLogger.warn {
                "Download state changed: ${
                    download.state.toLoggableDownloadState()
                }"
            }

            // QUEUED only starts progress reporting, without updating the map or notifying
            // listeners. States not listed, such as removing or restarting, are ignored entirely.
            when (download.state) {
                ExoDownload.STATE_QUEUED -> {

                    downloadLogger.trace { "Download queued...starting download progress reporting thread" }
                    downloadProgressReporter.startProgressReporting()
                }
                ExoDownload.STATE_STOPPED, ExoDownload.STATE_DOWNLOADING,
                ExoDownload.STATE_COMPLETED, ExoDownload.STATE_FAILED -> {
                    finalException?.let {
                        val stackTraceString =
                            Log.getStackTraceString(it)
                        downloadLogger.warn { "Download failed: $stackTraceString" }
                    }

                    // The map is updated before the adapter is built, so it stays current even if
                    // parsing then fails.
                    downloads[download.request.uri] = download

                    try {
                        val compatDownload = ExoDownloadAdapter(download, downloadLogger)

                        // Only completed downloads get their stored expiry applied and are handed
                        // to the monitor. Other states keep the adapter's default expiry.
                        if (download.state == ExoDownload.STATE_COMPLETED) {
                            val downloadExpiryMs = retrieveLicenseExpiry(compatDownload.mediaURL)
                            compatDownload.setExpiration(downloadExpiryMs)

                            expiredDownloadsMonitor?.startMonitoring(compatDownload)
                        }

                        for (listenerReference in listeners) {
                            listenerReference.get()?.onDownloadStateChanged(compatDownload)
                        }
                    } catch (e: JSONException) {
                        downloadLogger.error { "Download parsing failed: $e" }
                    }
                }
            }
        }

        override fun onDownloadRemoved(
            downloadManager: ExoDownloadManager,
            download: ExoDownload
        ) {
            // The entry leaves the map before parsing, so it is removed even if the adapter cannot
            // be built.
            downloads.remove(download.request.uri)

            try {
                val compatDownload = ExoDownloadAdapter(download, downloadLogger)

                val downloadURL = compatDownload.mediaURL
                // Only the license-expiry entry is deleted here. The playback-remaining entry for
                // the URL is not touched in this method.
                deleteLicenseExpiry(downloadURL)

                // An expiry of 0 is the same value retrieveLicenseExpiry returns when nothing is
                // stored.
                compatDownload.setExpiration(0L)

                // Each live listener receives a state change first and then the removal, for the
                // same adapter.
                for (listenerReference in listeners) {
                    listenerReference.get()?.onDownloadStateChanged(compatDownload)
                    listenerReference.get()?.onDownloadRemoved(compatDownload)
                }
            } catch (e: JSONException) {
                downloadLogger.error { "Download parsing failed: $e" }
            }
        }

        override fun onIdle(downloadManager: ExoDownloadManager) {
            downloadLogger.trace { "No active download left" }
            val downloads: List<ExoDownload> = downloadManager.currentDownloads
            // Reporting is stopped only when the manager still lists current downloads.
            if (downloads.isNotEmpty()) {

                downloadProgressReporter.stopProgressReporting()
            }
        }

        override fun onDownloadsPausedChanged(downloadManager: ExoDownloadManager, isPaused: Boolean) {
            downloadLogger.trace { "Downloads are paused: $isPaused" }

            val downloads: List<ExoDownload> = downloadManager.currentDownloads
            // With no current downloads, pausing or resuming leaves the reporter as it is.
            if (downloads.isNotEmpty()) {

                if (isPaused) {
                    downloadProgressReporter.stopProgressReporting()
                } else {

                    downloadProgressReporter.startProgressReporting()
                }
            }
        }
    }

    /**
     * Called with fresh progress snapshots. It overwrites the map entry and notifies listeners
     * through onDownloadStateChanged. The trace is logged once per listener.
     */
    internal fun onDownloadProgressChanged(download: ExoDownload) {
        downloads[download.request.uri] = download

        try {
            val compatDownload = ExoDownloadAdapter(download, downloadLogger)

            for (listenerReference in listeners) {
                downloadLogger.trace { "Download progress has changed" }
                listenerReference.get()?.onDownloadStateChanged(compatDownload)
            }
        } catch (e: JSONException) {
            downloadLogger.error { "Download parsing failed: $e" }
        }
    }

    /**
     * Only logs. enqueueDownload learns of preparation failures through the IOException from
     * prepareDownloadAsync.
     */
    override fun onPrepareError(helper: DownloadHelper, e: IOException) {
        downloadLogger.trace { "DownloadHelper prepare error: $e" }
    }

    override fun onPrepared(helper: DownloadHelper, tracksInfoAvailable: Boolean) {
        downloadLogger.trace { "DownloadHelper prepared." }
    }

    /**
     * Sets a non-zero stop reason on this download id. resumeDownload's else branch clears it with
     * STOP_REASON_NONE.
     */
    override fun pauseDownload(download: Download) {
        check(isInitialized) { "DownloadManager is not Initialized" }

        // Send an intent to pause the target download
        ExoDownloadService.sendSetStopReason(
            getApplicationContext(),
            DownloadService::class.java,
            download.id,
            1,
            false
        )
    }

    /**
     * Pauses the whole service, separately from per-download stop reasons. resumeDownloads undoes
     * it.
     */
    override fun pauseDownloads() {
        check(isInitialized) { "DownloadManager is not Initialized" }

        ExoDownloadService.sendPauseDownloads(
            getApplicationContext(),
            DownloadService::class.java,
            false
        )

    }

    override suspend fun purgeDownload(download: Download) {
        // Monitoring is cancelled before the initialization check, so it is gone even if the check
        // then throws.
        expiredDownloadsMonitor?.cancelMonitoring(download)

        check(isInitialized) { "DownloadManager is not Initialized" }

        // The removal is asynchronous. The map entry and stored expiry are cleared later, when
        // onDownloadRemoved fires.
        ExoDownloadService.sendRemoveDownload(
            getApplicationContext(),
            DownloadService::class.java,
            download.id,
            false
        )
    }

    override suspend fun purgeLicense(download: Download): Result<Unit, Error> {
        // Throws IllegalStateException for any Download that is not the Media3 adapter.
        check(download is ExoDownloadAdapter) { "The $download is not compatible with Exoplayer Media3 Download" }

        val offlineType = Util.inferContentTypeForUriAndMimeType(
            download.download.request.uri,
            download.download.request.mimeType
        ).downloadRequestTypeToMediaType()

        // A non-empty key set id selects the Widevine handler, and an empty one selects the
        // DRM-free handler. renewLicense and requestLicenseInfo use the same rule.
        val licenseHandler = if (download.keySetID.isNotEmpty()) {
            licenseHandlerFactory.createLicenseHandler(offlineType, DRMScheme.WIDEVINE)
        } else {
            licenseHandlerFactory.createLicenseHandler(offlineType, DRMScheme.NONE)
        }
        return licenseHandler.purgeLicense(download)
    }

    /**
     * Removes every entry whose referent equals the given listener, plus any entry whose referent
     * has been cleared. For example, with entries for A, B and a cleared reference, removing A
     * leaves only B. Removals are collected first and applied in one removeAll call.
     */
    override fun removeListener(listener: Listener) {
        val listenersToRemove = mutableListOf<WeakReference<Listener>>()
        for (localListener in listeners) {
            if (localListener.get() != null && localListener.get() != listener) {
                continue
            }
            listenersToRemove.add(localListener)
        }
        listeners.removeAll(listenersToRemove.toSet())
    }

    @Throws(JSONException::class)
    override suspend fun renewLicense(download: Download): Result<Unit, Error> {
        // Both checks throw IllegalStateException. Renewal is allowed only for completed Media3
        // adapter downloads.
        check(download is ExoDownloadAdapter) { "The $download is not compatible with Exoplayer Media3 Download" }
        check(download.state == DownloadState.COMPLETED) { "Can renew license only on completed downloads." }

        val result = JSONObject().apply {
            put("com.ixletor.vstb7.download.APP_METADATA", download.metadata)
            if (download.keySetID.isNotEmpty()) {
                put("com.ixletor.vstb7.downlaod.OFFLINE_KEYSET_ID", download.keySetID.toBase64())
            }
        }

        val offlineType = Util.inferContentTypeForUriAndMimeType(
            download.download.request.uri,
            download.download.request.mimeType
        ).downloadRequestTypeToMediaType()

        // The handler is chosen from the inferred content type and whether the download holds a
        // key set id.
        val licenseHandler = if (download.keySetID.isNotEmpty()) {
            licenseHandlerFactory.createLicenseHandler(offlineType, DRMScheme.WIDEVINE)
        } else {
            licenseHandlerFactory.createLicenseHandler(offlineType, DRMScheme.NONE)
        }

        val requestDownloadLicenseResult = licenseHandler.renewLicense(download)
        return when (requestDownloadLicenseResult) {
            is Result.Success -> {
                val completionResult = Result.Success(Unit)

                result.put(
                    "com.ixletor.vstb7.downlaod.OFFLINE_KEYSET_ID",
                    requestDownloadLicenseResult.value.toBase64()
                )

                // Store the download with a rebuilt request in the download index
                withContext(Dispatchers.IO) {
                        // The request is rebuilt by copying only the id, URI, stream keys, data,
                        // custom cache key and MIME type, then written straight to the index on
                        // the IO dispatcher. The cast throws ClassCastException if the index is
                        // not a DefaultDownloadIndex.
                        val offlineIndex = downloadIndex
                        val updatedRequest = ExoDownloadRequest.Builder(
                            download.download.request.id,
                            download.download.request.uri
                        )
                            .setStreamKeys(download.download.request.streamKeys)
                            .setData(download.download.request.data)
                            .setCustomCacheKey(download.download.request.customCacheKey)
                            .setMimeType(download.download.request.mimeType)
                            .build()

                        (offlineIndex as DefaultDownloadIndex).putDownload(
                            download.download.copyWith(request = updatedRequest))
                }

                completionResult
            }
            is Result.Failure -> Result.Failure(requestDownloadLicenseResult.value)
        }
    }

    override suspend fun requestLicenseInfo(download: Download): Result<LicenseInfo, Error> {
        // Throws IllegalStateException for non-adapter downloads. Otherwise it delegates to a
        // handler chosen as in purgeLicense.
        check(download is ExoDownloadAdapter) { "The $download is not compatible with Exoplayer Media3 Download" }

        val offlineType = Util.inferContentTypeForUriAndMimeType(
            download.download.request.uri,
            download.download.request.mimeType
        ).downloadRequestTypeToMediaType()

        val licenseHandler = if (download.keySetID.isNotEmpty()) {
            licenseHandlerFactory.createLicenseHandler(offlineType, DRMScheme.WIDEVINE)
        } else {
            licenseHandlerFactory.createLicenseHandler(offlineType, DRMScheme.NONE)
        }

        return licenseHandler.requestLicenseInfo(download)
    }

    override fun resumeDownload(download: Download) {
        // The initialization check runs synchronously. The state-specific work runs later on the
        // IO scope, so this call returns before any command is sent.
        check(isInitialized) { "DownloadManager is not Initialized" }

        coroutineScope.launch(Dispatchers.IO) {
            when (download.state) {
                DownloadState.COMPLETED -> {} // Do nothing
                DownloadState.FAILED -> {
                    try {
                        // A non-adapter download makes this cast throw. The catch below logs it
                        // instead of propagating it.
                        val mediaDownloadRequest = (download as ExoDownloadAdapter).download.request

                        // A failed download is re-added with a request rebuilt from its own
                        // fields, rather than by clearing a stop reason.
                        val updatedRequest = ExoDownloadRequest.Builder(
                            mediaDownloadRequest.id, mediaDownloadRequest.uri
                        ).setStreamKeys(mediaDownloadRequest.streamKeys)
                            .setData(mediaDownloadRequest.data)
                            .setCustomCacheKey(mediaDownloadRequest.customCacheKey)
                            .setMimeType(mediaDownloadRequest.mimeType).build()

                        ExoDownloadService.sendAddDownload(
                            getApplicationContext(),
                            DownloadService::class.java,
                            updatedRequest,
                            false
                        )
                    } catch (e: Exception) {
                        downloadLogger.error { "Resume failed : ${e.stackTraceString()}" }
                    }
                }
                else -> {
                    // Any other state, including queued and stopped, clears the stop reason set by
                    // pauseDownload.
                    ExoDownloadService.sendSetStopReason(
                        getApplicationContext(),
                        DownloadService::class.java,
                        download.id,
                        ExoDownload.STOP_REASON_NONE,
                        false
                    )
                }
            }
        }
    }

    override fun resumeDownloads() {
        check(isInitialized) { "DownloadManager is not Initialized" }

        ExoDownloadService.sendResumeDownloads(
            getApplicationContext(),
            DownloadService::class.java,
            false
        )
    }

    /**
     * Returns 0 when no expiry is stored for the URL, the same value set on removed downloads.
     */
    internal fun retrieveLicenseExpiry(downloadURL: String) : Long {
        return rentalsLicenseExpiryDataStore.getLong(downloadURL, 0)
    }

    internal fun retrievePlaybackRemaining(downloadURL: String) : Long {
        return rentalsPlaybackRemainingDataStore.getLong(downloadURL, 0)
    }

    override suspend fun shutdown() {
        // The work is launched and not awaited, so shutdown returns before reporting stops and the
        // shared executor and manager are shut down.
        coroutineScope.launch {
            downloadProgressReporter.stopProgressReporting()
            DownloadServiceHelper.downloadExecutor.shutdown()
            DownloadServiceHelper.downloadManager.t()
        }
    }

    /**
     * Overwrites any earlier expiry for the same URL.
     */
    internal fun storeLicenseExpiry(downloadURL: String, downloadExpiryMs: Long) {
        rentalsLicenseExpiryDataStore.putLong(downloadURL, downloadExpiryMs)
    }

    internal fun storePlaybackRemaining(downloadURL: String, playbackRemaining: Long) {
        rentalsPlaybackRemainingDataStore.putLong(downloadURL, playbackRemaining)
    }

    /**
     * Calls that do not change the setting return early, so an existing monitor is not recreated.
     * Enabling builds a new monitor and asks it to start. Disabling cancels all pending monitoring
     * and drops the monitor.
     */
    override fun updateDownloadsAutoPurgeOnExpiry(autoPurgeOnExpiry: Boolean) {
        if (downloadsAutoPurgeOnExpiry == autoPurgeOnExpiry) return

        if (autoPurgeOnExpiry) {
            downloadsAutoPurgeOnExpiry = true

            downloadLogger.trace { "${DUAL_LICENSE_EXPIRY_FLOW_TAG} Creating ExpiredDownloadsMonitor" }
            expiredDownloadsMonitor = ExpiredDownloadsMonitor(appContext, this, downloadLogger)
            expiredDownloadsMonitor?.maybeStartMonitoring()
        } else {
            downloadsAutoPurgeOnExpiry = false

            downloadLogger.trace { "${DUAL_LICENSE_EXPIRY_FLOW_TAG} Cancelling pending downloads expiry monitors" }
            expiredDownloadsMonitor?.cancelMonitoring()

            downloadLogger.trace { "${DUAL_LICENSE_EXPIRY_FLOW_TAG} Disabling downloads expiry monitoring" }
            expiredDownloadsMonitor = null
        }
    }

    companion object {
        /**
         * Prefix shared by log lines that trace the license expiry flow.
         */
        const val DUAL_LICENSE_EXPIRY_FLOW_TAG = "DUAL LICENSE EXPIRY: "

        /**
         * These names select the key-value stores. Changing them would leave values written under
         * the old names unread.
         */
        private const val RENTALS_LICENSE_EXPIRY_STORE = "rentalsLicenseExpiry"
        private const val RENTALS_PLAYBACK_REMAINING_STORE = "rentalsPlaybackRemaining"
    }
}
