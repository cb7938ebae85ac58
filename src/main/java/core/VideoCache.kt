/*
 * The social SDK's video cache on disk (100 MB, least recently used videos go first), shared by the players and
 * the pre-caching service. It is made on first use, under the application's cache folder.
 */
package core

import android.content.Context
import com.google.android.exoplayer2.upstream.cache.Cache
import com.google.android.exoplayer2.upstream.cache.LeastRecentlyUsedCacheEvictor
import com.google.android.exoplayer2.upstream.cache.SimpleCache
import java.io.File

object VideoCache {
    private var context: Context? = null
    private var cache: Cache? = null

    fun init(context: Context) {
        this.context = context.applicationContext
    }

    @Synchronized
    fun getCache(): Cache? {
        val app = context ?: return null
        @Suppress("DEPRECATION") // the file-based index: no database needed for the cache's bookkeeping
        return cache ?: SimpleCache(File(app.cacheDir, "miriria_videos"), LeastRecentlyUsedCacheEvictor(100L * 1024 * 1024))
            .also { cache = it }
    }
}
