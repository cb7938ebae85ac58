/*
 * Helpers that set up Media3 offline storage and data sources for downloads, plus small
 * conversions. downloadCache builds a SimpleCache with no eviction in a downloads subfolder of
 * downloadDirectory, backed by the single database provider that databaseProvider creates on its
 * first call. buildDataSourceFactory wraps a DefaultDataSource with a fixed HTTP user agent in a
 * CacheDataSource over a given cache. getContentType classifies a Format as video, audio or
 * unknown, copyWith rebuilds an immutable Download with chosen fields changed, and the last two
 * functions map request types and DownloadRequirements to their counterpart values.
 */
package com.ixletor.vstb7.player.offline.legacy

import android.content.Context

import androidx.media3.common.C
import androidx.media3.common.Format
import androidx.media3.common.MimeTypes
import androidx.media3.common.util.UnstableApi
import androidx.media3.database.DatabaseProvider
import androidx.media3.database.StandaloneDatabaseProvider
import androidx.media3.datasource.DataSource
import androidx.media3.datasource.DefaultDataSource
import androidx.media3.datasource.DefaultHttpDataSource
import androidx.media3.datasource.HttpDataSource
import androidx.media3.datasource.cache.Cache
import androidx.media3.datasource.cache.CacheDataSource
import androidx.media3.datasource.cache.NoOpCacheEvictor
import androidx.media3.datasource.cache.SimpleCache
import androidx.media3.exoplayer.offline.Download
import androidx.media3.exoplayer.offline.DownloadProgress
import androidx.media3.exoplayer.offline.DownloadRequest
import androidx.media3.exoplayer.scheduler.Requirements
import androidx.media3.ui.DefaultTrackNameProvider
import androidx.media3.ui.TrackNameProvider

import com.ixletor.vstb7.player.model.MediaType
import com.ixletor.vstb7.player.offline.model.DownloadRequirements

import java.io.File

/**
 * This subfolder of downloadDirectory holds the SimpleCache content.
 */
private const val DOWNLOAD_CONTENT_DIRECTORY: String = "downloads"
private const val DOWNLOAD_USER_AGENT: String = "ExoDownloadAgent"
private const val TAG = "ExoDownloadUtils"

@UnstableApi
/**
 *
 * @param context used to access the resources for track names
 */
fun trackNameProvider(context: Context): TrackNameProvider = DefaultTrackNameProvider(context.resources)

/**
 *
 * @param context used to look up the app files directory
 * @return the directory holding the downloaded data [File]
 */
@UnstableApi
fun downloadDirectory(context: Context): File = context.getExternalFilesDir(null) ?: context.filesDir
    ?: throw IllegalArgumentException("Required value was null.")

/**
 *
 * @param context used to get the [DatabaseProvider]
 * @return the downloads cache
 */
fun downloadCache(context: Context): Cache =
    SimpleCache(
        File(downloadDirectory(context), DOWNLOAD_CONTENT_DIRECTORY),
        NoOpCacheEvictor(),
        databaseProvider(context)
    )

/**
 * Determines the track type of the provided [Format].
 *
 * @param format The format of the renderer.
 * @return Content type.
 */
@UnstableApi
fun getContentType(format: Format): Int {
    //Utilize ExoPlayer MimeTypes utility methods to identify content type
    val trackType = MimeTypes.getTrackType(format.sampleMimeType)
    // The order matters: the sample MIME type decides first, then the codecs string, then the
    // video dimensions, then the audio channel count or sample rate. For example, a Format whose
    // MIME type and codecs yield no track type but whose width is 1280 returns TRACK_TYPE_VIDEO
    // from the dimensions check.
    return if (trackType != C.TRACK_TYPE_UNKNOWN) {
        trackType
    } else if (MimeTypes.getVideoMediaMimeType(format.codecs) != null) {
        C.TRACK_TYPE_VIDEO
    } else if (MimeTypes.getAudioMediaMimeType(format.codecs) != null) {
        C.TRACK_TYPE_AUDIO
    } else if (format.width != Format.NO_VALUE || format.height != Format.NO_VALUE) {
        C.TRACK_TYPE_VIDEO
    } else if (format.channelCount != Format.NO_VALUE || format.sampleRate != Format.NO_VALUE) {
        C.TRACK_TYPE_AUDIO
    } else {
        C.TRACK_TYPE_UNKNOWN
    }
}

/**
 * This provider is shared by every cache built through databaseProvider, and it is created on the
 * first call that supplies a Context.
 */
@OptIn(UnstableApi::class)
private lateinit var mDatabaseProvider: DatabaseProvider

