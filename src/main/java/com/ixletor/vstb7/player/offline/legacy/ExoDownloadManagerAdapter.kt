/*
 * Bridges the app's offline download API onto the Media3 ExoPlayer download manager and keeps a
 * main-thread copy of every download snapshot so callers can read downloads synchronously.
 * Construction builds the Exo manager, registers this class as its listener and loads the
 * persisted index in the background; only after that load, and once the Exo manager is
 * initialized, do the guarded operations run. Exo callbacks flow through onDownloadChanged,
 * onDownloadRemoved and the progress updater into the cached map, and are then fanned out to
 * weakly held listeners. License expiry and remaining playback time live in two key-value stores
 * keyed by URL, which also feed expiry scheduling when auto-purge is enabled.
 */
package com.ixletor.vstb7.player.offline.legacy

import android.app.Application
import android.util.ArrayMap
import androidx.media3.common.util.Util
import androidx.media3.datasource.DataSource
import androidx.media3.datasource.cache.CacheDataSource
import androidx.media3.exoplayer.DefaultRenderersFactory
import androidx.media3.exoplayer.RenderersFactory
import androidx.media3.exoplayer.offline.DefaultDownloadIndex
import androidx.media3.exoplayer.offline.DefaultDownloaderFactory
import androidx.media3.exoplayer.offline.Download as ExoDownload
import androidx.media3.exoplayer.offline.DownloadHelper
import androidx.media3.exoplayer.offline.DownloadIndex
import androidx.media3.exoplayer.offline.DownloadManager as ExoDownloadManager
import androidx.media3.exoplayer.offline.DownloadRequest as ExoDownloadRequest
import androidx.media3.exoplayer.scheduler.Requirements
import com.ixletor.vstb7.async.Result
import com.ixletor.vstb7.error.Error
import com.ixletor.vstb7.error.ErrorUtils
import com.ixletor.vstb7.logging.Logger
import com.ixletor.vstb7.player.drm.DRMDelegate
import com.ixletor.vstb7.player.model.DRMScheme
import com.ixletor.vstb7.player.model.MediaType
import com.ixletor.vstb7.player.offline.Download
import com.ixletor.vstb7.player.offline.DownloadManager
import com.ixletor.vstb7.player.offline.DownloadManager.Listener as DownloadListener
import com.ixletor.vstb7.player.offline.internal.ExpiredDownloadTaskProcessor
import com.ixletor.vstb7.player.offline.internal.exo.ExoDownloadAdapter
import com.ixletor.vstb7.player.offline.legacy.license.DefaultDownloadLicenseHandlerFactory
import com.ixletor.vstb7.player.offline.legacy.license.DownloadLicenseHandlerFactory
import com.ixletor.vstb7.player.offline.model.DownloadProperties
import com.ixletor.vstb7.player.offline.model.DownloadRequest
import com.ixletor.vstb7.player.offline.model.DownloadState
import com.ixletor.vstb7.player.offline.model.LicenseInfo
import com.ixletor.vstb7.player.offline.service.util.DownloadServiceHelper
import com.ixletor.vstb7.store.KeyValueStore
import com.ixletor.vstb7.store.internal.AndroidKeyValueStore
import com.ixletor.vstb7.util.epochTimeToIso8601UTCDate
import com.ixletor.vstb7.util.stackTraceString
import com.ixletor.vstb7.util.toBase64
import java.io.IOException
import java.lang.ref.WeakReference
import java.util.concurrent.CopyOnWriteArraySet
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors
import java.util.concurrent.TimeUnit
import kotlin.coroutines.resume
import kotlin.coroutines.suspendCoroutine
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.json.JSONException
import org.json.JSONObject

/**
 * Acts both as the app-facing DownloadManager and as a listener on its own Exo manager, so every
 * Exo state change reaches the cache and the app listeners through the overrides below.
 */
class ExoDownloadManagerAdapter(private val platformContext: Any?, internal val downloadLogger: Logger, drmDelegate: DRMDelegate, downloadProperties: DownloadProperties) : ExoDownloadListenerCompat(downloadLogger), DownloadManager, ExoDownloadManager.Listener {

  override var drmDelegate = drmDelegate
  override var downloadProperties = downloadProperties

  /**
   * A SupervisorJob means one failing launched task (a load, a pause, a cache update) does not
   * cancel the others sharing this scope.
   */
  internal val coroutineScope = CoroutineScope(SupervisorJob() + Dispatchers.IO)

