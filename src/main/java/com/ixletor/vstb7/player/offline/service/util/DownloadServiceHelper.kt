/*
 * Builds and shares the Media3 download pipeline and drives one download from preparation to
 * submission. The lazily created singletons depend on one another: the HTTP factory feeds both the
 * read-only cache data source and the DownloadManager, and both of those sit on one SimpleCache. A
 * caller creates a DownloadHelper, suspends in prepareDownloadAsync until it is prepared, can
 * inspect DRM formats and select tracks, and then submits through addDownloadAsync. The request
 * JSON payload and the selected tracks travel with the request to the DownloadService.
 * downloadProperties must be assigned before downloadManager is first read, or the default pool
 * size is used.
 */
package com.ixletor.vstb7.player.offline.service.util

import android.net.http.HttpEngine
import android.os.Build
import android.os.ext.SdkExtensions
import androidx.annotation.OptIn
import androidx.annotation.VisibleForTesting
import androidx.media3.common.C
import androidx.media3.common.Format
import androidx.media3.common.MediaItem
import androidx.media3.common.TrackGroup
import androidx.media3.common.TrackSelectionOverride
import androidx.media3.common.util.UnstableApi
import androidx.media3.database.DatabaseProvider
import androidx.media3.database.StandaloneDatabaseProvider
import androidx.media3.datasource.DataSource
import androidx.media3.datasource.DefaultDataSource
import androidx.media3.datasource.DefaultHttpDataSource
import androidx.media3.datasource.HttpDataSource
import androidx.media3.datasource.HttpEngineDataSource
import androidx.media3.datasource.cache.Cache
import androidx.media3.datasource.cache.CacheDataSource
import androidx.media3.datasource.cache.NoOpCacheEvictor
import androidx.media3.datasource.cache.SimpleCache
import androidx.media3.datasource.cronet.CronetDataSource
import androidx.media3.datasource.cronet.CronetUtil
import androidx.media3.exoplayer.DefaultRenderersFactory
import androidx.media3.exoplayer.RenderersFactory
import androidx.media3.exoplayer.offline.Download
import androidx.media3.exoplayer.offline.DownloadHelper
import androidx.media3.exoplayer.offline.DownloadManager
import androidx.media3.exoplayer.offline.DownloadNotificationHelper
import com.ixletor.vstb7.logging.Logger
import com.ixletor.vstb7.player.model.TrackVariantInfo
import com.ixletor.vstb7.player.offline.model.DownloadProperties
import com.ixletor.vstb7.player.offline.model.DownloadRequest
import com.ixletor.vstb7.player.offline.service.DownloadService
import com.ixletor.vstb7.util.applicationContext
import com.ixletor.vstb7.util.toBase64
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException
import kotlin.coroutines.suspendCoroutine
import org.chromium.net.CronetEngine
import org.json.JSONObject
import java.io.File
import java.io.IOException
import java.net.CookieHandler
import java.net.CookieManager
import java.net.CookiePolicy
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors

/**
 * Helper class containing methods required by Media3 DownloadService to
 * prepare & trigger download requests.
 */
