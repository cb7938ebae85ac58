/*
 * Runs as an IntentService that sets up httpDataSourceFactory, defaultDataSourceFactory and cacheDataSourceFactory, then works through
 * the VIDEO_LIST strings from the intent one URL at a time. Each URL is taken from the front of
 * the list and checked against VideoCache.getCache() for its first 5 MB. It is then handed to CacheWriter on
 * an IO coroutine, and when that finishes the shrunken list is processed again, so URLs are
 * handled strictly in order. onDestroy clears every field.
 */
package com.miriria.presentation.service

import android.app.IntentService
import android.content.Intent
import android.net.Uri
import core.VideoCache
import com.google.android.exoplayer2.upstream.DataSpec
import com.google.android.exoplayer2.upstream.DefaultDataSource
import com.google.android.exoplayer2.upstream.DefaultHttpDataSource
import com.google.android.exoplayer2.upstream.HttpDataSource
import com.google.android.exoplayer2.upstream.cache.CacheDataSource
import com.google.android.exoplayer2.upstream.cache.CacheWriter
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.runBlocking

class PreCachingManager :
    IntentService(PreCachingManager::class.java.simpleName) {

    private var httpDataSourceFactory: HttpDataSource.Factory? = null
    private var defaultDataSourceFactory: DefaultDataSource.Factory? = null
    private var cacheDataSourceFactory: CacheDataSource.Factory? = null
    private var videoUrls: ArrayList<String>? = null

    @Deprecated("Deprecated in Java")
    override fun onHandleIntent(intent: Intent?) {
        // Any exception during setup or while starting the first URL is printed and swallowed
        // instead of crashing the service.
        runCatching {
            httpDataSourceFactory = DefaultHttpDataSource.Factory().setAllowCrossProtocolRedirects(true)
            // defaultDataSourceFactory is created only when httpDataSourceFactory is non-null. cacheDataSourceFactory is built either
            // way, and setUpstreamDataSourceFactory may receive a null httpDataSourceFactory.
            if (httpDataSourceFactory != null) {
                defaultDataSourceFactory = DefaultDataSource.Factory(this, httpDataSourceFactory!!)
            }
            cacheDataSourceFactory = CacheDataSource.Factory()
                .setUpstreamDataSourceFactory(httpDataSourceFactory)
                .setFlags(CacheDataSource.FLAG_BLOCK_ON_CACHE or CacheDataSource.FLAG_IGNORE_CACHE_ON_ERROR)

            if (VideoCache.getCache() != null) {
                cacheDataSourceFactory?.setCache(VideoCache.getCache()!!)
            }
            // Missing extras or a missing key give null, which, like an empty list, skips caching
            // entirely.
            videoUrls = intent?.extras?.getStringArrayList("VIDEO_LIST")
            if (!videoUrls.isNullOrEmpty()) {
                preCacheVideos(videoUrls)
            }
        }.exceptionOrNull()?.printStackTrace()
    }

    // Caches the first 5 MB of the next video in the list, then continues with the rest.
    private fun preCacheVideos(list: ArrayList<String>?) {
        var nextUrl: String? = null
        // Removing the head means each recursive call sees a shorter list. An empty list reaches
        // stopSelf and ends the chain.
        if (!list.isNullOrEmpty()) {
            nextUrl = list[0]
            list.removeAt(0)
        } else {
            stopSelf()
        }

        nextUrl?.let {
            if (it.isBlank()) {
                preCacheVideos(list)
                return
            }

            val cache = VideoCache.getCache()
            // The range is 5L * 1024 * 1024 = 5,242,880 bytes from offset 0. When isCached returns true
            // for it, this URL is skipped and the chain continues with the rest.
            if (cache?.isCached(it, 0L, 5L * 1024 * 1024) == true) {
                preCacheVideos(list)
                return
            }
            val uri = Uri.parse(it)
            val dataSpec = DataSpec(uri)

            // The recursion happens only after the download returns, so each chain has at most one
            // URL in progress.
            runBlocking(Dispatchers.IO) {
                cacheVideo(dataSpec, this@PreCachingManager::onCacheProgress)
                preCacheVideos(list)
            }
        }
    }

    private fun cacheVideo(dataSpec: DataSpec, listener: CacheWriter.ProgressListener) {
        runCatching {
            cacheDataSourceFactory?.let { builder ->
                CacheWriter(
                    builder.createDataSource(),
                    dataSpec,
                    null,
                    listener
                ).cache()
            }
        }.onFailure {
            it.printStackTrace()
        }
    }

    /**
     * Has the listener shape CacheWriter.ProgressListener expects, so it can be passed as a method reference.
     */
    private fun onCacheProgress(bytesCached: Long, contentLength: Long, newBytesCached: Long) {
        // Progress updates are ignored.
    }

    override fun onDestroy() {
        // With cacheDataSourceFactory null, any later cacheVideo call from a still-running coroutine does
        // nothing.
        httpDataSourceFactory = null
        defaultDataSourceFactory = null
        cacheDataSourceFactory = null
        videoUrls = null
        super.onDestroy()
    }
}