  /**
   * Becomes true only after loadDownloads has filled exoDownloads; it stays false if reading the
   * index throws IOException, which keeps every verifyInitialized call throwing.
   */
  private var allDownloadsLoaded = false

  /**
   * The constructor requires platformContext to be an Application; any other type fails this cast
   * with ClassCastException during construction.
   */
  private val appContext: Application = platformContext as Application
  internal val preparedDownloadHelpers: MutableMap<String, DownloadHelper> = ArrayMap()
  /**
   * Snapshot cache keyed by Exo request id; it is written only from coroutines on Dispatchers.Main
   * (loadDownloads and updateDownload), and getAllDownloads reads it without touching the Exo
   * index.
   */
  private val exoDownloads: ArrayMap<String, ExoDownload?> = ArrayMap()

  private val exoProgressUpdater = ExoDownloadProgressUpdater(this)

  /**
   * Listeners are held weakly so this adapter never keeps them alive; cleared references are
   * skipped with get()? when notifying and pruned by removeListener.
   */
  private val listeners = CopyOnWriteArraySet<WeakReference<DownloadListener>>()
  internal val licenseHandlerFactory: DownloadLicenseHandlerFactory = DefaultDownloadLicenseHandlerFactory(drmDelegate, downloadLogger)

  /**
   * Thread count comes from maxDownloadTasks and is handed to DefaultDownloaderFactory below, so
   * it caps the worker threads shared by all active downloaders.
   */
  private val downloadExecutor: ExecutorService = Executors.newFixedThreadPool(downloadProperties.maxDownloadTasks)

  /**
   * License expiry (epoch ms) and remaining playback duration are kept in two separate stores,
   * each keyed by a download URL string.
   */
  private val rentalsLicenseExpiryDataStore: KeyValueStore = AndroidKeyValueStore.keyValueStoreFor(platformContext, RENTALS_LICENSE_EXPIRY_STORE)

  private val rentalsPlaybackRemainingDataStore: KeyValueStore = AndroidKeyValueStore.keyValueStoreFor(platformContext, RENTALS_PLAYBACK_REMAINING_STORE)

  private var downloadsAutoPurgeOnExpiry = downloadProperties.downloadsAutoPurgeOnExpiry

  /**
   * Extension renderers are turned off, so only the built-in Media3 renderers are offered by this
   * factory.
   */
  internal val renderersFactory: RenderersFactory = DefaultRenderersFactory(appContext).setExtensionRendererMode(DefaultRenderersFactory.EXTENSION_RENDERER_MODE_OFF)

  internal val downloadDataSourceFactory: DataSource.Factory

  internal val exoDownloadManager: ExoDownloadManager

  private val downloadIndex: DownloadIndex

  companion object {
    const val DUAL_LICENSE_EXPIRY_FLOW_TAG = "DUAL LICENSE EXPIRY: "
    private const val RENTALS_LICENSE_EXPIRY_STORE = "rentalsLicenseExpiry"
    private const val RENTALS_PLAYBACK_REMAINING_STORE = "rentalsPlaybackRemaining"
  }

  init {
    val databaseProvider = databaseProvider(appContext)
    val index = DefaultDownloadIndex(databaseProvider)
    // The cast requires buildDataSourceFactory to return a CacheDataSource.Factory backed by the
    // shared download cache; any other factory type fails here.
    downloadDataSourceFactory = buildDataSourceFactory(appContext, DownloadServiceHelper.downloadCache) as CacheDataSource.Factory
    @Suppress("EXPERIMENTAL_API_USAGE")
    val downloaderFactory = DefaultDownloaderFactory(downloadDataSourceFactory, downloadExecutor)
    // The Exo manager, its index and its downloader factory all share the database provider and
    // cache built above.
    exoDownloadManager = ExoDownloadManager(appContext, index, downloaderFactory)

    // Set the maximum number of parallel downloads.
    exoDownloadManager.maxParallelDownloads = downloadProperties.maxParallelDownloads
    exoDownloadManager.minRetryCount = downloadProperties.minRetryCount

    val downloadRequirements = downloadProperties.requirements
    // Folds the requirement list into one Exo bit mask with OR; first() throws on an empty list,
    // so at least one requirement is needed. Example: if the mapped flags are 1 and 8, the mask is
    // 1 or 1 or 8 = 9.
    val requirements = downloadRequirements.fold(downloadRequirements.first().toExoRequirement()) { combined, requirement ->
      combined or requirement.toExoRequirement()
    }
    exoDownloadManager.requirements = Requirements(requirements)
    // Registering before loadDownloads means callbacks can arrive while the initial load is still
    // running; both paths write the cache on the main thread.
    exoDownloadManager.addListener(this)
    downloadIndex = exoDownloadManager.downloadIndex

    loadDownloads()
  }

