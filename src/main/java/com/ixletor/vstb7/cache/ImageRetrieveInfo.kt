package com.ixletor.vstb7.cache

/**
 * This a data class used by ImageCache interface methods
 * it provides the image data/info based on the usage scenario
 */
data class ImageRetrieveInfo(
    val imageUrl: String,
    val imageType: ImageCache.ImageType,
    val cacheUsagePolicy: ImageCache.CacheUsagePolicy
)
