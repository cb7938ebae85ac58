/*
 * Builds the Media3 pieces used for playback and offline content. A network-stack choice selects
 * the HTTP data source factory. createDataSource then looks up a completed download by ID, reads
 * through the download cache when one exists, and turns the URL and media type into a MediaSource
 * carrying stream keys, live settings and an optional DRM session manager. buildDRMSessionManager
 * creates that manager beforehand, reusing stored offline key sets when the same lookup finds
 * them. findCompletedDownload is the shared lookup behind cache selection, DRM key reuse, download
 * media items and the license-expiry update.
 */
package com.ixletor.vstb7.player.internal.exo.util

import android.content.Context
import android.content.res.Resources
import android.net.Uri
import androidx.media3.common.C
import androidx.media3.common.MediaItem
import androidx.media3.common.MediaMetadata
import androidx.media3.datasource.DataSource
import androidx.media3.datasource.DefaultDataSource
import androidx.media3.datasource.DefaultHttpDataSource
import androidx.media3.datasource.HttpDataSource
import androidx.media3.datasource.cache.CacheDataSource
import androidx.media3.datasource.cronet.CronetDataSource
import androidx.media3.datasource.cronet.CronetUtil
import androidx.media3.datasource.okhttp.OkHttpDataSource
import androidx.media3.exoplayer.dash.DashMediaSource
import androidx.media3.exoplayer.dash.DefaultDashChunkSource
import androidx.media3.exoplayer.drm.DefaultDrmSessionManager
import androidx.media3.exoplayer.drm.DummyExoMediaDrm
import androidx.media3.exoplayer.drm.ExoMediaDrm
import androidx.media3.exoplayer.drm.FrameworkMediaDrm
import androidx.media3.exoplayer.drm.UnsupportedDrmException
import androidx.media3.exoplayer.hls.HlsMediaSource
import androidx.media3.exoplayer.smoothstreaming.DefaultSsChunkSource
import androidx.media3.exoplayer.smoothstreaming.SsMediaSource
import androidx.media3.exoplayer.source.DefaultMediaSourceFactory
import androidx.media3.exoplayer.source.MediaSource
import androidx.media3.exoplayer.source.MediaSourceFactory
import androidx.media3.exoplayer.source.ProgressiveMediaSource
import androidx.media3.exoplayer.upstream.LoadErrorHandlingPolicy
import com.ixletor.vstb7.logging.Logger
import com.ixletor.vstb7.player.NetworkStack
import com.ixletor.vstb7.player.PlayerAdapter
import com.ixletor.vstb7.player.drm.DRMDelegate
import com.ixletor.vstb7.player.internal.exo.defaultAdapterLogger
import com.ixletor.vstb7.player.internal.exo.drm.ExoHttpMediaDrmDelegate
import com.ixletor.vstb7.player.model.DRMScheme
import com.ixletor.vstb7.player.model.MediaType
import com.ixletor.vstb7.player.offline.Download
import com.ixletor.vstb7.player.offline.DownloadManager
import com.ixletor.vstb7.player.offline.internal.exo.ExoDownloadAdapter
import com.ixletor.vstb7.player.offline.legacy.ExoDownloadManagerAdapter
import com.ixletor.vstb7.player.offline.model.DownloadState
import com.ixletor.vstb7.player.offline.service.util.DownloadServiceHelper
import com.ixletor.vstb7.util.epochTimeToIso8601UTCDate
import java.net.CookieHandler
import java.net.CookieManager
import java.net.CookiePolicy
import java.util.UUID
import java.util.concurrent.Executors
import java.util.concurrent.TimeUnit
import okhttp3.OkHttpClient
import org.json.JSONException

/**
 * Prefix for the license-expiry log lines written by maybeUpdateDownloadContentLicenseExpiry.
 */
private const val DLE_LOGGER_TAG = "DUAL LICENSE EXPIRY: "
/**
 * Property name and value written onto a framework MediaDrm by forceWidevineSecurityLevelToL3.
 */
private const val MEDIA_DRM_SECURITY_LEVEL_PROPERTY_NAME = "securityLevel"
private const val MEDIA_DRM_WIDEVINE_SECURITY_LEVEL_L3 = "L3"

/**
 * Returns an HTTP factory for the requested stack, with both timeouts in milliseconds. A null
 * userAgent is passed through unchanged. Non-null customHeaders become default request properties
 * sent on every request the factory's sources make.
 */