  /**
   * Function copies all the downloads from ExoPlayer's index and stores in ExoDownloadManagerAdapter to have synchronous access.
   */
  private fun loadDownloads() {
    // The index is read on IO, then the cache is filled on Main so it is never written
    // concurrently with updateDownload.
    coroutineScope.launch(Dispatchers.IO) {
      try {
        val downloads: ArrayList<ExoDownload> = arrayListOf()
        // use closes the index cursor even if iteration throws; rows whose download is null are
        // skipped.
        downloadIndex.getDownloads().use { loadedDownloads ->
          while (loadedDownloads.moveToNext()) {
            loadedDownloads.download?.let { download ->
              downloads.add(download)
            }
          }
        }
        withContext(Dispatchers.Main) {
          downloads.forEach { exoDownload ->
            exoDownloads[exoDownload.request.id] = if (exoDownload.state == ExoDownload.STATE_DOWNLOADING) {
              // All the downloads that were in downloading state should be reset to queued.
              exoDownload.copyWith(state = ExoDownload.STATE_QUEUED)
            } else {
              exoDownload
            }
          }

          // Set only after the cache is full, and before the expiry pass, because the processor
          // may read downloads back through this adapter.
          allDownloadsLoaded = true
          if (downloadsAutoPurgeOnExpiry) {
            ExpiredDownloadTaskProcessor.processAllDownloadsForExpiry(appContext, this@ExoDownloadManagerAdapter, downloadLogger)
          }
        }
      } catch (e: IOException) {
        // On failure the cache stays empty and allDownloadsLoaded stays false, so isInitialized
        // keeps returning false.
        downloadLogger.warn { "Failed to query downloads ${android.util.Log.getStackTraceString(e)}" }
      }
    }
  }

  /**
   * Called from Exo callbacks and the progress updater; the write is posted to Main, so a read
   * right after the call may still see the old snapshot.
   */
  private fun updateDownload(exoDownload: ExoDownload, isRemoval: Boolean = false) {
    // Use main thread to run any additional thread-unsafe code exo.
    coroutineScope.launch(Dispatchers.Main) {
      if (isRemoval) {
        exoDownloads.remove(exoDownload.request.id)
      } else {
        exoDownloads[exoDownload.request.id] = exoDownload
      }
    }
  }

  /**
   * Prefers the license server's answer: expiry = Exo startTimeMs + remaining license seconds.
   * Example: start 1,000,000 ms and 3600 s remaining gives 1,000,000 + 3,600,000 = 4,600,000 ms.
   * On failure it falls back to the expiration and playback duration from the request.
   */
  private suspend fun updateDownloadExpiry(downloadRequest: DownloadRequest, exoDownload: ExoDownload, download: Download) {
    val licenseExpiryInIso = epochTimeToIso8601UTCDate(downloadRequest.expiration)
    downloadLogger.info { "$DUAL_LICENSE_EXPIRY_FLOW_TAG  License expiry returned by content authorization: $licenseExpiryInIso" }

    val downloadURL = exoDownload.request.uri.toString()

    // Both outcomes write the stores keyed by the Exo request URI and set the in-memory expiration
    // of the passed Download.
    when (val licenseInfoResult = requestLicenseInfo(download)) {
      is Result.Success -> {
        val licenseInformation = licenseInfoResult.value

        val downloadStartTime = epochTimeToIso8601UTCDate(exoDownload.startTimeMs)
        downloadLogger.trace { "$DUAL_LICENSE_EXPIRY_FLOW_TAG  Download start time: $downloadStartTime" }
        downloadLogger.trace { "$DUAL_LICENSE_EXPIRY_FLOW_TAG  Remaining license duration (sec): ${licenseInformation.remainingLicenseDurationInSec}" }
        downloadLogger.trace { "$DUAL_LICENSE_EXPIRY_FLOW_TAG  Remaining playback duration (sec): ${licenseInformation.remainingPlaybackDurationInSec}" }

        val contentExpiry = exoDownload.startTimeMs + TimeUnit.SECONDS.toMillis(licenseInformation.remainingLicenseDurationInSec)
        val contentExpiryTime = epochTimeToIso8601UTCDate(contentExpiry)
        downloadLogger.trace { "$DUAL_LICENSE_EXPIRY_FLOW_TAG  License expiry returned by license info request: $contentExpiryTime" }
        storeLicenseExpiry(downloadURL, contentExpiry)
        storePlaybackRemaining(downloadURL, licenseInformation.remainingPlaybackDurationInSec)

        download.expiration = contentExpiry
      }
      is Result.Failure -> {
        storeLicenseExpiry(downloadURL, downloadRequest.expiration)
        storePlaybackRemaining(downloadURL, downloadRequest.playbackExpiryDuration)

        download.expiration = downloadRequest.expiration
        downloadLogger.error { "$DUAL_LICENSE_EXPIRY_FLOW_TAG  Error during license info fetch: ${licenseInfoResult.value}" }
      }
    }
  }

