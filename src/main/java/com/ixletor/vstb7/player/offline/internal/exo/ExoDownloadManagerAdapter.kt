/*
 * Adapts the Exo download manager to the app's DownloadManager interface. It keeps an in-memory
 * map of Exo downloads keyed by request id and forwards Exo events to weakly held listeners.
 * Construction builds the cache, the data source and downloader factories and the Exo manager,
 * applies the configured limits and requirements, and registers this adapter as a listener. It
 * then loads stored downloads from the index in the background. Changes to the map are posted to
 * the main dispatcher, and several operations throw until both the index load and Exo's own
 * initialization are done. Enqueueing runs content preparation, licensing, stream choice and the
 * Exo add in sequence, and the license calls choose a Widevine or no-DRM handler by whether a
 * keySetID is present.
 */
package com.ixletor.vstb7.player.offline.internal.exo

import android.app.Application
import android.util.ArrayMap
import android.util.Log
import com.google.android.exoplayer2.DefaultRenderersFactory
import com.google.android.exoplayer2.RenderersFactory as ExoRenderersFactory
import com.google.android.exoplayer2.offline.DefaultDownloadIndex as ExoDefaultDownloadIndex
import com.google.android.exoplayer2.offline.DefaultDownloaderFactory as ExoDefaultDownloaderFactory
import com.google.android.exoplayer2.offline.Download as ExoDownload
import com.google.android.exoplayer2.offline.DownloadHelper as ExoDownloadHelper
import com.google.android.exoplayer2.offline.DownloadIndex as ExoDownloadIndex
import com.google.android.exoplayer2.offline.DownloadManager as ExoDownloadManager
import com.google.android.exoplayer2.offline.DownloadRequest as ExoDownloadRequest
import com.google.android.exoplayer2.scheduler.Requirements as ExoRequirements
import com.google.android.exoplayer2.upstream.DataSource as ExoDataSource
import com.google.android.exoplayer2.upstream.cache.Cache as ExoCache
import com.google.android.exoplayer2.upstream.cache.CacheDataSource
import com.google.android.exoplayer2.util.Util
import com.ixletor.vstb7.async.Result
import com.ixletor.vstb7.error.Error
import com.ixletor.vstb7.error.ErrorUtils
import com.ixletor.vstb7.logging.Logger
import com.ixletor.vstb7.player.drm.DRMDelegate
import com.ixletor.vstb7.player.model.DRMScheme
import com.ixletor.vstb7.player.model.MediaType
import com.ixletor.vstb7.player.offline.Download
import com.ixletor.vstb7.player.offline.DownloadManager
import com.ixletor.vstb7.player.offline.model.DownloadProperties
import com.ixletor.vstb7.player.offline.model.DownloadRequest
import com.ixletor.vstb7.player.offline.model.DownloadState
import com.ixletor.vstb7.player.offline.model.LicenseInfo
import com.ixletor.vstb7.util.stackTraceString
import com.ixletor.vstb7.util.toBase64
import java.io.IOException
import java.lang.ref.WeakReference
import java.util.ArrayList
import java.util.LinkedHashMap
import java.util.concurrent.CopyOnWriteArraySet
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors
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
 * [DownloadManager] adapter around Android Exo's Download Manager. Responsible for
 * communicating with Android Exo's Download Manager and maintaining a complete and up-to-date list
 * of downloads.
 *
 * @param platformContext The platform's context.
 * @param downloadLogger The logger to use for download-related logging.
**/
class ExoDownloadManagerAdapter
/**
 * platformContext is cast to Application when the appContext field is initialized, so any other
 * value makes construction throw ClassCastException.
 */