class DownloadServiceHelper {
    companion object {
        /**
         * Pool size used for the DownloadManager executor when downloadProperties has not been
         * assigned.
         */
        private const val THREAD_POOL_SIZE = 6
        private const val DOWNLOAD_CONTENT_DIRECTORY = "qp_downloads"

        const val DOWNLOAD_NOTIFICATION_CHANNEL_ID = "qp_download_channel"

        /**
         * Assigned only inside the downloadManager initializer, so reading it before
         * downloadManager is first touched throws UninitializedPropertyAccessException.
         */
        internal lateinit var downloadExecutor: ExecutorService
        internal lateinit var downloadProperties: DownloadProperties

        /**
         * One database provider is shared by the cache index and the DownloadManager's download
         * index.
         */
        internal val databaseProvider: DatabaseProvider by lazy {
            StandaloneDatabaseProvider(applicationContext)
        }

        /**
         * Falls back to internal storage when getExternalFilesDir returns null, such as when
         * shared storage is not available.
         */
        internal val downloadDirectory: File by lazy {
            applicationContext.getExternalFilesDir(null) ?: applicationContext.filesDir
        }

        /**
         * NoOpCacheEvictor never removes content, so downloads stay until deleted. SimpleCache
         * locks its folder, and the lazy holder keeps this to a single instance per process.
         */
        internal val downloadCache: Cache by lazy {
            SimpleCache(
                File(
                    downloadDirectory,
                    DOWNLOAD_CONTENT_DIRECTORY
                ), NoOpCacheEvictor(), databaseProvider
            )
        }

        /**
         * Chosen once per process by initHttpDataSourceFactory, so a later change in engine
         * availability is not picked up.
         */
        internal val httpDataSourceFactory: HttpDataSource.Factory by lazy {
            initHttpDataSourceFactory()
        }

        /**
         * Used by DownloadHelper during preparation: reads hit downloaded content first and go to
         * the network on a miss without writing to the cache.
         */
        internal val dataSourceFactory: DataSource.Factory by lazy {
            buildReadOnlyCacheDataSource(
                DefaultDataSource.Factory(
                    applicationContext,
                    httpDataSourceFactory
                ), downloadCache
            )
        }

        /**
         * The first read fixes the pool size. For example, maxDownloadTasks = 3 gives three worker
         * threads, and without downloadProperties the pool has six.
         */
        @OptIn(UnstableApi::class)
        internal val downloadManager: DownloadManager by lazy {
            //Setup a Thread pool
            downloadExecutor = if(Companion::downloadProperties.isInitialized) {
                // newFixedThreadPool throws IllegalArgumentException if maxDownloadTasks is zero
                // or negative.
                Executors.newFixedThreadPool(downloadProperties.maxDownloadTasks)
            } else {
                Executors.newFixedThreadPool(THREAD_POOL_SIZE)
            }
            DownloadManager(
                applicationContext,
                databaseProvider,
                downloadCache,
                httpDataSourceFactory,
                downloadExecutor
            )
        }

        internal val downloadNotificationHelper: DownloadNotificationHelper by lazy {
            DownloadNotificationHelper(
                applicationContext,
                DOWNLOAD_NOTIFICATION_CHANNEL_ID
            )
        }

        @OptIn(UnstableApi::class)
        internal val renderersFactory: RenderersFactory by lazy {
            DefaultRenderersFactory(applicationContext)
        }

        /**
         * Returns the first engine that can be built, in order: platform HttpEngine, then Cronet,
         * then DefaultHttpDataSource.
         */
        @Suppress("DEPRECATION")
        @OptIn(UnstableApi::class)
        private fun initHttpDataSourceFactory(): HttpDataSource.Factory {
            // Prefer the platform HttpEngine, then Cronet, then the default HTTP stack
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R &&
                SdkExtensions.getExtensionVersion(Build.VERSION_CODES.S) >= 7
            ) {
                // HttpEngine needs SDK extension level 7 of S, which is checked above. Each
                // factory gets its own single-thread executor for callbacks.
                val httpEngine = HttpEngine.Builder(applicationContext).build()
                return HttpEngineDataSource.Factory(
                    httpEngine,
                    Executors.newSingleThreadExecutor()
                )
            }
            // CronetUtil returns null when no Cronet provider is present on the device, which
            // makes the code fall through to the default stack.
            val cronetEngine: CronetEngine? = CronetUtil.buildCronetEngine(applicationContext)
            if (cronetEngine != null) {
                return CronetDataSource.Factory(
                    cronetEngine,
                    Executors.newSingleThreadExecutor()
                )
            }
            // Installs a process-wide default CookieHandler, so it affects every HttpURLConnection
            // in the app, not just downloads. Only the origin server's cookies are accepted.
            val cookieManager = CookieManager()
            cookieManager.setCookiePolicy(CookiePolicy.ACCEPT_ORIGINAL_SERVER)
            CookieHandler.setDefault(cookieManager)
            return DefaultHttpDataSource.Factory()
        }

        /**
         * Wraps upstreamFactory so reads come from cache when possible. FLAG_IGNORE_CACHE_ON_ERROR
         * sends a request to upstream when reading the cache fails, instead of failing the load.
         */
        @UnstableApi
        private fun buildReadOnlyCacheDataSource(
            upstreamFactory: DataSource.Factory,
            cache: Cache
        ): CacheDataSource.Factory {
            // Read-only: no cache write sink is set
            return CacheDataSource.Factory().setCache(cache).setUpstreamDataSourceFactory(
                upstreamFactory
            ).setCacheWriteDataSinkFactory(null).setFlags(
                CacheDataSource.FLAG_IGNORE_CACHE_ON_ERROR
            )
        }