  override fun addListener(listener: DownloadListener) {
    listeners.add(WeakReference(listener))
  }

  override fun removeListener(listener: DownloadListener) {
    // Removes every reference equal to the listener and every reference already cleared; matching
    // uses equals on the referent.
    listeners -= listeners.filter { ref ->
      ref.get() == null || ref.get() == listener
    }
  }

  /**
   * Both halves must hold: the local cache has been loaded and the Exo manager reports itself
   * initialized.
   */
  override fun isInitialized() = allDownloadsLoaded && exoDownloadManager.isInitialized

  /**
   * Goes through the cached list, so it is not guarded and returns null before the initial load
   * finishes.
   */
  override fun getDownloadById(id: String): Download? = getAllDownloads().find { download ->
    download.id == id
  }

  /**
   * Reads Exo's current downloads live, not the cache, and fills each expiration from the license
   * expiry store (0 when none is stored).
   */
  override fun getCurrentDownloads(): List<Download> = verifyInitialized {
    try {
      exoDownloadManager.currentDownloads.map { exoDownload ->
        ExoDownloadAdapter(exoDownload, downloadLogger).apply {
          expiration = retrieveLicenseExpiry(mediaURL)
        }
      }
    } catch (e: JSONException) {
      downloadLogger.error { "Download parsing failed $e. Returning empty list." }
      emptyList()
    }
  }

  /**
   * Not guarded by verifyInitialized; before loading completes it returns an empty list. A
   * JSONException from any single entry discards the whole list.
   */
  override fun getAllDownloads(): List<Download> = try {
    exoDownloads.values.filterNotNull().map { exoDownload ->
      ExoDownloadAdapter(exoDownload, downloadLogger).apply {
        expiration = retrieveLicenseExpiry(mediaURL)
      }
    }
  } catch (e: JSONException) {
    downloadLogger.error { "Download parsing failed: $e. Returning empty list." }
    emptyList()
  }

  override fun pauseDownloads() {
    exoDownloadManager.pauseDownloads()
  }

  override fun resumeDownloads() {
    exoDownloadManager.resumeDownloads()
  }

  override suspend fun enqueueDownload(request: DownloadRequest): Result<Download, Error> = verifyInitialized {
    withContext(Dispatchers.IO) {
      // Order matters: the license is fetched with the prepared helper before streams are chosen
      // and the download is added, and the helper is disposed only after addDownload has returned
      // its first Exo snapshot.
      try {
        // Prepare request by creating  downloadhelper instance
        val downloadHelper = prepareContent(appContext, request)

        // Download License
        val keytSetID: ByteArray = when (val downloadLicenseStatus = downloadLicense(request, downloadHelper)) {
          is Result.Success -> downloadLicenseStatus.value
          is Result.Failure -> return@withContext Result.Failure(downloadLicenseStatus.value)
        }
        downloadLogger.info { "keySetID ${keytSetID.toBase64()}" }
        // For MediaType.OTHER no streams are selected and the helper's default request is used as
        // is.
        when (request.mediaType) {
          MediaType.OTHER -> {
          }
          else -> chooseStreams(appContext, request, downloadHelper)
        }
        // Start download with this downloadhelper
        val exoDownload = addDownload(request, downloadHelper, keytSetID)

        // Dipose the downloadhelper instance after starting the download
        disposeContent(request)

        // The cache is updated before the expiry lookup so the new download is visible even if
        // that lookup fails.
        updateDownload(exoDownload)
        // The Success value is the adapter whose expiration was set by updateDownloadExpiry; a
        // JSONException while building it becomes a Failure.
        try {
          Result.Success(ExoDownloadAdapter(exoDownload, downloadLogger).also {
            updateDownloadExpiry(request, exoDownload, it)
          })
        } catch (e: JSONException) {
          Result.Failure(ErrorUtils.Error(8389121, "Download parsing failed", e))
        }
      } catch (e: Exception) {
        // Any other exception in the sequence, including failure to prepare or add, is returned as
        // a Failure with the same code rather than thrown; an uninitialized manager still throws
        // from verifyInitialized.
        Result.Failure(ErrorUtils.Error(8389121, "Unable to Enqueue Download", e))
      }
    }
  }