fun createHttpDataSourceFactory(appContext: Context,
                                networkStack: NetworkStack,
                                connectTimeoutMs: Int,
                                readTimeoutMs: Int,
                                userAgent: String?,
                                customHeaders: Map<String, String>?
        ): HttpDataSource.Factory{
    return when (networkStack) {
        NetworkStack.BUILT_IN -> {
            defaultAdapterLogger.trace { "Choosing Default Data source factory" }
            // CookieHandler.setDefault is process-wide, so each call here replaces the default
            // handler for all HttpURLConnection traffic in the app. Any cookies held by the
            // previous default manager are dropped.
            val cookieManager = CookieManager()
            cookieManager.setCookiePolicy(CookiePolicy.ACCEPT_ORIGINAL_SERVER)
            CookieHandler.setDefault(cookieManager)
            val dataSourceFactory = DefaultHttpDataSource.Factory()
                    .setUserAgent(userAgent)
                    .setConnectTimeoutMs(connectTimeoutMs)
                    .setReadTimeoutMs(readTimeoutMs)
            // Inside apply, this is the headers map. A null map leaves the factory with no default
            // properties.
            customHeaders?.apply { dataSourceFactory.setDefaultRequestProperties(this) }
            dataSourceFactory
        }

        NetworkStack.CRONET_GPS -> {
            defaultAdapterLogger.trace { "Choosing Cronet Data source factory" }
            // The engine can come back null, for example when no Cronet provider is present. In
            // that case the else branch repeats the BUILT_IN setup rather than failing.
            val cronetEngine = CronetUtil.buildCronetEngine(appContext)
            if (cronetEngine != null) {
                // A new single-thread executor is created per factory, and Cronet delivers its
                // callbacks on it.
                val executor = Executors.newSingleThreadExecutor()
                val dataSourceFactory = CronetDataSource.Factory(cronetEngine, executor)
                        .setUserAgent(userAgent)
                        .setConnectionTimeoutMs(connectTimeoutMs)
                        .setReadTimeoutMs(readTimeoutMs)
                customHeaders?.apply { dataSourceFactory.setDefaultRequestProperties(this) }
                dataSourceFactory
            } else {
                defaultAdapterLogger.error { "CronetEngine instantiation failed" }
                defaultAdapterLogger.trace { "Choosing Default Data source factory" }
                val cookieManager = CookieManager()
                cookieManager.setCookiePolicy(CookiePolicy.ACCEPT_ORIGINAL_SERVER)
                CookieHandler.setDefault(cookieManager)
                val dataSourceFactory = DefaultHttpDataSource.Factory()
                        .setUserAgent(userAgent)
                        .setConnectTimeoutMs(connectTimeoutMs)
                        .setReadTimeoutMs(readTimeoutMs)
                customHeaders?.apply { dataSourceFactory.setDefaultRequestProperties(this) }
                dataSourceFactory
            }
        }

        // A new OkHttpClient is built on each call, with the Int timeouts widened to Long
        // milliseconds. Unlike the other two branches, no process cookie handler is installed
        // here.
        NetworkStack.OK_HTTP -> {
            defaultAdapterLogger.trace { "Choosing OK HTTP Data source factory" }
            val okHttpClient = OkHttpClient.Builder()
                    .connectTimeout(connectTimeoutMs.toLong(), TimeUnit.MILLISECONDS)
                    .readTimeout(readTimeoutMs.toLong(), TimeUnit.MILLISECONDS)
                    .build()
            val dataSourceFactory = OkHttpDataSource.Factory(okHttpClient)
                    .setUserAgent(userAgent)
            customHeaders?.apply { dataSourceFactory.setDefaultRequestProperties(this) }
            dataSourceFactory
        }
    }
}

/**
 * Uses the shared download cache only when both a manager and a completed download are present;
 * otherwise the HTTP factory is returned as is. The upstream is a DefaultDataSource, so non-HTTP
 * URIs can still be opened on a cache miss. FLAG_IGNORE_CACHE_ON_ERROR makes a cache read error
 * switch the request to the upstream source.
 */
private fun checkAndWrapCacheDataSource(appContext: Context,
                                        downloadManager: ExoDownloadManagerAdapter?,
                                        download: ExoDownloadAdapter?,
                                        httpDSFactory: DataSource.Factory,
                                        logger: Logger): DataSource.Factory {
    return if (downloadManager != null && download != null) {
        logger.info { "Choosing Read Only Cache DataSource Factory for caching" }
        CacheDataSource.Factory().apply {
            setCache(DownloadServiceHelper.downloadCache)
            setUpstreamDataSourceFactory(DefaultDataSource.Factory(appContext, httpDSFactory))
            setFlags(CacheDataSource.FLAG_IGNORE_CACHE_ON_ERROR)
        }
    } else {
        logger.info { "Choosing HTTP DataSource Factory for caching" }
        httpDSFactory
    }
}