        /**
         * Creates a [DownloadHelper] for the given [MediaItem].
         */
        @UnstableApi
        internal fun downloadHelperFor(mediaItem: MediaItem): DownloadHelper {
            // Uses the cache-backed dataSourceFactory, so manifests already downloaded are read
            // from the cache rather than fetched again.
            return DownloadHelper.forMediaItem(
                applicationContext, mediaItem, renderersFactory, dataSourceFactory
            )
        }

        /**
         * Bridges DownloadHelper's callback-based prepare into a suspend call that returns the
         * same helper once its track info is available.
         */
        @UnstableApi
        @VisibleForTesting
        @Throws(IOException::class)
        internal suspend fun prepareDownloadAsync(
            downloadHelper: DownloadHelper, downloadLogger: Logger
        ): DownloadHelper {
            return suspendCancellableCoroutine { continuation ->
                continuation.invokeOnCancellation {
                    downloadHelper.release()
                }
                // Exactly one of the two callbacks fires, so the continuation is resumed only
                // once.
                downloadHelper.prepare(object : DownloadHelper.Callback {
                    override fun onPrepared(helper: DownloadHelper, tracksInfoAvailable: Boolean) {
                        downloadLogger.trace {
                            "DownloadHelper prepared"
                        }
                        continuation.resume(helper)
                    }

                    override fun onPrepareError(helper: DownloadHelper, e: IOException) {
                        downloadLogger.error {
                            "DownloadHelper prepare error: $e"
                        }
                        // The IOException is rethrown at the suspension point, and the caller owns
                        // releasing the helper in that case.
                        continuation.resumeWithException(e)
                    }
                })
            }
        }

        /**
         * Searches in order of period, renderer, group and track, and returns the first format
         * carrying DRM init data. Call it only on a prepared helper, because getMappedTrackInfo
         * needs preparation.
         */
        @androidx.annotation.OptIn(UnstableApi::class)
        internal fun getFirstFormatWithDrmInitData(helper: DownloadHelper): Format? {
            for (periodIndex in 0 until helper.periodCount) {
                val mappedTrackInfo = helper.getMappedTrackInfo(periodIndex)
                for (rendererIndex in 0 until mappedTrackInfo.rendererCount) {
                    val trackGroups = mappedTrackInfo.getTrackGroups(rendererIndex)
                    for (trackGroupIndex in 0 until trackGroups.length) {
                        val trackGroup = trackGroups[trackGroupIndex]
                        for (trackIndex in 0 until trackGroup.length) {
                            val format = trackGroup.getFormat(trackIndex)
                            if (format.drmInitData != null) {
                                return format
                            }
                        }
                    }
                }
            }
            // Null means no track in any period declares DRM init data, which is the clear-content
            // case.
            return null
        }

        /**
         * Converts the preferred variants to [TrackSelectionOverride]s and
         * updates [DownloadHelper] media tracks selection, so only selected [TrackVariantInfo]s are downloaded.
         */
        @UnstableApi
        @VisibleForTesting
        internal fun selectDownloadMediaTracks(
            preferredVideoVariant: TrackVariantInfo,
            preferredAudioVariants: Array<TrackVariantInfo>,
            preferredTextVariants: Array<TrackVariantInfo>,
            downloadHelper: DownloadHelper
        ) {
            // Keyed by track group, so each group holds at most one override. A later write for
            // the same group replaces the earlier one.
            val tracksMap =
                mutableMapOf<TrackGroup, TrackSelectionOverride>()

            //Apply track selection from TrackInfos onto DownloadHelper
            downloadHelper.getTracks(0).groups.forEach { group ->
                val trackGroup = group.mediaTrackGroup

                // Only period 0's groups are examined. The overrides built from them are applied
                // to every period below.
                when (group.type) {
                    C.TRACK_TYPE_VIDEO -> {
                        selectVideoTracks(trackGroup, preferredVideoVariant.bitRate, tracksMap)
                    }

                    // The audio languages are added to the helper's selection once per audio
                    // group, and an override is then added for the matching tracks in that group.
                    C.TRACK_TYPE_AUDIO -> {
                        preferredAudioVariants.map { it.languageCode }.run {
                            downloadHelper.addAudioLanguagesToSelection(*toTypedArray())
                            selectAudioTracks(
                                trackGroup,
                                this.toList(),
                                tracksMap
                            )
                        }
                    }

                    // Text tracks get only a language-based selection with forced-subtitle
                    // selection enabled. No override is added for them.
                    C.TRACK_TYPE_TEXT -> {
                        preferredTextVariants.map { it.languageCode }.run {
                            downloadHelper.addTextLanguagesToSelection(
                                true,
                                *toTypedArray()
                            )
                        }
                    }
                }
            }

            //Finalise selection and update download helper
            DownloadHelper.DEFAULT_TRACK_SELECTOR_PARAMETERS.buildUpon().run {
                // clearOverridesOfType runs before each add, so when several groups share a type,
                // the override of the last group iterated is the one kept.
                tracksMap.values.forEach {
                    clearOverridesOfType(it.type)
                    addOverride(it)
                }
                build()
            }.run {
                //Update DownloadHelper's TrackSelectionParameters for each period
                for (period in 0 until downloadHelper.periodCount) {
                    // addTrackSelection adds to the helper's existing selections for that period
                    // instead of replacing them.
                    downloadHelper.addTrackSelection(period, this)
                }
            }
        }