  override fun pauseDownload(download: Download): Unit = verifyInitialized {
    coroutineScope.launch(Dispatchers.IO) {
      // Any non-zero stop reason keeps the download stopped.
      exoDownloadManager.setStopReason(download.id, 1)
    }
  }

  /**
   * Runs off the caller's thread; callers return before the stop reason or re-add takes effect.
   */
  override fun resumeDownload(download: Download): Unit = verifyInitialized {
    coroutineScope.launch(Dispatchers.IO) {
      when (download.state) {
        // Completed downloads are left untouched.
        DownloadState.COMPLETED -> {
        }
        // A failed download is re-added to Exo with a request rebuilt from the same id, URI,
        // stream keys, data, cache key and MIME type, which gives it a fresh attempt.
        DownloadState.FAILED -> try {
          // A Download that is not an ExoDownloadAdapter fails this cast with ClassCastException,
          // which the RuntimeException handler below logs.
          val adaptedDownload: ExoDownload = (download as ExoDownloadAdapter).download
          val newDownload = ExoDownloadRequest.Builder(adaptedDownload.request.id, adaptedDownload.request.uri)
              .setStreamKeys(adaptedDownload.request.streamKeys)
              .setData(adaptedDownload.request.data)
              .setCustomCacheKey(adaptedDownload.request.customCacheKey)
              .setMimeType(adaptedDownload.request.mimeType)
              .build()
          exoDownloadManager.addDownload(newDownload)
        } catch (e: RuntimeException) {
          downloadLogger.error { "Resume failed : ${e.stackTraceString()}" }
        } catch (e: JSONException) {
          downloadLogger.error { "Download parsing failed: $e" }
        }
        else -> {
          // Clearing the stop reason lets Exo queue the download again under the current
          // requirements.
          exoDownloadManager.setStopReason(download.id, ExoDownload.STOP_REASON_NONE)
        }
      }
    }
  }

  /**
   * Pending expiry work is cancelled first so no expiry task runs against a removed download.
   */
  override suspend fun purgeDownload(download: Download) {
    if (downloadsAutoPurgeOnExpiry) {
      // Cancel background tasks for content expiry if any
      ExpiredDownloadTaskProcessor.cancelExpiryTask(appContext, download, downloadLogger)
    }

    val downloadId = download.id
    // The coroutine resumes only when Exo reports removal of this exact id; callbacks for other
    // ids are ignored and the one-shot listener detaches itself.
    suspendCoroutine<Unit> { continuation ->
      val downloadRemovedListener = object : ExoDownloadListenerCompat(downloadLogger) {
        override fun onDownloadRemoved(downloadManager: ExoDownloadManager, download: ExoDownload) {
          if (download.request.id != downloadId) {
            return
          }
          exoDownloadManager.removeListener(this)
          continuation.resume(Unit)
        }
      }

      // The listener is attached before removeDownload so the removal callback cannot be missed.
      exoDownloadManager.addListener(downloadRemovedListener)
      exoDownloadManager.removeDownload(download.id)
    }
  }

  /**
   * check throws IllegalStateException for any other Download implementation.
   */
  override suspend fun requestLicenseInfo(download: Download): Result<LicenseInfo, Error> {
    check(download is ExoDownloadAdapter) { "The Download passed is not compatible with ExoDownloadMgr" }
    val contentType = Util.inferContentTypeForUriAndMimeType(download.download.request.uri, download.download.request.mimeType)
    val contentMediaType = downloadRequestTypeToMediaType(contentType)
    // An empty keySetID selects the handler for unprotected content; a non-empty one selects
    // Widevine.
    val licenseHandler = if (download.keySetID.isEmpty()) {
      licenseHandlerFactory.createLicenseHandler(contentMediaType, DRMScheme.NONE)
    } else {
      licenseHandlerFactory.createLicenseHandler(contentMediaType, DRMScheme.WIDEVINE)
    }
    return licenseHandler.requestLicenseInfo(download)
  }

