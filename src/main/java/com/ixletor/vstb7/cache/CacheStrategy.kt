/*
 * Pairs an untyped image with the cache usage policy to apply.
 */
package com.ixletor.vstb7.cache

data class CacheStrategy(val image: Any, val cacheUsagePolicy: ImageCache.CacheUsagePolicy)