/**
 * Turns a content URL into a MediaSource. The download lookup decides whether reads go through the
 * cache and whether stream keys and the expiry update apply. The media type picks the source
 * factory. drmSessionManager is expected to come from buildDRMSessionManager and may be null for
 * clear content.
 */
internal fun createDataSource(appContext: Context,
                     httpDSFactory: HttpDataSource.Factory,
                     contentURL: String,
                     downloadID: String,
                     mediaType: MediaType,
                     drmSessionManager: DefaultDrmSessionManager?,
                     loadErrorHandlingPolicy: LoadErrorHandlingPolicy,
                     downloadManager: ExoDownloadManagerAdapter? = DownloadManager.getInstance() as? ExoDownloadManagerAdapter,
                     logger: Logger,
                     targetLiveOffsetMs: Long? = null,
                     minPlaybackSpeed: Float? = null,
                     maxPlaybackSpeed: Float? = null,
                     minLiveStartPositionMs: Long? = null,
                     mediaMetadata: MediaMetadata? = null,
                     mediaId: String? = null): MediaSource {
    // Null when the ID is unknown, the download is not COMPLETED, the manager is null or
    // uninitialised, or parsing fails.
    val download = findCompletedDownload(downloadID, downloadManager, logger)
    val cacheDS = checkAndWrapCacheDataSource(appContext, downloadManager, download, httpDSFactory, logger)
    val dataSourceFactory = DefaultDataSource.Factory(appContext, cacheDS)
    // For SmoothStreaming and DASH, this second factory is passed as the manifest data source
    // factory. The first factory feeds the chunk sources.
    val multiSegmentDataSourceFactory = DefaultDataSource.Factory(appContext, cacheDS)
    val mediaSourceFactory: MediaSourceFactory = when (mediaType) {
        MediaType.SMOOTH_STREAMING -> SsMediaSource.Factory(DefaultSsChunkSource.Factory(dataSourceFactory),
                multiSegmentDataSourceFactory)
                .setLoadErrorHandlingPolicy(loadErrorHandlingPolicy)
        MediaType.DASH -> {
            // A DASH-only setting. For example, 5000 ms becomes 5,000,000 µs. When the value is
            // null, the factory keeps its own default.
            minLiveStartPositionMs?.let {
                DashMediaSource.Factory(DefaultDashChunkSource.Factory(dataSourceFactory),
                        multiSegmentDataSourceFactory)
                        .setLoadErrorHandlingPolicy(loadErrorHandlingPolicy)
                        .setMinLiveStartPositionUs(TimeUnit.MILLISECONDS.toMicros(it))
            } ?: DashMediaSource.Factory(DefaultDashChunkSource.Factory(dataSourceFactory),
                    multiSegmentDataSourceFactory)
                    .setLoadErrorHandlingPolicy(loadErrorHandlingPolicy)
        }
        MediaType.OTHER -> ProgressiveMediaSource.Factory(dataSourceFactory)
                .setLoadErrorHandlingPolicy(loadErrorHandlingPolicy)
        MediaType.HLS -> HlsMediaSource.Factory(dataSourceFactory)
                .setLoadErrorHandlingPolicy(loadErrorHandlingPolicy)
    }
    logger.trace { "Choosing $mediaSourceFactory as MediaSourceFactory for creating Datasource" }
    // The provider returns this same manager for every media item the factory creates.
    if (drmSessionManager != null) {
        mediaSourceFactory.setDrmSessionManagerProvider { drmSessionManager }
    }
    val mediaItemBuilder = MediaItem.Builder()
            .setUri(Uri.parse(contentURL))
    // The stream keys limit playback to the tracks that were downloaded. Each time a downloaded
    // item is prepared, its license expiry may also be shortened.
    if (download != null) {
        mediaItemBuilder.setStreamKeys(download.download.request.streamKeys)
        if (downloadManager != null) {
            maybeUpdateDownloadContentLicenseExpiry(downloadManager, download, logger)
        }
    }
    mediaMetadata?.run { mediaItemBuilder.setMediaMetadata(this) }
    mediaItemBuilder.setMimeType(getExoMimeType(mediaType))
    mediaId?.run { mediaItemBuilder.setMediaId(this) }
    // Null inputs map to C.TIME_UNSET and C.RATE_UNSET, which leaves those live parameters unset
    // on the item.
    val liveConfig = MediaItem.LiveConfiguration.Builder()
            .setTargetOffsetMs(targetLiveOffsetMs ?: C.TIME_UNSET)
            .setMinPlaybackSpeed(minPlaybackSpeed ?: C.RATE_UNSET)
            .setMaxPlaybackSpeed(maxPlaybackSpeed ?: C.RATE_UNSET)
            .build()
    mediaItemBuilder.setLiveConfiguration(liveConfig)
    return mediaSourceFactory.createMediaSource(mediaItemBuilder.build())
}