  override suspend fun renewLicense(download: Download): Result<Unit, Error> {

    check(download is ExoDownloadAdapter) { "The Download passed is not compatible with ExoDownloadMgr." }
    // Renewal is allowed only on completed downloads; other states throw IllegalStateException.
    check(download.state == DownloadState.COMPLETED) { "Can renew license only on completed downloads." }

    val downloadMetaData = JSONObject()
    downloadMetaData.put("com.ixletor.vstb7.download.APP_METADATA", download.metadata)

    if (download.keySetID.isNotEmpty()) {
      downloadMetaData.put("com.ixletor.vstb7.downlaod.OFFLINE_KEYSET_ID", download.keySetID.toBase64())
    }

    val contentType = Util.inferContentTypeForUriAndMimeType(download.download.request.uri, download.download.request.mimeType)
    val contentMediaType = downloadRequestTypeToMediaType(contentType)

    val licenseHandler = if (download.keySetID.isNotEmpty()) {
      licenseHandlerFactory.createLicenseHandler(contentMediaType, DRMScheme.WIDEVINE)
    } else {
      licenseHandlerFactory.createLicenseHandler(contentMediaType, DRMScheme.NONE)
    }
    // A renewal failure is returned as is, before anything is written to the index.
    val keySetID = when (val result = licenseHandler.renewLicense(download)) {
      is Result.Success -> result.value
      is Result.Failure -> return Result.Failure(result.value)
    }

    downloadMetaData.put("com.ixletor.vstb7.downlaod.OFFLINE_KEYSET_ID", keySetID?.toBase64())

    // Writes straight into the index, bypassing the manager's queue; the stored record is a copy
    // of the current download carrying a request rebuilt from the current request's fields.
    withContext(Dispatchers.IO) {
      val currentExoDownload = (download.download)
      val newExoDownload = ExoDownloadRequest
          .Builder(currentExoDownload.request.id, currentExoDownload.request.uri)
          .setStreamKeys(currentExoDownload.request.streamKeys)
          .setData(currentExoDownload.request.data)
          .setCustomCacheKey(currentExoDownload.request.customCacheKey)
          .setMimeType(currentExoDownload.request.mimeType)
          .build()

      (downloadIndex as DefaultDownloadIndex).putDownload(currentExoDownload.copyWith(
          request = newExoDownload
      ))
    }
    return Result.Success(Unit)
  }


  override suspend fun purgeLicense(download: Download): Result<Unit, Error> {
    check(download is ExoDownloadAdapter) { "The Download passed is not compatible with ExoDownloadMgr" }
    val contentType = Util.inferContentTypeForUriAndMimeType(download.download.request.uri, download.download.request.mimeType)
    val contentMediaType = downloadRequestTypeToMediaType(contentType)
    // Same handler choice as requestLicenseInfo: empty keySetID means no DRM, otherwise Widevine.
    val licenseHandler = if (download.keySetID.isEmpty()) {
      licenseHandlerFactory.createLicenseHandler(contentMediaType, DRMScheme.NONE)
    } else {
      licenseHandlerFactory.createLicenseHandler(contentMediaType, DRMScheme.WIDEVINE)
    }
    return licenseHandler.purgeLicense(download)
  }

  /**
   * Returns without waiting; the teardown runs later in the scope, stopping progress polling
   * first, then the worker pool, then releasing the Exo manager.
   */
  override suspend fun shutdown() {
    coroutineScope.launch {
      exoProgressUpdater.shutdown()
      downloadExecutor.shutdown()
      exoDownloadManager.release()
    }
  }

  /**
   * Acts only when the value changes, so repeated calls with the same value schedule or cancel
   * nothing.
   */
  override fun updateDownloadsAutoPurgeOnExpiry(autoPurgeOnExpiry: Boolean) {
    if (downloadsAutoPurgeOnExpiry != autoPurgeOnExpiry) {
      if (autoPurgeOnExpiry) {
        downloadsAutoPurgeOnExpiry = true // Set downloadsAutoPurgeOnExpiry to true before calling processAllDownloadsForExpiry
        ExpiredDownloadTaskProcessor.processAllDownloadsForExpiry(appContext, this, downloadLogger)
      } else {
        downloadsAutoPurgeOnExpiry = false
        // Disabling cancels expiry tasks for all downloads.
        ExpiredDownloadTaskProcessor.cancelAllExpiryTasks(appContext, this, downloadLogger)
        downloadLogger.trace { "$DUAL_LICENSE_EXPIRY_FLOW_TAG  Disabling downloads expiry processing" }
      }
    }
  }

