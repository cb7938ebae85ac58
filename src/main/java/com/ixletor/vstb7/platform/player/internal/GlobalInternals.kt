package com.ixletor.vstb7.platform.player.internal

import com.ixletor.vstb7.FoundationFactory
import com.ixletor.vstb7.http.HttpClient
import com.ixletor.vstb7.logging.Logger

/**
 * Tag applied to every line written by the default logger.
 */
private const val PLATFORM_PLAYER_TAG = "PLATFORM_PLAYER"

/**
 * Default HTTP client to use within the player internal modules
 */
internal val httpClient: HttpClient = FoundationFactory.defaultPlatformHttpClient()

/**
 * Default fallback logger for the player internals. If the caller does not provide a custom Logger
 * implementation, this one will be used.
 */
internal val defaultPlatformPlayerLogger: Logger by lazy {
    // Built lazily on first access, so unused defaults create no logger. httpClient above, by
    // contrast, is created when this file initialises.
    FoundationFactory.defaultPlatformFactory()
            .loggerWith {
                tag(PLATFORM_PLAYER_TAG)

                prefixCallSiteInfo(true)

                maxVerboseLevel(Logger.DEFAULT_LOGGER_LEVEL)
            }
}
