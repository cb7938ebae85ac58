package com.ixletor.vstb7.streamconcurrency.internal

import com.ixletor.vstb7.FoundationFactory
import com.ixletor.vstb7.http.HttpClient
import com.ixletor.vstb7.logging.Logger

/**
 * This logger is shared by every call in this module and tags lines with STREAM-CONCURRENCY and
 * call-site info.
 */
internal val logger: Logger =
  FoundationFactory.defaultPlatformFactory().loggerWith {
    tag("STREAM-CONCURRENCY")
    prefixCallSiteInfo(true)
    maxVerboseLevel(Logger.DEFAULT_LOGGER_LEVEL)
  }

/**
 * A single HTTP client is shared by all service instances.
 */
internal val streamConcurrencyHttpClient: HttpClient = FoundationFactory.defaultPlatformHttpClient()
