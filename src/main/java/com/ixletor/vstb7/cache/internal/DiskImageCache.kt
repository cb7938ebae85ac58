/*
 * Stores images on disk under names taken from a hex MD5 hash of their URL, and reads them back by
 * matching that hash as a file-name prefix. Construction resolves the cache directory and sets a
 * KB budget from the storage quota. Each add method checks the budget with hasFreeSpace and skips
 * URLs already cached. It then creates a "_"-prefixed temp file and queues the write on a shared
 * IO coroutine scope, renaming the file to its hash name once written. The get methods and
 * removeAll work directly on the directory listing, so a write still in flight is not yet visible
 * to them.
 */
package com.ixletor.vstb7.cache.internal

import android.content.Context
import android.graphics.Bitmap
import com.newrelic.agent.android.instrumentation.BitmapFactoryInstrumentation
import com.ixletor.vstb7.cache.BitmapInfo
import com.ixletor.vstb7.internal.FoundationInternals
import com.ixletor.vstb7.util.computeDiskCacheDir
import com.ixletor.vstb7.util.getCacheQuota
import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream
import java.io.IOException
import java.math.BigInteger
import java.nio.charset.StandardCharsets
import java.security.MessageDigest
import kotlin.properties.Delegates
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch

/**
 * The constructor runs initializeDiskCache, so the directory and the size budget are settled
 * before any add or get call; diskSpaceUsage is a percentage of the quota, and null selects the
 * default.
 */
internal class DiskImageCache(private val applicationContext: Context, private val diskSpaceUsage: Int?) {

    /**
     * Stays unset when no cache quota is available, and reading it then throws
     * IllegalStateException.
     */
    private var initialCacheSizeKB: Int by Delegates.notNull()

    private lateinit var diskCacheDir: File

    class Config {
        companion object {
            const val DISK_CACHE_THUMBNAIL_SUBDIR = "thumbnails"
            const val GENERATE_CACHE_KEY_ALGORITHM = "MD5"
            const val RADIX = 16
            const val DEFAULT_DISK_SPACE_USAGE = 2
            const val MAX_DISK_SPACE_USAGE_FACTOR = 100
        }
    }

    /**
     * Exceptions thrown inside a launched write, such as an IOException from opening the temp
     * file, reach this handler instead of the caller, which has already received its result.
     */
    private val errorHandler = CoroutineExceptionHandler { _, exception ->
        FoundationInternals.logger.error { "Error occurred in DiskImageCache: $exception Please check if you have the necessary permissions to read/write into the disk storage." }
    }

    /**
     * Because of the SupervisorJob, one failed write does not cancel the other queued writes in
     * this scope.
     */
    private val coroutineScope = CoroutineScope(SupervisorJob() + Dispatchers.IO + errorHandler)

    init {
        initializeDiskCache()
    }

    private fun initializeDiskCache() {
        diskCacheDir = computeDiskCacheDir(applicationContext, Config.DISK_CACHE_THUMBNAIL_SUBDIR)
        // The quota is divided by 1024 and truncated to Int as KB; when the quota is null the
        // elvis branch below runs and initialCacheSizeKB is never assigned.
        val cacheSize = getCacheQuota(applicationContext, diskCacheDir)?.div(1024)?.toInt()
        cacheSize?.run {
            // diskSpaceUsage is taken as a percentage of the quota; otherwise half of it is used
            val defaultSize = this / 2
            // With a null diskSpaceUsage and a quota of 400000 KB, the budget is 200000 KB.
            initialCacheSizeKB = if (diskSpaceUsage == null) {
                defaultSize
            } else {
                // Values above 100 are not clamped, so 150 would set a budget of 1.5 times the
                // quota; zero and negative values fall back to half.
                if (diskSpaceUsage > 0) {
                    // With diskSpaceUsage 25, a quota of 400000 KB gives 100000 KB.
                    (this.toLong() * diskSpaceUsage / Config.MAX_DISK_SPACE_USAGE_FACTOR).toInt()
                } else {
                    defaultSize
                }
            }
            FoundationInternals.logger.trace { "Initial Disk Cache Size (KB): ${this@DiskImageCache.initialCacheSizeKB}" }
        } ?: run {
            FoundationInternals.logger.trace { "Failed to initialize DiskImageCache" }
        }
    }

