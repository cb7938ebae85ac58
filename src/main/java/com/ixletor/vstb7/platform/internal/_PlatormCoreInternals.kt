/*
 * Provides module-internal helpers: two unset sentinels equal to -1, a percentage conversion on
 * Float, and a logger and HTTP client built once from FoundationFactory defaults.
 */
package com.ixletor.vstb7.platform.internal

import com.ixletor.vstb7.FoundationFactory
import com.ixletor.vstb7.http.HttpClient
import com.ixletor.vstb7.logging.Logger

/** Counter value unset */
internal const val COUNTER_UNSET = -1L

/** Index value unset */
internal const val INDEX_UNSET = -1L

/**
 * Divides by 100 before scaling, so 25F.percentOf(200) gives 50F.
 */
internal inline fun Float.percentOf(number: Number): Float =
    (this / PERCENTAGE_FACTOR) * number.toFloat()

private const val PERCENTAGE_FACTOR = 100F

internal val logger: Logger = FoundationFactory.defaultPlatformFactory().loggerWith {
    prefixCallSiteInfo(true)
    maxVerboseLevel(Logger.DEFAULT_LOGGER_LEVEL)
    tag("platform-core")
}

internal val platformHttpClient: HttpClient = FoundationFactory.defaultPlatformHttpClient()
