package com.ixletor.vstb7.bookmarks

import com.ixletor.vstb7.async.Result
import com.ixletor.vstb7.bookmarks.internal.model.SortByType
import com.ixletor.vstb7.bookmarks.internal.model.SortOrderType
import com.ixletor.vstb7.bookmarks.model.BookmarksCount
import com.ixletor.vstb7.bookmarks.model.BookmarksRecord
import com.ixletor.vstb7.bookmarks.model.Mode
import com.ixletor.vstb7.error.Error

/**
 * Base interface for a bookmarks service that allows clients to interact with Bookmarks API
 */
interface BookmarksService {

    /**
     * These defaults feed both getBookmarks and getSeriesBookmarks, so changing one affects both.
     * Implementations cannot redeclare the defaults, because Kotlin overrides always use the
     * interface's default arguments. Being const, the values are inlined into compiled callers, so
     * callers built against other values keep the old ones until rebuilt. The default page number
     * is 1, not 0.
     */
    companion object {
        /**
         * Default page number for Bookmarks Get API
         */
        const val DEFAULT_PAGE_NUM = 1

        /**
         * Default page size for Bookmarks Get API
         */
        const val DEFAULT_PAGE_SIZE = 10
    }

    /**
     * return a list of bookmark records
     */
    suspend fun getBookmarks(
        pageNumber: Int = DEFAULT_PAGE_NUM,
        pageSize: Int = DEFAULT_PAGE_SIZE,
        sortBy: SortByType = SortByType.TIMESTAMP,
        sortOrder: SortOrderType = SortOrderType.DESC
    ): Result<List<BookmarksRecord>, Error>

    /**
     * return number of bookmark records for specific subscriber
     */
    suspend fun getBookmarksCount(): Result<BookmarksCount, Error>

    /**
     * return a bookmark record for a given ID
     */
    suspend fun getBookmark(contentId: String): Result<BookmarksRecord, Error>

    /**
     * clears the current bookmark corresponding to the provided id
     */
    suspend fun deleteBookmark(contentId: String, episodeId: String? = null, mode: Mode? = null): Result<Unit, Error>

    /**
     * Returns a list of all bookmarks matching the provided series
     */
    suspend fun getSeriesBookmarks(
        seriesIdentifier: String,
        pageNumber: Int = DEFAULT_PAGE_NUM,
        pageSize: Int = DEFAULT_PAGE_SIZE,
        sortBy: SortByType = SortByType.TIMESTAMP,
        sortOrder: SortOrderType = SortOrderType.DESC
    ): Result<List<BookmarksRecord>, Error>

    /**
     * Creates the bookmark corresponding to the following parameters and updates if the bookmark already exists
     */
    suspend fun putBookmark(
        contentId: String,
        offset: Long,
        seasonId: String? = null,
        episodeId: String? = null,
        seasonNumber: Int? = null,
        episodeNumber: Int? = null,
        musicId: String? = null,
        mode: Mode? = null
    ): Result<Unit, Error>
}
