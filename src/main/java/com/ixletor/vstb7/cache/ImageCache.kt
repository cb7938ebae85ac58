package com.ixletor.vstb7.cache

import android.content.Context
import com.ixletor.vstb7.cache.internal.CompositeImageCache

/**
 * Image cache that keeps images in memory or on disk.
 */
interface ImageCache {

    /**
     * This is the image type enumeration - the appropriate image type could be provided
     *
     */
    enum class ImageType {
        /**
         * Implies the image is of bitmap type
         */
        BITMAP,
        /**
         * Implies that the image may be compressed
         */
        JPEG,
    }
    /**
     * This is the Cache usage policy
     *
     */
    enum class CacheUsagePolicy {
        /**
         * Implies that the caching is only done in memory
         */
        MEMORY,
        /**
         * Implies that the caching is only done in Disk
         */
        DISK,
    }

    /**
     * The cache configuration parameters.
     * DefaultConfig is used when none is provided.
     */
    interface Config {
        /**
         * Both limits are nullable, so a config may leave one unset. DefaultConfig supplies 50 for
         * each.
         */
        val vmMemoryUsage: Int?
        val diskSpaceUsage: Int?
    }

    /**
     * Image Cache factory class - for creating default configured or VM/Disk specific configured
     * Image Cache
     * Application context is generally preferred vs an activity context to avoid any leaks
     */
    class Factory {
        /**
         * Because this is a companion, callers use ImageCache.Factory.createImageCache(...)
         * without creating a Factory.
         */
        companion object {
            /**
             * Every call builds a new CompositeImageCache, so nothing is shared between calls.
             * Callers should keep and reuse the returned instance. Omitting cacheConfig applies
             * DefaultConfig.
             */
            fun createImageCache(applicationContext: Context, cacheConfig: Config = DefaultConfig()): ImageCache {
                // CompositeCache for in memory and Disk Image Caching.
                return CompositeImageCache(applicationContext, cacheConfig)
            }
        }

    }

    /**
     * This will add (or insert or replace) if the imageUrl exist

     * @param imageUrl this is the imageUrl associated with cache URL
     * @param cacheStrategy This is the cacheStrategy which includes ImageSource contains both
     * image type and the image source as well cache policy.
     * The imageUrl represents the cachKey
     */
    fun addImage(imageUrl: String, cacheStrategy: CacheStrategy) : Boolean

    /**
     * This will add (or insert or replace if the imageUrl exist)
     * @param cacheStrategies cacheStrategies the cacheStrategy which includes CacheUrl contains both
     * image type and the image source as well cache policy
     */
    fun addImageBatch(cacheStrategies: List<Pair<String, CacheStrategy>>)

    /**
     * This will get the Image associated with this cacheURI - based on the image type the appropriate
     * image will be returned
     * @param imageRetrieveInfo the image Retrieve Info contains associated cache Key
     * @return the cached image, else null is returned.
     */
    fun getImage(imageRetrieveInfo: ImageRetrieveInfo) : Any?

    /**
     * This will get the Image Path associated with this cacheURI
     * @param imageRetrieveInfo the image Retrieve Info contains associated cacheKey
     * @return image Path is returned else null is returned.
     */
    fun getImagePath(imageRetrieveInfo: ImageRetrieveInfo) : String?


    /**
     * This would be called when this cache instance is no longer used.
     * @param shouldDeleteFromDiskOnExit Default is true meaning the cache items are deleted from disk
     */
    fun removeAll(shouldDeleteFromDiskOnExit: Boolean?= true)
}
