package com.ixletor.vstb7.player.offline

import com.ixletor.vstb7.FoundationFactory
import com.ixletor.vstb7.async.Result
import com.ixletor.vstb7.error.Error
import com.ixletor.vstb7.logging.Logger
import com.ixletor.vstb7.player.drm.DRMDelegate
import com.ixletor.vstb7.player.offline.legacy.ExoDownloadManagerAdapter
import com.ixletor.vstb7.player.offline.model.DownloadProperties
import com.ixletor.vstb7.player.offline.model.DownloadRequest
import com.ixletor.vstb7.player.offline.model.LicenseInfo
import org.json.JSONException

/**
 *  The download manager allows for offline downloads for any media playable with the quickplay player
 */
interface DownloadManager {
    /**
     * Every callback has an empty default body, so an implementer overrides only the events it
     * needs.
     */
    interface Listener {
        /**
         *  Called when the state of a given [Download] has changed.
         *  @see [Download.state]
         */
        fun onDownloadStateChanged(download: Download) {}

        /**
         *  Called to signal download progress for a given [Download].
         *
         *  NOTE - This event is not transmitted reliably. [Download.progressPercent] should be refreshed manually with some sort of timer if needed
         */
        fun onDownloadProgress(download: Download) {}

        /**
         *  Called when the expiry for a download changes for a given [Download].
         *
         *  An example of how this method would be called is when the current download hits its first playback and playback window expiry of a [DownloadProperties.playWindowPolicy] or
         *  a [DownloadProperties.playbackDuration]
         */
        fun onDownloadExpiryChanged(download: Download) {}

        /**
         *  Called when the download is removed from the manager
         *
         *  NOTE - the media provided is no longer a valid downloaded instance of this download. All associated files and license file(s) will have been removed
         */
        fun onDownloadRemoved(download: Download) {}

        /**
         *  Called when the requirements for a download are no longer satisfied, and was paused.
         *
         *  An example of how this would be called is if [DownloadProperties.requireInternetConnectivityForDownloads] is true,
         *  and the download lost internet connection mid-download
         */
        fun onWaitingForRequirementsChanged() {}
    }

    /**
     *  Query if the manager is initialized
     *
     *  Calls to the download manager aside from [shutdown] and [isInitialized] will fail if this method returns false.
     *
     *  If this return true, it also means that a download manager instance will be available
     */
    fun isInitialized(): Boolean

    /**
     * When omitted at [create], this starts as a default-constructed [DownloadProperties].
     */
    var downloadProperties: DownloadProperties

    /**
     *  A delegate used for any and all DRM operations.
     */
    var drmDelegate: DRMDelegate

    /**
     * Add a [Listener] to receive events
     */
    fun addListener(listener: Listener)

    /**
     * Remove a [Listener] from receiving any events
     */
    fun removeListener(listener: Listener)

    /**
     * Get all current [Download]s
     */
    fun getCurrentDownloads(): List<Download>

    /**
     *  Retrieve all [Download] instances known to the [DownloadManager].
     *
     *  This includes instances that are in the following states:
     *  * [DownloadState.STOPPED]
     *  * [DownloadState.DOWNLOADING]
     *  * [DownloadState.COMPLETED]
     *  * [DownloadState.WAITING_FOR_REQUIREMENTS]
     *  * [DownloadState.QUEUED]
     */
    fun getAllDownloads(): List<Download>

    /**
     *  Asynchronously enqueue the provided [DownloadRequest].
     *
     *  The potential resulting states of the download based on a result are:
     *  * [DownloadState.COMPLETED], if the request is already synced and finished downloading
     *  * [DownloadState.DOWNLOADING], if the request is still fetching the license from the service, or is currently downloading.
     *  * [DownloadState.WAITING_FOR_REQUIREMENTS], if preconditions to start downloading were not met
     */
    suspend fun enqueueDownload(request: DownloadRequest): Result<Download, Error>

    /**
     *  Pauses all current downloads, and halts the download queue from any further attempts to progress forward.
     *
     *  Any queued downloads will remain as is in the OS download scheduler queue. Any currently downloading files will transition to the [DownloadState.STOPPED] state
     *  @see [pauseDownload]
     *  @see [resumeDownloads]
     */
    fun pauseDownloads()