    /**
     * Returns false rather than throwing whenever the budget is unknown or the listing fails, so
     * every add method then declines to cache.
     */
    private fun hasFreeSpace(requiredStorageSpaceKB: Long): Boolean {
        var freeSpace = false
        try {
            var usedSpace: Long = 0
            diskCacheDir.listFiles()?.let {
                for (file in it) {
                    val length = file.length()
                    FoundationInternals.logger.trace { "File size in bytes: $length" }
                    // The sum covers every file in the directory, including "_" temp files whose
                    // writes have not finished.
                    usedSpace += length
                }
            }
            // Used bytes are floored to KB. With a budget of 100000 KB and 51200000 bytes on disk,
            // 50000 KB remain, so a 40000 KB request passes. If initialCacheSizeKB was never set,
            // reading it throws IllegalStateException, which is caught below.
            freeSpace = (initialCacheSizeKB - usedSpace / 1024) >= requiredStorageSpaceKB
        } catch (ex: IOException) {
            FoundationInternals.logger.trace { "$ex" }
        } catch (ex: IllegalStateException) {
            FoundationInternals.logger.trace { "$ex" }
        }
        return freeSpace
    }

    /**
     * MD5 yields 16 bytes. BigInteger with signum 1 reads them as a positive number, and radix 16
     * renders it as lowercase hex. The same URL therefore always maps to the same key.
     */
    private fun generateCacheKey(imageUrl: String): String {
        val digest = MessageDigest.getInstance(Config.GENERATE_CACHE_KEY_ALGORITHM)
        val hash = digest.digest(imageUrl.toByteArray(StandardCharsets.UTF_8))
        return BigInteger(1, hash).toString(Config.RADIX)
    }

    fun addBitmapImage(imageUrl: String, bitmapInfo: BitmapInfo): Boolean {
        var status = false
        val imageHash = generateCacheKey(imageUrl)
        // byteCount is the bitmap's uncompressed in-memory size, so the space check uses that
        // figure rather than the size of the compressed file that is later written.
        val requiredStorageSpaceKB = bitmapInfo.bitmap.byteCount.toLong() / 1024
        try {
            if (hasFreeSpace(requiredStorageSpaceKB)) {
                diskCacheDir.listFiles()?.forEach {
                    // Temp files begin with "_", which never starts a hex string, so only
                    // completed entries count as already cached.
                    if (it.name.startsWith(imageHash)) {
                        FoundationInternals.logger.trace { "Image $imageUrl already in cache" }
                        return true
                    }
                }
                // createTempFile adds random digits and a ".tmp" suffix to the hash, which is why
                // the lookups match on name prefix. The file is written under a "_" prefix and
                // renamed to the hash name once complete.
                val file = File.createTempFile("_$imageHash", null, diskCacheDir)
                // The write runs later on the IO dispatcher, so true means a write is queued,
                // not that the data is on disk.
                coroutineScope.launch {
                    try {
                        val written = FileOutputStream(file).use { fos ->
                            val compressed = bitmapInfo.bitmap.compress(
                                bitmapInfo.compressFormat,
                                bitmapInfo.quality,
                                fos
                            )
                            fos.flush()
                            compressed
                        }
                        if (written) {
                            // substring(1) drops the leading "_", giving a name that starts with
                            // the hash, so the get methods can find it. If compression failed, no
                            // rename happens.
                            file.renameTo(File(diskCacheDir, file.name.substring(1)))
                        }
                    } finally {
                        // After a successful rename the temp path no longer exists. Otherwise this
                        // removes the partial or failed temp file.
                        file.delete()
                    }
                }
                status = true
            } else {
                FoundationInternals.logger.trace { "Not enough space to cache an image with URL: $imageUrl" }
            }
        } catch (ex: IOException) {
            FoundationInternals.logger.trace { "$ex" }
        }
        return status
    }