/**
 * Returns a [DatabaseProvider] which will provide access to known databases.
 *
 * @param context Context used to initialize the database provider.
 * @return [DatabaseProvider]
 */
@UnstableApi
@Synchronized
fun databaseProvider(context: Context): DatabaseProvider {
    // @Synchronized makes concurrent first calls create only one StandaloneDatabaseProvider. Later
    // calls ignore their context and return that first instance.
    if (!::mDatabaseProvider.isInitialized) {
        mDatabaseProvider = StandaloneDatabaseProvider(context)
    }
    return mDatabaseProvider
}

/**
 * Returns a HttpDataSource.Factory that has previously set up a User Agent.
 */
@UnstableApi
fun buildHttpDataSourceFactory(): HttpDataSource.Factory =
    DefaultHttpDataSource.Factory().setUserAgent(DOWNLOAD_USER_AGENT)

/**
 * Deletes the download directory within the app directory.
 */
@UnstableApi
fun deleteDownloadsDirectory(context: Context): Boolean {
    // This removes the directory returned by downloadDirectory itself, not just its downloads
    // subfolder.
    val downloadDirectory: File = downloadDirectory(context)
    if (downloadDirectory.isDirectory) {
        // Only direct children are visited, and the result of each child delete is ignored. The
        // returned Boolean reports only whether the top directory itself was removed.
        for (file in downloadDirectory.listFiles() ?: emptyArray()) {
            file?.delete()
        }
    }
    return downloadDirectory.delete()
}

@UnstableApi
fun buildDataSourceFactory(context: Context, cache: Cache): DataSource.Factory {
    // DefaultDataSource routes http(s) URIs to the HTTP factory, which carries the fixed user
    // agent.
    val upstreamFactory: DefaultDataSource.Factory =
        DefaultDataSource.Factory(context, buildHttpDataSourceFactory())
    return buildReadOnlyCacheDataSource(upstreamFactory, cache)
}

/**
 * FLAG_IGNORE_CACHE_ON_ERROR makes a read that hits a cache error continue from the upstream
 * source instead of failing.
 */
@UnstableApi
fun buildReadOnlyCacheDataSource(
    upstreamFactory: DataSource.Factory?,
    cache: Cache
): CacheDataSource.Factory =
    CacheDataSource.Factory().setCache(cache).setUpstreamDataSourceFactory(upstreamFactory)
        .setFlags(CacheDataSource.FLAG_IGNORE_CACHE_ON_ERROR)

/**
 * Download is immutable, so copyWith builds a new one from this download's fields and overrides
 * any named arguments. The default progress is a fresh DownloadProgress that carries over only
 * bytesDownloaded and percentDownloaded.
 */
fun Download.copyWith(
    request: DownloadRequest = this.request,
    @Download.State state: Int = this.state,
    startTimeMs: Long = this.startTimeMs,
    updateTimeMs: Long = this.updateTimeMs,
    contentLength: Long = this.contentLength,
    stopReason: Int = this.stopReason,
    @Download.FailureReason failureReason: Int = this.failureReason,
    downloadProgress: DownloadProgress = DownloadProgress().also {
        it.bytesDownloaded = this.bytesDownloaded
        it.percentDownloaded = this.percentDownloaded
    }
): Download {
    return Download(
        request,
        state,
        startTimeMs,
        updateTimeMs,
        contentLength,
        stopReason,
        failureReason,
        downloadProgress,
    )
}

/**
 * Any value other than the three listed, including C.CONTENT_TYPE_OTHER, maps to MediaType.OTHER.
 */
fun downloadRequestTypeToMediaType(requestType: Int): MediaType = when (requestType) {
    C.CONTENT_TYPE_DASH -> MediaType.DASH
    C.CONTENT_TYPE_HLS -> MediaType.HLS
    C.CONTENT_TYPE_SS -> MediaType.SMOOTH_STREAMING
    else -> MediaType.OTHER
}

/**
 * The when is exhaustive over the enum with no else branch, so adding a DownloadRequirements value
 * requires a new branch here. Each branch yields a single Requirements flag.
 */
fun DownloadRequirements.toExoRequirement(): Int = when (this) {
    DownloadRequirements.NETWORK -> Requirements.NETWORK
    DownloadRequirements.NETWORK_UNMETERED -> Requirements.NETWORK_UNMETERED
    DownloadRequirements.DEVICE_IDLE -> Requirements.DEVICE_IDLE
    DownloadRequirements.DEVICE_CHARGING -> Requirements.DEVICE_CHARGING
    DownloadRequirements.DEVICE_STORAGE_NOT_LOW -> Requirements.DEVICE_STORAGE_NOT_LOW
}