    /**
     *  Pauses a single download, and triggers a new download attempt other enqueued downloads, if any preconditions are met
     *
     *  Any queued downloads will remain as is in the OS download scheduler queue. Any currently downloading files will transition to the [DownloadState.STOPPED] state
     *  @see [pauseDownloads]
     *  @see [resumeDownload]
     */
    fun pauseDownload(download: Download)

    /**
     *  Resumes all downloads using the latest download preconditions usage policies and triggers a new download attempt.
     *
     *  This includes downloads in the following states:
     *  * [DownloadState.QUEUED]
     *  * [DownloadState.STOPPED]
     *
     *  @see [resumeDownload]
     *  @see [pauseDownloads]
     */
    fun resumeDownloads()


    /**
     *  Resume a given [download] using the latest download preconditions usage policies and triggers a new download attempt.
     *
     *  This will resume any downloads of media that:
     *  * Will balk off an attempt if any policies will prevent a download from starting
     *
     *  @see [pauseDownload]
     */
    fun resumeDownload(download: Download)

    /**
     *  Completely remove the download of media downloaded using [enqueueDownload]
     *
     *  This will remove the specified download, and all related files associated with it, as well as cancel an outstanding or scheduled download.
     */
    suspend fun purgeDownload(download: Download)

    /**
     *  Asynchronously requests general license information about the provided [Download]
     */
    suspend fun requestLicenseInfo(download: Download): Result<LicenseInfo, Error>

    /**
     *  Remove the current license associated with the given [Download]
     */
    suspend fun purgeLicense(download: Download): Result<Unit, Error>

    /**
     *  Attempt to renew the playback license of the given asset.
     *  This is only applicable if the asset was downloaded with PlayWindow
     */
    @Throws(JSONException::class)
    suspend fun renewLicense(download: Download): Result<Unit, Error>

    /**
     *  Retrieve a given [Download] by its defined [Download.id]
     */
    fun getDownloadById(id: String): Download?

    /**
     *  Updates whether or not expired downloads are purged automatically. It should be noted that aside from [DownloadState.COMPLETED] downloads,
     *  any non completed download state that makes it to its license's expiration date is purged, regardless of this setting
     */
    fun updateDownloadsAutoPurgeOnExpiry(autoPurgeOnExpiry: Boolean)

    /**
     *  Asynchronously shutdown the current instance of the [DownloadManager].
     *  The manager needs to be re-initialized before it may use used again
     */
    suspend fun shutdown()

    /**
     * Holds the process-wide single instance and the logger shared by the offline classes.
     */
    companion object {
        private const val DOWNLOADER_TAG = "DOWNLOAD_MANAGER"
        // Built on first access only, so the platform logger is not created until something in the
        // offline package logs.
        internal val defaultLogger: Logger by lazy {
            FoundationFactory.defaultPlatformFactory().loggerWith {
                tag(DOWNLOADER_TAG)
                prefixCallSiteInfo(true)
                maxVerboseLevel(Logger.DEFAULT_LOGGER_LEVEL)
            }
        }
        // Only [create] assigns this. Nothing in this companion clears it, so [instance] keeps
        // returning the same object after it is set.
        private var internalInstance: DownloadManager? = null

        /**
         *  The download manager instance created by using [create].
         *
         *  This will be `null` if [create] hasn't yet been called
         */
        fun getInstance(): DownloadManager? = internalInstance


        /**
         *  Create an instance of the [DownloadManager], while ensuring only a single instance of this class will be made.
         *
         *  This will fail if any attempt to create the [DownloadManager] after it's successfully been initialized.
         *  @param context can be either an Activity or Application context.
         *  @param drmDelegate A delegate used for any and all DRM operations
         *  @param downloadProperties Any custom properties for this instance of the download manager.
         *  if omitted, default values will be used instead. @see [DownloadProperties]
         */
        fun create(
            context: Any?,
            logger: Logger = defaultLogger,
            drmDelegate: DRMDelegate,
            downloadProperties: DownloadProperties = DownloadProperties()
        ): DownloadManager {
            // Any second call fails, even with different arguments; callers should read [instance]
            // instead of calling [create] again.
            return if (internalInstance != null) {
                throw IllegalStateException("DownloadManager can be built only once.")
            } else {
				// The instance is stored only after the adapter constructor returns. If the
				// constructor throws, this stays null and [create] may be called again.
				ExoDownloadManagerAdapter(context, logger, drmDelegate, downloadProperties).also {
					internalInstance = it
				}
            }
        }
    }
}