        /**
         * Picks one video track per group: the highest bitrate not above preferredBitrate, or the
         * last index in the group if none qualifies. A preferredBitrate of -1 leaves the group
         * without an override.
         */
        @OptIn(UnstableApi::class)
        @VisibleForTesting
        internal fun selectVideoTracks(
            mediaTrackGroup: TrackGroup,
            preferredBitrate: Int,
            overrides: MutableMap<TrackGroup, TrackSelectionOverride>
        ) {
            //Filter variants and set the highest bit rate just less than the preferred bit rate
            (0 until mediaTrackGroup.length).run {
                // Example: bitrates [500k, 1M, 2M] with preferredBitrate 1.5M keep indices 0 and
                // 1, and maxBy picks index 1.
                if (preferredBitrate != -1) {
                    (mutableListOf<Int>() to this.toMutableList()).apply {
                        val variantsUnderPreferredBitrate = second.filter {
                            mediaTrackGroup.getFormat(it).bitrate <= preferredBitrate
                        }
                        if (variantsUnderPreferredBitrate.isNotEmpty()) {
                            first.addAll(variantsUnderPreferredBitrate)
                        }
                    }.also { (selectedVariants, allVariants) ->
                        overrides[mediaTrackGroup] = if (selectedVariants.isNotEmpty()) {
                            TrackSelectionOverride(
                                mediaTrackGroup,
                                selectedVariants.maxBy { mediaTrackGroup.getFormat(it).bitrate }
                            )
                        } else {
                            // With the same bitrates and preferredBitrate 300k, no index
                            // qualifies, so index 2 (the last track in group order) is used,
                            // whatever its bitrate.
                            TrackSelectionOverride(
                                mediaTrackGroup,
                                allVariants.indices.last
                            )
                        }
                    }
                }
            }
        }


        /**
         * Adds an override for the audio tracks whose format language exactly matches one of
         * trackLanguageCodes. A group with no match gets no entry.
         */
        @OptIn(UnstableApi::class)
        @VisibleForTesting
        internal fun selectAudioTracks(
            mediaTrackGroup: TrackGroup,
            trackLanguageCodes: List<String>,
            overrides: MutableMap<TrackGroup, TrackSelectionOverride>
        ) {
            (0 until mediaTrackGroup.length).run {
                (mutableListOf<Int>() to this.toMutableList()).apply {
                    // Matching is exact string equality on Format.language, so a track with a null
                    // language never matches.
                    val variantByLanguage: List<Int> = second.filter {
                        trackLanguageCodes.contains(mediaTrackGroup.getFormat(it).language)
                    }
                    if (variantByLanguage.isNotEmpty()) {
                        first.addAll(variantByLanguage)
                    }
                }.apply {
                    if (first.isNotEmpty()) {
                        // Each matching index writes the same map key, so the stored override
                        // holds only the last matching index. For example, matches at 0 and 2
                        // leave index 2.
                        first.forEach { trackIndex ->
                            overrides[mediaTrackGroup] =
                                TrackSelectionOverride(mediaTrackGroup, trackIndex)
                        }
                    }
                }
            }
        }

        /**
         * Maps a C.TRACK_TYPE constant to a log label. Any other value logs a warning and returns
         * "UNKNOWN".
         */
        @VisibleForTesting
        internal fun getTrackTypeLabelFor(
            rendererType: Int,
            downloadLogger: Logger
        ): String {
            return when (rendererType) {
                C.TRACK_TYPE_AUDIO -> "AUDIO"

                C.TRACK_TYPE_TEXT -> "TEXT"

                C.TRACK_TYPE_VIDEO -> "VIDEO"

                C.TRACK_TYPE_DEFAULT -> "DEFAULT"

                else -> {
                    downloadLogger.warn {
                        "Unsupported Track Type $rendererType"
                    }
                    "UNKNOWN"
                }
            }
        }