constructor(
  private val platformContext: Any?,
  internal val downloadLogger: Logger,
  override var drmDelegate: DRMDelegate,
  override var downloadProperties: DownloadProperties
) : ExoDownloadListenerCompat(downloadLogger),
  DownloadManager,
  ExoDownloadManager.Listener {

  // Becomes true only on the main dispatcher, after the stored downloads have been copied into
  // exoDownloads. It stays false if the index query fails.
  private var allDownloadsLoaded = false

  // SupervisorJob keeps one failing child coroutine from cancelling its siblings or the scope, so
  // later launches still run.
  internal val coroutineScope = CoroutineScope(SupervisorJob() + Dispatchers.IO)

  private val appContext = platformContext as Application

  internal val preparedDownloadHelpers: MutableMap<String, ExoDownloadHelper> = ArrayMap()
  // Mirror of Exo's downloads keyed by request id. It is written only inside main-dispatcher
  // blocks, either by the initial load or by updateDownload from listener callbacks.
  internal val exoDownloads: ArrayMap<String, ExoDownload> = ArrayMap()
  // The updater is given this adapter. It is started when Exo initializes or a download enters the
  // downloading state, and stopped when Exo goes idle.
  private var exoProgressUpdater = ExoDownloadProgressUpdater(this)
  // WeakReference does not override equals, so adding the same listener twice stores two entries.
  // removeListener compares referents and drops both, and the copy-on-write set lets callbacks
  // iterate while listeners are added or removed.
  private val listeners = CopyOnWriteArraySet<WeakReference<DownloadManager.Listener>>()

  // The factory receives the drmDelegate value held at construction. Assigning drmDelegate later
  // does not reach handlers this factory creates.
  internal val licenseHandlerFactory: LicenseHandlerFactory =
    DefaultLicenseHandlerFactory(drmDelegate, downloadLogger)

  // Fixed pool of maxDownloadTasks threads handed to the downloader factory. newFixedThreadPool
  // throws IllegalArgumentException when that value is zero or negative.
  private val downloadExecutor: ExecutorService =
    Executors.newFixedThreadPool(downloadProperties.maxDownloadTasks)

  /**
   * Exo download index.
  **/
  internal val downloadIndex: ExoDownloadIndex

  /**
   * Exo Renderers Factory.
   */
  internal val renderersFactory: ExoRenderersFactory

  /**
   * Is used as backend storage for downloading the downloadRequest.
   */
  internal val downloadCache: ExoCache

  /**
   * Creates a DataSource factory based on platformContext and cache.
   */
  internal val downloadDataSourceFactory: ExoDataSource.Factory

  /**
   * Exo's download manager which coordinates downloads.
   */
  internal val exoDownloadManager: ExoDownloadManager

  init {
    // The database-backed index becomes the Exo manager's index, and downloadIndex reads it back
    // later.
    val defaultDownloadIndex = ExoDefaultDownloadIndex(databaseProvider(appContext))

    renderersFactory = DefaultRenderersFactory(appContext)
        .setExtensionRendererMode(DefaultRenderersFactory.EXTENSION_RENDERER_MODE_OFF)

    // The same cache instance backs the data source factory below, so downloaded media is written
    // into it.
    downloadCache = appContext.downloadCache()

    // Create a factory for reading the downloads from the network.
    // Used as a source which the cache reads from and writes to.
    downloadDataSourceFactory =
      appContext.buildDataSourceFactory(downloadCache) as CacheDataSource.Factory

    // Downloaders built by this factory read through the cache-backed source and run on
    // downloadExecutor.
    val downloaderFactory = ExoDefaultDownloaderFactory(
      downloadDataSourceFactory as CacheDataSource.Factory,
      downloadExecutor
    )
    // Limits and requirements are set before the listener is added and the load starts.
    exoDownloadManager = ExoDownloadManager(appContext, defaultDownloadIndex, downloaderFactory)
    exoDownloadManager.maxParallelDownloads = downloadProperties.maxParallelDownloads
    exoDownloadManager.minRetryCount = downloadProperties.minRetryCount
    // Starts with no flags and ORs in each configured requirement; flags 1 and 2, for example,
    // combine to 3.
    var requirements: Int = 0
    downloadProperties.requirements.forEach { downloadRequirements ->
      requirements = requirements or downloadRequirements.toExoRequirement()
    }
    val requirementsExo = ExoRequirements(requirements)
    exoDownloadManager.requirements = requirementsExo
    // Registering here routes onInitialized, onIdle and the download change events to this
    // adapter.
    exoDownloadManager.addListener(this)
    downloadIndex = exoDownloadManager.downloadIndex
    // The load is asynchronous, so the constructor returns while isInitialized is still false.
    loadDownloads()
  }

  private fun loadDownloads() {
    coroutineScope.launch(Dispatchers.IO) {
      try {
        val downloads = ArrayList<ExoDownload>()
        // use closes the cursor even when iteration throws, and rows whose download is null are
        // skipped.
        downloadIndex.getDownloads().use { cursor ->
          while (cursor.moveToNext()) {
            val exoDownload = cursor.download
            exoDownload?.let { downloads.add(it) }
          }
        }

        // The map is filled on Main, the same dispatcher updateDownload uses, so writes to it are
        // never concurrent.
        withContext(Dispatchers.Main) {
          downloads.forEach { exoDownload ->
            val downloadKey = exoDownload.request.id
            val newExoDownload = if (exoDownload.state == ExoDownload.STATE_DOWNLOADING) {
              // Downloads left in the downloading state are put back in the queue
              exoDownload.copyWith(state = ExoDownload.STATE_QUEUED)
            } else {
              exoDownload
            }
            exoDownloads[downloadKey] = newExoDownload
          }
          allDownloadsLoaded = true
        }
      } catch (e: IOException) {
        // The failure is only logged, so allDownloadsLoaded stays false and every
        // verifyInitialized call throws IllegalStateException from then on.
        downloadLogger.warn { "Failed to query downloads ${Log.getStackTraceString(e)}" }
      }
    }
  }

  // Posts the change to Main and returns at once, so a read of exoDownloads right after the call
  // may not see it yet. Removal and insertion are both keyed by request id.
  private fun updateDownload(exoDownload: ExoDownload, isRemoval: Boolean = false) {
    coroutineScope.launch(Dispatchers.Main) {
      if (isRemoval) {
        exoDownloads.remove(exoDownload.request.id)
      } else {
        exoDownloads[exoDownload.request.id] = exoDownload
      }
    }
  }

  // region DownloadManager Interface

  override fun addListener(listener: DownloadManager.Listener) {
    listeners.add(WeakReference(listener))
  }

  override fun removeListener(listener: DownloadManager.Listener) {
    // Matches are collected first and removed in one call; entries whose referent was collected
    // are dropped along with the given listener.
    val listenersToRemove = ArrayList<WeakReference<DownloadManager.Listener>>()
    for (listenerWeakReference in listeners) {
      if (listenerWeakReference.get() == null || listenerWeakReference.get() == listener) {
        // Purge inactive refs also
        listenersToRemove.add(listenerWeakReference)
      }
    }
    listeners.removeAll(listenersToRemove)
  }

  /**
   * Returns true when all downloads are loaded and exo download manager is initialized.
   */
  override val isInitialized: Boolean
    get() = allDownloadsLoaded && exoDownloadManager.isInitialized

  // One adapter that throws JSONException discards the whole result. With three downloads where
  // the second fails to parse, the caller gets an empty list, not two items.
  override val currentDownloads: List<Download>
    get() = verifyInitialized {
      try {
        exoDownloadManager.currentDownloads.map { ExoDownloadAdapter(it, downloadLogger) }
      } catch (e: JSONException) {
        downloadLogger.error { "Download parsing failed. Returning empty list." }
        return@verifyInitialized emptyList()
      }
    }

  // Not gated by verifyInitialized, so before loading ends it returns whatever the map holds. Null
  // values are skipped and map order is kept, and one parse failure again yields an empty list.
  override val allDownloads: List<Download>
    get() = try {
      val prunedAndIterableCopy: MutableMap<String, ExoDownload> = LinkedHashMap()
      for ((key, value) in exoDownloads) {
        value?.let {
          prunedAndIterableCopy[key] = it
        }
      }

      val collection: Collection<ExoDownload> = prunedAndIterableCopy.values
      collection.map { ExoDownloadAdapter(it, downloadLogger) }
    } catch (e: JSONException) {
      downloadLogger.error { "Download parsing failed. Returning empty list." }
      emptyList()
    }

  /**
   * Pauses all downloads.
   */
  override fun pauseDownloads() {
    exoDownloadManager.pauseDownloads()
  }

  override fun resumeDownloads() {
    exoDownloadManager.resumeDownloads()
  }

  override suspend fun enqueueDownload(
    request: DownloadRequest
  ): Result<Download, Error> = verifyInitialized {
    // Runs on IO. Only IOException and JSONException are turned into Failure results; other
    // exceptions reach the caller.
    withContext(Dispatchers.IO) {
      try {
        val downloadHelper = prepareContent(appContext, request)

        // Licensing runs before stream choice and the Exo add, so a license failure returns early
        // and nothing is added to Exo.
        val keySetIDResult = downloadLicense(request, downloadHelper)
        if (keySetIDResult is Result.Failure) {
          return@withContext Result.Failure(keySetIDResult.value)
        }
        // After the Failure check only Success remains for this result type, so the cast holds.
        val keytSetID = (keySetIDResult as Result.Success<ByteArray, Error>).value
        downloadLogger.info { "keySetID ${keytSetID.toBase64()}" }

        // Trigger track selection from app if any.
        chooseStreams(appContext, request, downloadHelper)

        // Adding the request into Android Exo Download Manager.
        val download = addDownload(request, downloadHelper, keytSetID)
        // Disposing downloadHelper after adding.
        disposeContent(request)

        // Records the state returned by Exo's first change event for this id, before any listener
        // update arrives.
        updateDownload(download)

        // Wrapping can throw JSONException when the stored request data does not parse; that
        // becomes a Failure although the download is already in Exo.
        return@withContext try {
          Result.Success(ExoDownloadAdapter(download, downloadLogger))
        } catch (e: JSONException) {
          Result.Failure(
            ErrorUtils.Error(
              8389121,
              "Download parsing failed",
              e
            )
          )
        }
      } catch (e: IOException) {
        // IOException from preparation, licensing or adding ends up here, wrapped in an error with
        // the same code as the parse failure.
        Result.Failure(
          ErrorUtils.Error(
            8389121,
            "Unable to Enqueue Download",
            e
          )
        )
      }
    }
  }

  override fun pauseDownload(
    download: Download
  ): Unit = verifyInitialized {
    // The stop reason is applied asynchronously, so the call returns before Exo pauses the
    // download.
    coroutineScope.launch(Dispatchers.IO) {
      // A non-zero stop reason keeps the download stopped
      exoDownloadManager.setStopReason(
        download.id,
        1
      )
    }
  }

  override fun resumeDownload(
    download: Download
  ): Unit = verifyInitialized {
    coroutineScope.launch(Dispatchers.IO) {
      when (download.state) {
        DownloadState.COMPLETED -> {
          // Nothing to resume.
        }
        DownloadState.FAILED -> {
          // Re-add the failed download so that it starts again.
          try {
            // A Download that is not an ExoDownloadAdapter throws ClassCastException, a
            // RuntimeException, which is logged and not rethrown.
            val temp = (download as ExoDownloadAdapter).download
            // The rebuilt request keeps id, URI, stream keys, data, cache key and MIME type, so
            // the existing metadata and keySetID stay attached.
            val exoDownloadRequest = ExoDownloadRequest.Builder(temp.request.id, temp.request.uri)
                .setStreamKeys(temp.request.streamKeys)
                .setData(temp.request.data)
                .setCustomCacheKey(temp.request.customCacheKey)
                .setMimeType(temp.request.mimeType)
                .build()
            exoDownloadManager.addDownload(exoDownloadRequest)
          } catch (e: RuntimeException) {
            downloadLogger.error { "Resume failed : ${stackTraceString(e)}" }
          } catch (e: JSONException) {
            downloadLogger.error { "Download parsing failed." }
          }
        }
        else -> {
          // Else, mark the download as not stopped.
          exoDownloadManager.setStopReason(
            download.id,
            ExoDownload.STOP_REASON_NONE
          )
        }
      }
    }
  }

  override suspend fun purgeDownload(
    download: Download
  ) {
    // An id the index does not hold returns at once, since no removal event would ever resume the
    // suspension below.
    val id = download.id
    val known = try {
      // When the lookup throws IOException the download is treated as known, so removal is still
      // attempted.
      withContext(Dispatchers.IO) { downloadIndex.getDownload(id) } != null
    } catch (e: IOException) {
      true
    }
    if (!known) {
      return
    }
    // Suspends until Exo reports removal of this id. The listener unregisters itself before
    // resuming, so it fires at most once.
    return suspendCoroutine { cont ->
      val oneTimeListener = object : ExoDownloadListenerCompat(downloadLogger) {
        override fun onDownloadRemoved(
          downloadManager: ExoDownloadManager,
          download: ExoDownload
        ) {
          if (download.request.id == id) {
            exoDownloadManager.removeListener(this)
            cont.resume(Unit)
          }
        }
      }
      exoDownloadManager.addListener(oneTimeListener)
      exoDownloadManager.removeDownload(download.id)
    }
  }

  override suspend fun requestLicenseInfo(
    download: Download
  ): Result<LicenseInfo, Error> {
    // Only adapters made by this class carry the Exo download whose request URI and MIME type are
    // needed below.
    if (download !is ExoDownloadAdapter) {
      throw IllegalStateException("The Download passed is not compatible with ExoDownloadMgr")
    }

    // Exo infers the content type from the URI and MIME type, and downloadRequestTypeToMediaType
    // maps it to the handler's media type.
    val contentType: Int = Util.inferContentTypeForUriAndMimeType(
      download.download.request.uri,
      download.download.request.mimeType
    )
    val mediaType: MediaType = downloadRequestTypeToMediaType(contentType)
    val keySetID = download.keySetID
    // A non-empty keySetID means a Widevine offline license was stored; an empty one selects the
    // no-DRM handler.
    val licenseHandler = if (keySetID.isNotEmpty()) {
      licenseHandlerFactory.createLicenseHandler(mediaType, DRMScheme.WIDEVINE)
    } else {
      licenseHandlerFactory.createLicenseHandler(mediaType, DRMScheme.NONE)
    }
    return licenseHandler.requestLicenseInfo(download)
  }

  @Throws(JSONException::class)
  override suspend fun renewLicense(
    download: Download
  ): Result<Unit, Error> {
    if (download !is ExoDownloadAdapter) {
      throw IllegalStateException("The Download passed is not compatible with ExoDownloadMgr.")
    }

    // check throws IllegalStateException for any state other than COMPLETED.
    check(download.state == DownloadState.COMPLETED) {
      "Can renew license only on completed downloads."
    }

    val jsonObject = JSONObject()
    jsonObject.put("com.ixletor.vstb7.download.APP_METADATA", download.metadata)
    if (download.keySetID.isNotEmpty()) {
      jsonObject.put("com.ixletor.vstb7.downlaod.OFFLINE_KEYSET_ID", download.keySetID.toBase64())
    }

    val contentType: Int = Util.inferContentTypeForUriAndMimeType(
      download.download.request.uri,
      download.download.request.mimeType
    )
    val mediaType: MediaType = downloadRequestTypeToMediaType(contentType)
    val licenseHandler = if (download.keySetID.isNotEmpty()) {
      licenseHandlerFactory.createLicenseHandler(mediaType, DRMScheme.WIDEVINE)
    } else {
      licenseHandlerFactory.createLicenseHandler(mediaType, DRMScheme.NONE)
    }

    // Only the handler's result decides the outcome; a Failure is returned unchanged and nothing
    // is stored.
    when (val keytSetIDResult = licenseHandler.renewLicense(download)) {
      is Result.Failure -> {
        return Result.Failure(keytSetIDResult.value)
      }
      is Result.Success -> {
        jsonObject.put(
          "com.ixletor.vstb7.downlaod.OFFLINE_KEYSET_ID",
          keytSetIDResult.value.toBase64()
        )
        // The stored request data is parsed as JSON, its keyset entry is replaced with the new
        // Base64 keySetID, and the rebuilt request is written straight to the index. exoDownloads
        // and listeners are not updated by this step.
        withContext(Dispatchers.IO) {
          val currentDownload = download.download

          // Store the download again with a rebuilt request.
          val exoDownload =
            ExoDownloadRequest.Builder(currentDownload.request.id, currentDownload.request.uri)
                .setStreamKeys(currentDownload.request.streamKeys)
                .setData(
                  JSONObject(String(currentDownload.request.data))
                      .put(
                        "com.ixletor.vstb7.downlaod.OFFLINE_KEYSET_ID",
                        keytSetIDResult.value.toBase64()
                      )
                      .toString().toByteArray()
                )
                .setCustomCacheKey(currentDownload.request.customCacheKey)
                .setMimeType(currentDownload.request.mimeType)
                .build()
          (downloadIndex as ExoDefaultDownloadIndex).putDownload(
            currentDownload.copyWith(exoDownload)
          )
        }
      }
    }
    // Success is returned only after the index write completes; a JSON or index error propagates
    // as an exception.
    return Result.Success(Unit)
  }

  override suspend fun purgeLicense(
    download: Download
  ): Result<Unit, Error> {
    // Same adapter requirement and handler choice as requestLicenseInfo.
    if (download !is ExoDownloadAdapter) {
      throw IllegalStateException("The Download passed is not compatible with ExoDownloadMgr")
    }

    val contentType: Int = Util.inferContentTypeForUriAndMimeType(
      download.download.request.uri,
      download.download.request.mimeType
    )
    val mediaType: MediaType = downloadRequestTypeToMediaType(contentType)
    val keySetID = download.keySetID
    val licenseHandler = if (keySetID.isNotEmpty()) {
      licenseHandlerFactory.createLicenseHandler(mediaType, DRMScheme.WIDEVINE)
    } else {
      licenseHandlerFactory.createLicenseHandler(mediaType, DRMScheme.NONE)
    }
    return licenseHandler.purgeLicense(download)
  }

  override suspend fun shutdown() {
    // Launched on the IO scope, so shutdown returns before release. Inside the coroutine the
    // updater stops first, then the executor, then the Exo manager.
    coroutineScope.launch {
      exoProgressUpdater.shutdown()
      downloadExecutor.shutdown()
      exoDownloadManager.release()
    }
  }

  // endregion
  /**
   * This internal API is used to communicate with android exo download manager.
   *
   * @param downloadRequest DownloadRequest.
   * @param downLoadHelper Download Helper
   * @param keytSetID used for DRM licensing
   *
   * @return [ExoDownload]
   */
  private suspend fun addDownload(
    downloadRequest: DownloadRequest,
    downLoadHelper: ExoDownloadHelper,
    keytSetID: ByteArray
  ): ExoDownload {
    // Here we are setting additional fields such as metadata from quickplay apis through jsonString

    val jsonObject = JSONObject()
    // The JSON holds app metadata, the Base64 keySetID when one exists, and the expiration; its
    // bytes become the Exo request data that ExoDownloadAdapter and renewLicense read back.
    jsonObject.put("com.ixletor.vstb7.download.APP_METADATA", downloadRequest.metadata)
    if (keytSetID.isNotEmpty()) {
      jsonObject.put("com.ixletor.vstb7.downlaod.OFFLINE_KEYSET_ID", keytSetID.toBase64())
    }

    jsonObject.put("com.ixletor.vstb7.downlaod.APP_EXPIRATION", downloadRequest.expiration)

    val metadata = jsonObject.toString().toByteArray()
    // Suspends until the first change event for this request id, then resumes with that Exo
    // download and unregisters the listener.
    return suspendCoroutine { cont ->
      val oneTimeListener = object : ExoDownloadListenerCompat(downloadLogger) {
        override fun onDownloadChanged(
          downloadManager: ExoDownloadManager,
          download: ExoDownload,
          finalException: Exception?
        ) {
          if (download.request.id == downloadRequest.id) {
            exoDownloadManager.removeListener(this)
            cont.resume(download)
          }
        }
      }
      exoDownloadManager.addListener(oneTimeListener)
      // The helper builds the Exo request from the prepared content, using the caller's id and the
      // metadata bytes.
      exoDownloadManager.addDownload(
        downLoadHelper.getDownloadRequest(
          downloadRequest.id,
          metadata
        )
      )
    }
  }

  private fun startDownloadProgressUpdate() {
    exoProgressUpdater.start()
  }

  private fun stopDownloadProgressUpdate() {
    exoProgressUpdater.stop()
  }

  // region ExoDownloadManager.Listener interface
  override fun onInitialized(downloadManager: ExoDownloadManager) {
    // Progress polling starts once Exo has restored its own state.
    startDownloadProgressUpdate()
  }

  override fun onIdle(downloadManager: ExoDownloadManager) {
    // Exo goes idle when no download is active, so polling stops until a download enters the
    // downloading state again.
    stopDownloadProgressUpdate()
  }

  override fun onDownloadChanged(
    downloadManager: ExoDownloadManager,
    download: ExoDownload,
    finalException: Exception?
  ) {
    // Failures are only logged; the state change still goes through the map update and listener
    // path below.
    if (download.state == ExoDownload.STATE_FAILED) {
      if (finalException != null) {
        downloadLogger.warn { "Download failed: ${Log.getStackTraceString(finalException)}" }
      }
    }

    if (download.state == ExoDownload.STATE_DOWNLOADING) {
      startDownloadProgressUpdate()
    }

    // The map is updated before listeners are notified, but the update is posted to Main and may
    // land after them.
    updateDownload(download)
    try {
      // A JSONException from one adapter stops the loop, so listeners after it miss this event.
      listeners.forEach {
        it.get()?.onDownloadStateChanged(ExoDownloadAdapter(download, downloadLogger))
      }
    } catch (e: JSONException) {
      downloadLogger.error { "Download parsing failed." }
      return
    }
  }

  override fun onDownloadRemoved(
    downloadManager: ExoDownloadManager,
    download: ExoDownload
  ) {
    updateDownload(download, true)
    try {
      listeners.forEach {
        it.get()?.onDownloadStateChanged(ExoDownloadAdapter(download, downloadLogger))
      }
    } catch (e: JSONException) {
      downloadLogger.error { "Download parsing failed." }
      return
    }
  }

  override fun onWaitingForRequirementsChanged(
    downloadManager: ExoDownloadManager,
    waitingForRequirements: Boolean
  ) {
    // The new waiting flag is not passed on; listeners receive only the notification.
    listeners.forEach {
      it.get()?.onWaitingForRequirementsChanged()
    }
  }
  // endregion

  // Allow the package to notify that download progress has changed for a download
  internal fun onDownloadProgressChanged(exoDownload: ExoDownload) {
    // Follows the same update-then-notify path as onDownloadChanged, including stopping at the
    // first JSONException.
    updateDownload(exoDownload)
    try {
      listeners.forEach {
        it.get()?.onDownloadStateChanged(ExoDownloadAdapter(exoDownload, downloadLogger))
      }
    } catch (e: JSONException) {
      downloadLogger.error { "Download parsing failed." }
      return
    }
  }

  // Internal Utility
  private inline fun <R> verifyInitialized(block: () -> R): R {
    // Throws IllegalStateException until both the stored downloads are loaded and Exo reports it
    // is initialized.
    check(isInitialized) { "DownloadManager Not Initialized" }
    return block()
  }
}
