/*
 * Routes image adds and lookups to one of two backing caches, one in memory and one on disk,
 * chosen per request by its cache usage policy. Adds dispatch first on the runtime type of the
 * payload, BitmapInfo or ByteArray, and then on the policy. Reads dispatch on the policy and then
 * on the requested image type. Both backing caches are built once at construction and shared by
 * every call, file paths come only from the disk cache, and clearing empties disk only when asked.
 */
package com.ixletor.vstb7.cache.internal

import android.content.Context

import com.ixletor.vstb7.cache.BitmapInfo
import com.ixletor.vstb7.cache.CacheStrategy
import com.ixletor.vstb7.cache.ImageCache
import com.ixletor.vstb7.cache.ImageRetrieveInfo
import com.ixletor.vstb7.internal.FoundationInternals

/**
 * Image cache that combines an in-memory cache and a disk cache, choosing between them by the
 * cache usage policy of each request.
 */
class CompositeImageCache(
    applicationContext: Context,
    cacheConfig: ImageCache.Config
) : ImageCache {

    /**
     * Sized from the config's VM memory budget; how that figure is applied is left to
     * InMemoryImageCache.
     */
    private val inMemoryCache = InMemoryImageCache(cacheConfig.vmMemoryUsage);
    private val diskCache = DiskImageCache(applicationContext, cacheConfig.diskSpaceUsage)

    companion object {
        //NOTE: Whether we use 1024 or 1000 for kb/mb to byte conversion is a
        //convention that can cause ambiguity. Here we will use 1024.
        const val BT_KB_CONVERSION_FACTOR = 1024
        // 1024 * 1024 = 1,048,576 bytes per megabyte.
        const val BT_MB_CONVERSION_FACTOR = BT_KB_CONVERSION_FACTOR * 1024
    }

    override fun addImage(imageUrl: String, cacheStrategy: CacheStrategy): Boolean {
        var result: Boolean;

        // Type is checked before policy, so a payload that is neither BitmapInfo nor ByteArray
        // reaches the else branch and yields false without touching either cache.
        if (cacheStrategy.image is BitmapInfo) {
            // Used as an expression with no else, this when must cover every policy value, so
            // adding a policy forces a new branch here.
            result =
                when (cacheStrategy.cacheUsagePolicy) {
                    ImageCache.CacheUsagePolicy.MEMORY -> inMemoryCache.addBitmapImage(
                        imageUrl,
                        cacheStrategy.image as BitmapInfo
                    )

                    ImageCache.CacheUsagePolicy.DISK -> diskCache.addBitmapImage(
                        imageUrl,
                        cacheStrategy.image as BitmapInfo
                    )
                }
        } else if (cacheStrategy.image is ByteArray) {
            // Raw byte payloads go through the JPEG entry points unchanged.
            result =
                when (cacheStrategy.cacheUsagePolicy) {
                    ImageCache.CacheUsagePolicy.MEMORY -> inMemoryCache.addJPEGImage(
                        imageUrl,
                        cacheStrategy.image as ByteArray
                    )

                    ImageCache.CacheUsagePolicy.DISK -> diskCache.addJPEGImage(
                        imageUrl,
                        cacheStrategy.image as ByteArray
                    )
                }
        } else {
            FoundationInternals.logger.warn { "Invalid image type, cannot add to cache" }
            result = false
        }
        // Success logs at trace and failure at warn, so an invalid payload type produces two
        // warnings.
        if (result) {
            FoundationInternals.logger.trace { "Image $imageUrl added to cache" }
        } else {
            FoundationInternals.logger.warn { "Image $imageUrl not added to cache" }
        }
        return result
    }

    /**
     * Entries are handled in list order with the same dispatch as addImage, but each add's result
     * is discarded, so failed adds are neither logged nor reported; an empty list does nothing.
     */
    override fun addImageBatch(cacheStrategies: List<Pair<String, CacheStrategy>>) {
        for (pair in cacheStrategies) {
            if (pair.second.image is BitmapInfo) {
                when (pair.second.cacheUsagePolicy) {
                    ImageCache.CacheUsagePolicy.MEMORY -> inMemoryCache.addBitmapImage(
                        pair.first,
                        pair.second.image as BitmapInfo
                    )

                    ImageCache.CacheUsagePolicy.DISK -> diskCache.addBitmapImage(
                        pair.first,
                        pair.second.image as BitmapInfo
                    )
                }
            } else if (pair.second.image is ByteArray) {
                when (pair.second.cacheUsagePolicy) {
                    ImageCache.CacheUsagePolicy.MEMORY -> inMemoryCache.addJPEGImage(
                        pair.first,
                        pair.second.image as ByteArray
                    )

                    ImageCache.CacheUsagePolicy.DISK -> diskCache.addJPEGImage(
                        pair.first,
                        pair.second.image as ByteArray
                    )
                }
            } else {
                FoundationInternals.logger.warn { "Invalid image type, cannot add to cache" }
            }
        }
    }


    /**
     * Only the cache named by the policy is consulted; a memory lookup never falls back to disk.
     */
    override fun getImage(imageRetrieveInfo: ImageRetrieveInfo): Any? {
        return when (imageRetrieveInfo.cacheUsagePolicy) {
            ImageCache.CacheUsagePolicy.MEMORY ->
                when (imageRetrieveInfo.imageType){
                    ImageCache.ImageType.BITMAP -> inMemoryCache.getBitmapImage(imageRetrieveInfo.imageUrl)
                    ImageCache.ImageType.JPEG -> inMemoryCache.getJPEGImage(imageRetrieveInfo.imageUrl)
                }


            ImageCache.CacheUsagePolicy.DISK ->
                when (imageRetrieveInfo.imageType){
                    ImageCache.ImageType.BITMAP -> diskCache.getBitmapImage(imageRetrieveInfo.imageUrl)
                    ImageCache.ImageType.JPEG -> diskCache.getJPEGImage(imageRetrieveInfo.imageUrl)
                }
        }
    }

    /**
     * Policy and image type are ignored; the path always comes from the disk cache, so an image
     * stored only in memory gets whatever the disk cache returns for that URL.
     */
    override fun getImagePath(imageRetrieveInfo: ImageRetrieveInfo): String? {
        return diskCache.getImagePath(imageRetrieveInfo.imageUrl)
    }


    /**
     * Memory is always cleared; a null flag is treated like false and leaves the disk cache
     * intact.
     */
    override fun removeAll(shouldDeleteFromDiskOnExit: Boolean?) {
        inMemoryCache.removeAll()
        if (shouldDeleteFromDiskOnExit == true) {
            diskCache.removeAll()
            FoundationInternals.logger.trace { "Cleared both memory and disk cache."}
        } else {
            FoundationInternals.logger.trace { "Cleared only memory cache."}

        }
    }
}
