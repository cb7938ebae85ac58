package com.ixletor.vstb7.bookmarks.internal

import com.ixletor.vstb7.FoundationFactory
import com.ixletor.vstb7.http.HttpClient
import com.ixletor.vstb7.logging.Logger

/**
 * Global logger instance for bookmark operations.
 *
 * This private logger is dedicated to bookmark-related logging operations.
 */
@get:JvmName("bookmarksLogger")
internal val logger = FoundationFactory
    .defaultPlatformFactory()
    .loggerWith { tag("BOOKMARKS"); prefixCallSiteInfo(true); maxVerboseLevel(Logger.DEFAULT_LOGGER_LEVEL) }

/*
    This is global bookmark internal http client
*/
@get:JvmName("bookmarksHttpClient")
internal val bookmarkHttpClient = FoundationFactory.defaultPlatformHttpClient()

/**
 * Returns the logger instance for bookmark operations.
 *
 * @return The configured logger instance for bookmark-related functionalities
 */
internal fun getLogger(): Logger = logger

/**
 * Every request in BookmarksServiceImpl uses this one client. It is created once when this file's
 * top-level properties initialize, not per request or per service instance.
 */
internal fun getBookmarkHttpClient(): HttpClient = bookmarkHttpClient