    /**
     * Follows the same flow as addBitmapImage, but writes the given bytes as they are; the budget
     * check uses the array size floored to KB.
     */
    fun addJPEGImage(imageUrl: String, image: ByteArray): Boolean {
        var status = false
        val imageHash = generateCacheKey(imageUrl)
        val requiredStorageSpaceKB = image.size.toLong() / 1024
        try {
            if (hasFreeSpace(requiredStorageSpaceKB)) {
                diskCacheDir.listFiles()?.forEach {
                    if (it.name.startsWith(imageHash)) {
                        FoundationInternals.logger.trace { "Image $imageUrl already in cache" }
                        return true
                    }
                }

                val file = File.createTempFile("_$imageHash", null, diskCacheDir)
                coroutineScope.launch {
                    try {
                        FileOutputStream(file).use { fos ->
                            fos.write(image)
                            fos.flush()
                        }
                        // The rename runs whenever the write completes without throwing, because
                        // there is no compression result to check here.
                        file.renameTo(File(diskCacheDir, file.name.substring(1)))
                    } finally {
                        file.delete()
                    }
                }
                status = true
            } else {
                FoundationInternals.logger.error { "Not enough space to cache an image with URL: $imageUrl" }
            }
        } catch (ex: IOException) {
            FoundationInternals.logger.trace { "$ex" }
        }
        return status
    }

    /**
     * Returns the first file whose name starts with the hash, decoded through
     * BitmapFactoryInstrumentation; a missing, unlistable or empty directory gives null.
     */
    fun getBitmapImage(imageUrl: String): Bitmap? {
        val imageHash = generateCacheKey(imageUrl)
        try {
            // Cached files are named with the URL hash as prefix
            diskCacheDir.listFiles()?.let {
                if (it.isNotEmpty()) {
                    it.firstOrNull { file ->
                        file.name.startsWith(imageHash)
                    }?.let { file ->
                        FileInputStream(file).use { stream -> BitmapFactoryInstrumentation.decodeStream(stream) }
                    } ?: run {
                        FoundationInternals.logger.trace { "No Image corresponding to $imageUrl found in the cache" }
                        null
                    }
                } else {
                    FoundationInternals.logger.trace { "No Image corresponding to $imageUrl found in the cache" }
                    null
                }
            }?.let {
                // The outer let runs only for a non-null result, so reaching the next line means
                // either a miss or a null listing.
                return it
            }
            FoundationInternals.logger.trace { "No Image corresponding to $imageUrl found in the cache" }
        } catch (ex: IOException) {
            FoundationInternals.logger.trace { "$ex" }
        }
        return null
    }

    /**
     * Gives the raw bytes of the first file whose name starts with the hash, whatever format was
     * written, or null on a miss or read failure.
     */
    fun getJPEGImage(imageUrl: String): ByteArray? {
        val imageHash = generateCacheKey(imageUrl)
        try {
            diskCacheDir.listFiles()?.let {
                if (it.isNotEmpty()) {
                    it.firstOrNull { file ->
                        file.name.startsWith(imageHash)
                    }?.readBytes() ?: run {
                        FoundationInternals.logger.trace { "No Image corresponding to $imageUrl found in the cache" }
                        null
                    }
                } else {
                    FoundationInternals.logger.trace { "No Image corresponding to $imageUrl found in the cache" }
                    null
                }
            }?.let {
                return it
            }
            FoundationInternals.logger.trace { "No Image corresponding to $imageUrl found in the cache" }
        } catch (ex: IOException) {
            FoundationInternals.logger.trace { "$ex" }
        }
        return null
    }

    /**
     * Gives the absolute path of the matching file without reading it; the listing is taken before
     * the try block.
     */
    fun getImagePath(imageUrl: String): String? {
        val imageHash = generateCacheKey(imageUrl)
        val files = diskCacheDir.listFiles()
        try {
            files?.let {
                if (it.isNotEmpty()) {
                    it.firstOrNull { file ->
                        file.name.startsWith(imageHash)
                    }?.absolutePath ?: run {
                        FoundationInternals.logger.trace { "No Image corresponding to $imageUrl found in the cache" }
                        null
                    }
                } else {
                    FoundationInternals.logger.trace { "No Image corresponding to $imageUrl found in the cache" }
                    null
                }
            }?.let {
                return it
            }
            FoundationInternals.logger.trace { "No Image corresponding to $imageUrl found in the cache" }
        } catch (ex: IOException) {
            FoundationInternals.logger.trace { "$ex" }
        }
        return null
    }

    fun removeAll() {
        // Deletes diskCacheDir itself along with its contents, then recreates it empty.
        if (diskCacheDir.deleteRecursively()) {
            // Recreating the directory lets later createTempFile calls succeed, since they need
            // diskCacheDir to exist.
            diskCacheDir.mkdirs()
            FoundationInternals.logger.trace { "Cleared all thumbnails from disk cache" }
        } else {
            FoundationInternals.logger.error { "Unable to clear all thumbnails from disk cache." }
        }
    }
}