  /**
   * Exo request data is a JSON object holding the app metadata, the Base64 key set id when one
   * exists, and the request expiration.
   */
  private suspend fun addDownload(request: DownloadRequest, helper: DownloadHelper, keytSetID: ByteArray): ExoDownload {
    val downloadMetaData = JSONObject()
    downloadMetaData.put("com.ixletor.vstb7.download.APP_METADATA", request.metadata)

    if (keytSetID.isNotEmpty()) {
      downloadMetaData.put("com.ixletor.vstb7.downlaod.OFFLINE_KEYSET_ID", keytSetID.toBase64())
    }
    downloadMetaData.put("com.ixletor.vstb7.downlaod.APP_EXPIRATION", request.expiration)
    // The JSON text is stored as the byte payload of the Exo request.
    val byteArrayAppMetaData: ByteArray = downloadMetaData.toString().toByteArray()
    // Suspends until the first change callback for this request id and returns that snapshot; the
    // listener removes itself so it fires once.
    return suspendCoroutine { continuation ->
      val downloadRemovedListener = object : ExoDownloadListenerCompat(downloadLogger) {
        override fun onDownloadChanged(downloadManager: ExoDownloadManager, download: ExoDownload, finalException: Exception?) {
          if (download.request.id != request.id) {
            return
          }
          exoDownloadManager.removeListener(this)
          continuation.resume(download)
        }
      }
      // Attaching before addDownload ensures the first change for this id is seen.
      exoDownloadManager.addListener(downloadRemovedListener)
      exoDownloadManager.addDownload(helper.getDownloadRequest(request.id, byteArrayAppMetaData))
    }
  }

  private fun startDownloadProgressUpdate() {
    exoProgressUpdater.start()
  }

  private fun stopDownloadProgressUpdate() {
    exoProgressUpdater.stop()
  }

  // Region ExoDownloadManager Listener
  override fun onInitialized(downloadManager: ExoDownloadManager) {
    // Progress polling starts as soon as the Exo manager is ready and restarts on any callback
    // reporting a downloading state.
    startDownloadProgressUpdate()
  }

  /**
   * Polling stops whenever Exo reports no active work.
   */
  override fun onIdle(downloadManager: ExoDownloadManager) {
    stopDownloadProgressUpdate()
  }

  /**
   * Each Exo change updates the cache, then notifies listeners with a fresh adapter; if building
   * the adapter throws JSONException, listeners are not told.
   */
  override fun onDownloadChanged(downloadManager: ExoDownloadManager, exoDownload: ExoDownload, finalException: Exception?) {
    if (exoDownload.state == ExoDownload.STATE_FAILED && finalException != null) {
      downloadLogger.warn { "Download failed: ${android.util.Log.getStackTraceString(finalException)}" }
    }
    if (exoDownload.state == ExoDownload.STATE_DOWNLOADING) {
      startDownloadProgressUpdate()
    }

    updateDownload(exoDownload)
    try {
      val downloadAdapter = ExoDownloadAdapter(exoDownload, downloadLogger)
      // Only completed downloads get an expiration from the store and, with auto-purge on, a
      // scheduled expiry task.
      if (exoDownload.state == ExoDownload.STATE_COMPLETED) {
        downloadAdapter.expiration = retrieveLicenseExpiry(downloadAdapter.mediaURL)
        if (downloadsAutoPurgeOnExpiry) {
          ExpiredDownloadTaskProcessor.scheduleExpiryTask(appContext, downloadAdapter, downloadLogger)
        }
      }
      listeners.forEach { listenerReference ->
        listenerReference.get()?.onDownloadStateChanged(downloadAdapter)
      }
    } catch (e: JSONException) {
      downloadLogger.error { "Download parsing failed: $e" }
    }
  }

