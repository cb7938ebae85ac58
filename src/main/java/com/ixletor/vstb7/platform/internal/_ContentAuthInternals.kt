package com.ixletor.vstb7.platform.internal

import com.ixletor.vstb7.FoundationFactory
import com.ixletor.vstb7.http.HttpClient
import com.ixletor.vstb7.logging.Logger
import com.squareup.moshi.Moshi

internal val moshi: Moshi = Moshi.Builder().build()

/**
 * Log lines are tagged "content-auth", prefixed with the call site and capped at the default
 * verbose level.
 */
internal val logger: Logger = FoundationFactory.defaultPlatformFactory().loggerWith {
    prefixCallSiteInfo(true)
    maxVerboseLevel(Logger.DEFAULT_LOGGER_LEVEL)
    tag("content-auth")
}

internal val platformHttpClient: HttpClient = FoundationFactory.defaultPlatformHttpClient()
