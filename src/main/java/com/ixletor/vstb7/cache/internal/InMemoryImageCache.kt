package com.ixletor.vstb7.cache.internal

import android.graphics.Bitmap
import android.util.LruCache
import com.ixletor.vstb7.cache.BitmapInfo

/**
 * The memory tier of the image cache: bitmaps and JPEG bytes by URL, least recently used dropped
 * first. [vmMemoryUsage] is the share of the VM's maximum memory in percent (half when null).
 */
internal class InMemoryImageCache(vmMemoryUsage: Int?) {

    private val cache = object : LruCache<String, Any>(
        (Runtime.getRuntime().maxMemory() / 100 * (vmMemoryUsage ?: 50)).coerceIn(1, Int.MAX_VALUE.toLong()).toInt()
    ) {
        override fun sizeOf(key: String, value: Any): Int =
            if (value is Bitmap) value.byteCount else (value as ByteArray).size
    }

    fun addBitmapImage(imageUrl: String, bitmapInfo: BitmapInfo): Boolean {
        cache.put(imageUrl, bitmapInfo.bitmap)
        return cache.get(imageUrl) != null
    }

    fun addJPEGImage(imageUrl: String, image: ByteArray): Boolean {
        cache.put(imageUrl, image)
        return cache.get(imageUrl) != null
    }

    fun getBitmapImage(imageUrl: String): Bitmap? = cache.get(imageUrl) as? Bitmap

    fun getJPEGImage(imageUrl: String): ByteArray? = cache.get(imageUrl) as? ByteArray

    fun removeAll() = cache.evictAll()
}