/**
 * Unlike createDataSource, this ignores the network stack and download lookup and uses
 * DownloadServiceHelper's data source factory.
 */
fun getMediaSourceFactory(appContext: Context): DefaultMediaSourceFactory {
    return DefaultMediaSourceFactory(appContext)
            .setDataSourceFactory(DownloadServiceHelper.dataSourceFactory)
}

/**
 * Returns null for DRMScheme.NONE or when UnsupportedDrmException is caught. License requests go
 * through ExoHttpMediaDrmDelegate over a DefaultHttpDataSource that has only the user agent set,
 * regardless of the playback network stack.
 */
internal fun buildDRMSessionManager(appContext: Context,
                           contentURL: String,
                           drmScheme: DRMScheme,
                           licenseURL: String,
                           downloadID: String,
                           drmRequestDelegate: DRMDelegate,
                           downloadManager: ExoDownloadManagerAdapter? = DownloadManager.getInstance() as? ExoDownloadManagerAdapter,
                           logger: Logger,
                           listener: PlayerAdapter.Listener? = null,
                           userAgent: String? = null): DefaultDrmSessionManager? {
    try {
        val uuid = getUUIDForDRMScheme(drmScheme) ?: return null
        val dataSourceFactory: HttpDataSource.Factory =
                DefaultHttpDataSource.Factory().setUserAgent(userAgent)
        val drmCallback = ExoHttpMediaDrmDelegate(
                contentURL, licenseURL, dataSourceFactory, drmRequestDelegate, listener)
        // The forced-L3 provider is chosen from the device check alone, so it is used for
        // whichever scheme UUID was resolved. Clear samples may play before keys arrive, and clear
        // video and audio tracks still get DRM sessions.
        val drmSessionManager = DefaultDrmSessionManager.Builder()
                .setUuidAndExoMediaDrmProvider(uuid,
                        if (maybeForceWidevineL3(appContext, logger)) forceWidevineSecurityLevelToL3()
                        else FrameworkMediaDrm.DEFAULT_PROVIDER)
                .setMultiSession(false)
                .setPlayClearSamplesWithoutKeys(true)
                .setUseDrmSessionsForClearContent(C.TRACK_TYPE_VIDEO, C.TRACK_TYPE_AUDIO).build(drmCallback)
        if (downloadManager != null) {
            val download = findCompletedDownload(downloadID, downloadManager, logger)
            // An empty keySetID means no offline license was stored. With a stored one,
            // MODE_PLAYBACK makes sessions restore those keys instead of starting a new license
            // acquisition.
            if (download != null && download.keySetID.isNotEmpty()) {
                logger.debug { "Choosing DRMSession with valid keySetIDs" }
                drmSessionManager.setMode(DefaultDrmSessionManager.MODE_PLAYBACK, download.keySetID)
            }
        }
        return drmSessionManager
    } catch (e: UnsupportedDrmException) {
        logger.error { e.toString() }
    }
    return null
}

/**
 * Matches the first download with this ID, then keeps it only if its state is COMPLETED. A second
 * download with the same ID is never examined. JSON parsing errors from the manager are logged and
 * turned into null.
 */
private fun findCompletedDownload(downloadID: String,
                                  downloadManager: ExoDownloadManagerAdapter?,
                                  logger: Logger): ExoDownloadAdapter? {
    return try {
        if (downloadManager != null && downloadManager.isInitialized()) {
            downloadManager.getAllDownloads()
                    .firstOrNull { download -> download.id == downloadID }
                    ?.takeIf { download -> download.state == DownloadState.COMPLETED } as ExoDownloadAdapter?
        } else {
            // When the manager is null, the safe call yields null and the message ends with the
            // text null.
            logger.warn { "downloadManager not in proper state : " + downloadManager?.isInitialized().toString() }
            null
        }
    } catch (exception: JSONException) {
        logger.error { "Download parsing failed: $exception" }
        null
    }
}

