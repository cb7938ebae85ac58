/*
 * Builds the bookmarks components behind the BookmarksService and BookmarksManager interfaces,
 * creating a new instance on every call. Both service overloads construct BookmarksServiceImpl
 * from an endpoint URL and an authorizer. The manager overloads construct BookmarksManagerImpl
 * either from an authorizer or from a service the caller supplies.
 */
package com.ixletor.vstb7.bookmarks

import com.ixletor.vstb7.bookmarks.BookmarksManager.BookmarksConfiguration
import com.ixletor.vstb7.bookmarks.internal.BookmarksManagerImpl
import com.ixletor.vstb7.bookmarks.internal.BookmarksServiceImpl
import com.ixletor.vstb7.bookmarks.internal.bookmarkHttpClient
import com.ixletor.vstb7.http.HttpClient
import com.ixletor.vstb7.platform.PlatformAuthorizer
import com.ixletor.vstb7.player.ComposablePlayer

/**
 * BookmarksFactory providing functions to create [BookmarksService] and [BookmarksManager]
 */
class BookmarksFactory {
    companion object {
        @JvmStatic
        fun createBookmarksService(bookmarksEndPointURL: String, platformAuthorizer: PlatformAuthorizer): BookmarksService =
                BookmarksServiceImpl(bookmarksEndPointURL, platformAuthorizer)

        @Deprecated("Use overloaded function call. Note: This API will be removed in the future release")
        @JvmStatic
        fun createBookmarksService(bookmarksEndPointURL: String,
                                   platformAuthorizer: PlatformAuthorizer,
                                   httpClient: HttpClient = bookmarkHttpClient): BookmarksService =
            BookmarksServiceImpl(bookmarksEndPointURL, platformAuthorizer)

        @JvmStatic
        fun createBookmarksManager(player: ComposablePlayer, platformAuthorizer: PlatformAuthorizer, bookmarksConfiguration: BookmarksConfiguration): BookmarksManager =
            BookmarksManagerImpl(player, bookmarksConfiguration, platformAuthorizer)

        /**
         * As with the deprecated service overload, httpClient is not forwarded and the result
         * matches the three-argument manager overload.
         */
        @Deprecated("Use overloaded function call. Note: This API will be removed in the future release")
        @JvmStatic
        fun createBookmarksManager(player: ComposablePlayer,
                                   platformAuthorizer: PlatformAuthorizer,
                                   bookmarksConfiguration: BookmarksConfiguration,
                                   httpClient: HttpClient = bookmarkHttpClient): BookmarksManager =
            BookmarksManagerImpl(player, bookmarksConfiguration, platformAuthorizer)


        /**
         * The service is passed by name, leaving the authorizer parameter of BookmarksManagerImpl
         * at its default, so no authorizer is needed here.
         */
        @JvmStatic
        fun createBookmarksManager(player: ComposablePlayer, bookmarksConfiguration: BookmarksConfiguration, customBookmarkService: BookmarksService): BookmarksManager =
            BookmarksManagerImpl(player, bookmarksConfiguration, customBookmarkService = customBookmarkService)
    }
}