  /**
   * Listeners first hear the removal with the download as Exo last reported it, then get a state
   * change with expiration reset to 0.
   */
  override fun onDownloadRemoved(downloadManager: ExoDownloadManager, download: ExoDownload) {
    val adaptedDownload = ExoDownloadAdapter(download, downloadLogger)
    listeners.forEach { listenerReference ->
      listenerReference.get()?.onDownloadRemoved(adaptedDownload)
    }
    updateDownload(download, true)
    try {
      // Delete the expiry details of the download if its already available
      deleteLicenseExpiry(adaptedDownload.mediaURL)
      // Both stored values for the URL are cleared so a later download of the same URL starts
      // without stale expiry data.
      deletePlaybackRemaining(adaptedDownload.mediaURL)

      // Reset the expiry of the removed download.
      adaptedDownload.expiration = 0L
      listeners.forEach { listenerReference ->
        listenerReference.get()?.onDownloadStateChanged(adaptedDownload)
      }
    } catch (e: JSONException) {
      downloadLogger.error { "Download parsing failed: $e" }
    }
  }

  /**
   * The waitingForRequirements flag is not forwarded; listeners only learn that it changed.
   */
  override fun onWaitingForRequirementsChanged(downloadManager: ExoDownloadManager, waitingForRequirements: Boolean) {
    listeners.forEach { listenerReference ->
      listenerReference.get()?.onWaitingForRequirementsChanged()
    }
  }
  // Endregion

  // Region ExoDownloadProgressUpdater integration
  internal fun onDownloadProgressChanged(exoDownload: ExoDownload) {
    // Each polled progress snapshot takes the same path as a change callback: cache update, then
    // listener notification.
    updateDownload(exoDownload)
    try {
      val exoDownloadAdapter = ExoDownloadAdapter(exoDownload, downloadLogger)
      listeners.forEach { listenerReference ->
        listenerReference.get()?.onDownloadStateChanged(exoDownloadAdapter)
      }
    } catch (e: JSONException) {
      downloadLogger.error { "Download parsing failed: $e" }
    }
  }
  // Endregion

  private inline fun <R> verifyInitialized(block: () -> R): R {
    // Being inline lets the block call suspend functions, as enqueueDownload does; when not
    // initialized it throws IllegalStateException instead of returning.
    if (isInitialized()) {
      return block.invoke()
    } else {
      throw IllegalStateException("DownloadManager Not Initialized")
    }
  }

  /**
   * Rereads the stored expiry after it changes elsewhere, replaces any scheduled expiry task (only
   * when auto-purge is on) and tells listeners through onDownloadExpiryChanged.
   */
  internal fun invalidateDownloadExpiry(download: Download) {
    // Cancel old expiry tasks
    if (downloadsAutoPurgeOnExpiry){
      ExpiredDownloadTaskProcessor.cancelExpiryTask(appContext, download, downloadLogger)
    }

    // Update local copy
    val expiry = retrieveLicenseExpiry(download.mediaURL)
    download.expiration = expiry
    downloadLogger.info { "$DUAL_LICENSE_EXPIRY_FLOW_TAG  Updated license expiry ${epochTimeToIso8601UTCDate(expiry)}" }

    // Create new expiry tasks
    if (downloadsAutoPurgeOnExpiry) {
      ExpiredDownloadTaskProcessor.scheduleExpiryTask(appContext, download, downloadLogger)
    }

    // Notify listeners
    listeners.forEach { listenerReference ->
      listenerReference.get()?.onDownloadExpiryChanged(download)
    }
  }

  /**
   * Values are epoch milliseconds keyed by URL; a later write for the same URL replaces the
   * earlier one.
   */
  internal fun storeLicenseExpiry(downloadURL: String, downloadExpiryMs: Long) {
    rentalsLicenseExpiryDataStore.putLong(downloadURL, downloadExpiryMs)
  }

  /**
   * Returns 0 when nothing is stored for the URL, which callers treat as the expiration value.
   */
  internal fun retrieveLicenseExpiry(downloadURL: String): Long {
    return rentalsLicenseExpiryDataStore.getLong(downloadURL, 0L)
  }

  internal fun deleteLicenseExpiry(downloadURL: String) {
    rentalsLicenseExpiryDataStore.remove(downloadURL)
  }

  /**
   * Stores the playback-remaining value per URL; it is read back with 0 when absent, like the
   * expiry store.
   */
  internal fun storePlaybackRemaining(downloadURL: String, playbackRemaining: Long) {
    rentalsPlaybackRemainingDataStore.putLong(downloadURL, playbackRemaining)
  }

  internal fun retrievePlaybackRemaining(downloadURL: String): Long {
    return rentalsPlaybackRemainingDataStore.getLong(downloadURL, 0L)
  }

  internal fun deletePlaybackRemaining(downloadURL: String) {
    rentalsPlaybackRemainingDataStore.remove(downloadURL)
  }

}