/**
 * A null result for NONE makes buildDRMSessionManager return null before creating any DRM objects.
 */
private fun getUUIDForDRMScheme(drmScheme: DRMScheme): UUID? {
    return when (drmScheme) {
        DRMScheme.NONE -> null
        DRMScheme.PLAYREADY -> C.PLAYREADY_UUID
        DRMScheme.WIDEVINE -> C.WIDEVINE_UUID
        DRMScheme.CLEARKEY -> C.CLEARKEY_UUID
    }
}

/**
 * Rebuilds the MediaItem from the stored download request of a completed download, or returns null
 * under the same conditions as findCompletedDownload.
 */
internal fun createDownloadMediaItem(downloadID: String,
                            downloadManager: ExoDownloadManagerAdapter? = DownloadManager.getInstance() as? ExoDownloadManagerAdapter,
                            logger: Logger): MediaItem? {
    return findCompletedDownload(downloadID, downloadManager, logger)?.download?.request?.toMediaItem()
}

/**
 * Compares two expiry times for a downloaded item, both in epoch milliseconds: now plus the
 * remaining playback seconds, and the stored license expiry. For example, with 3600 s remaining at
 * time T, the candidate is T + 3,600,000. The stored value is replaced only when the candidate is
 * earlier, so the expiry can be shortened here but never extended.
 */
private fun maybeUpdateDownloadContentLicenseExpiry(downloadManager: ExoDownloadManagerAdapter,
                                                    download: Download,
                                                    logger: Logger) {
    val playbackRemaining = downloadManager.retrievePlaybackRemaining(download.mediaURL)
    val expiryFromPlaybackRemaining = System.currentTimeMillis() + TimeUnit.SECONDS.toMillis(playbackRemaining)
    logger.info {
        "${DLE_LOGGER_TAG} License expiry" +
                " based on remaining playback: ${epochTimeToIso8601UTCDate(expiryFromPlaybackRemaining)}"
    }
    val currentExpiry = downloadManager.retrieveLicenseExpiry(download.mediaURL)
    logger.info {
        "${DLE_LOGGER_TAG} Current license expiry:" +
                " ${epochTimeToIso8601UTCDate(currentExpiry)}"
    }

    if (expiryFromPlaybackRemaining < currentExpiry) {
        logger.info {
            "${DLE_LOGGER_TAG} " +
                    "Updating current license expiry with : ${epochTimeToIso8601UTCDate(expiryFromPlaybackRemaining)}"
        }
        downloadManager.storeLicenseExpiry(download.mediaURL, expiryFromPlaybackRemaining)
        // Runs only after a shorter expiry has been stored, so the download's expiry handling is
        // refreshed against the new value.
        downloadManager.invalidateDownloadExpiry(download)
    }
}

/**
 * Each invocation opens a new framework MediaDrm for the UUID and writes the securityLevel
 * property before returning it. An unsupported scheme yields DummyExoMediaDrm instead of an
 * exception.
 */
private fun forceWidevineSecurityLevelToL3(): ExoMediaDrm.Provider {
    return ExoMediaDrm.Provider { uuid: UUID ->
        try {
            // Modify the security level of DRM scheme to L3
            val mediaDrm = FrameworkMediaDrm.newInstance(uuid)
            mediaDrm.setPropertyString(MEDIA_DRM_SECURITY_LEVEL_PROPERTY_NAME, MEDIA_DRM_WIDEVINE_SECURITY_LEVEL_L3)
            mediaDrm
        } catch (e: UnsupportedDrmException) {
            // Fall back to a dummy DRM instead of throwing for unsupported schemes.
            DummyExoMediaDrm()
        }
    }
}

// Widevine is forced to L3 when the OS brand reports "harmony".
private fun maybeForceWidevineL3(appContext: Context, logger: Logger): Boolean {
    // getIdentifier returns 0 when the system has no such string, and getString(0) then throws
    // NotFoundException. That exception is caught and the function returns false. The check runs
    // again on every buildDRMSessionManager call.
    try {
        val osBrand: String = appContext.getString(
                Resources.getSystem()
                        .getIdentifier("config_os_brand", "string", "android")
        )
        return osBrand == "harmony"
    } catch (e: Resources.NotFoundException) {
        logger.error { "${e.message} not found." }
    }

    return false
}
