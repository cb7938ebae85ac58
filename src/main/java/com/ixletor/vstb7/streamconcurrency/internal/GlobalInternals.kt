package com.ixletor.vstb7.streamconcurrency.internal

import com.ixletor.vstb7.FoundationFactory
import com.ixletor.vstb7.error.Error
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

/**
 * A stream concurrency call that threw instead of answering, as an [Error] in the platform's
 * client category (0x10000), so the manager counts it as a failure rather than a server refusal.
 */
internal fun convertExceptionToPlatformError(t: Throwable): Error =
    Error(0x10100, "Stream concurrency call failed: ${t.message}", t as? Exception ?: Exception(t))