        /**
         * Logs the media tracks info.
         * See {@link androidx.media3.exoplayer.trackselection.MappingTrackSelector} for details on mapping selections.
         */
        @UnstableApi
        @VisibleForTesting
        internal fun logTracksInfo(
            downloadHelper: DownloadHelper,
            downloadLogger: Logger
        ) {
            downloadLogger.trace {
                "===== START DOWNLOAD MEDIA TRACKS INFO LOG ===="
            }

            // Logs only period 0's mapped track info. With no periods it logs a message and
            // returns before the end marker.
            if (downloadHelper.periodCount > 0) {
                downloadHelper.getMappedTrackInfo(0).run {
                    for (renderIndex in 0 until rendererCount) {
                        val trackType = getRendererType(renderIndex)
                        val groups = getTrackGroups(renderIndex)

                        if (groups.length == 0)
                            continue

                        // The label becomes the receiver of run, so $this in the trace message
                        // below is the type label and not the helper.
                        getTrackTypeLabelFor(
                            trackType,
                            downloadLogger
                        ).run {

                            for (groupIndex in 0 until groups.length) {
                                val group = groups[groupIndex]

                                for (trackIndex in 0 until group.length) {
                                    val format = group.getFormat(trackIndex)

                                    downloadLogger.trace {
                                        "$this: ${Format.toLogString(format)}"
                                    }
                                }
                            }
                        }
                    }
                }
            } else {
                downloadLogger.trace {
                    "Download media has no dash periods."
                }
                return
            }
            downloadLogger.trace {
                "===== END DOWNLOAD MEDIA TRACKS INFO LOG ===="
            }
        }

        /**
         * Packs app metadata, an optional offline keyset id and the expiration into a JSON object,
         * and stores its UTF-8 bytes as the request's custom data under request.id.
         */
        internal fun buildExoDownloadRequest(
            downloadHelper: DownloadHelper,
            request: DownloadRequest,
            keySetID: ByteArray?
        ): androidx.media3.exoplayer.offline.DownloadRequest {
            //Prepare media metadata
            JSONObject().apply {
                put("com.ixletor.vstb7.download.APP_METADATA", request.metadata)

                // A null or empty keyset id omits the key entirely, so readers must treat its
                // absence as having no offline license.
                if (keySetID != null && keySetID.isNotEmpty())
                    put(
                        "com.ixletor.vstb7.downlaod.OFFLINE_KEYSET_ID", keySetID.toBase64()
                    )

                // put with a null value removes the key from the JSONObject, so a null expiration
                // is left out rather than stored as null.
                put("com.ixletor.vstb7.downlaod.APP_EXPIRATION", request.expiration)
            }.toString().toByteArray().run {
                // getDownloadRequest picks up the track selections made on the helper, so
                // selectDownloadMediaTracks must run before this call.
                return downloadHelper.getDownloadRequest(
                    request.id, this
                )
            }
        }

        /**
         * Returns [Download] once the request is successfully submitted to [DownloadService].
         */
        internal suspend fun addDownloadAsync(
            downloadHelper: DownloadHelper,
            request: DownloadRequest,
            keySetID: ByteArray?
        ): Download {
            // Reading downloadManager here may create it and its thread pool on the first call.
            buildExoDownloadRequest(downloadHelper, request, keySetID).run {
                // The listener is registered before the add is sent, so the first state change for
                // this id cannot be missed. suspendCoroutine is not cancellable, so the listener
                // stays until a matching change arrives.
                return suspendCoroutine { continuation ->
                    downloadManager.addListener(object : DownloadManager.Listener {
                        override fun onDownloadChanged(
                            downloadManager: DownloadManager,
                            download: Download,
                            finalException: Exception?
                        ) {
                            // Changes for other downloads are ignored. The first change for this
                            // id, of any state, resumes the caller and removes the listener so it
                            // fires only once.
                            if (download.request.id == request.id) {
                                downloadManager.removeListener(this)
                                continuation.resume(download)
                            }
                        }
                    })
                    // Sends the request to the app's DownloadService, which adds it to the
                    // DownloadManager. The final false means the service is not started in the
                    // foreground.
                    androidx.media3.exoplayer.offline.DownloadService.sendAddDownload(
                        applicationContext,
                        DownloadService::class.java,
                        this,
                        false
                    )
                }
            }
        }
    }
}
