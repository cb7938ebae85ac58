package com.ixletor.vstb7.cache

/**
 * Default cache config - defaults may not be appropriate
 * for all scenarios. a custom cache config could be provided.
 */
data class DefaultConfig(override val vmMemoryUsage: Int? = 50,
                         override val diskSpaceUsage: Int? = 50) : ImageCache.Config
