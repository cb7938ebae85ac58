/*
 * Package-wide singletons: a logger that prefixes call-site info, and the HTTP client every
 * favourites service call shares.
 */
package com.ixletor.vstb7.favourites.internal

import com.ixletor.vstb7.FoundationFactory
import com.ixletor.vstb7.logging.Logger

internal val logger = FoundationFactory.defaultPlatformFactory().loggerWith {
    prefixCallSiteInfo(true)
    maxVerboseLevel(Logger.DEFAULT_LOGGER_LEVEL)
}

internal val favouritesHttpClient = FoundationFactory.defaultPlatformHttpClient()
