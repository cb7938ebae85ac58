/*
 * Converts the bookmark service's configuration, query parameters and records between bridge maps and the
 * player SDK's bookmark types, for QPNxgBookmarkService.
 */
package com.ixletor

import com.facebook.react.bridge.Arguments
import com.facebook.react.bridge.ReadableMap
import com.facebook.react.bridge.WritableArray
import com.facebook.react.bridge.WritableMap
import com.ixletor.vstb7.bookmarks.BookmarksService
import com.ixletor.vstb7.bookmarks.internal.model.SortByType
import com.ixletor.vstb7.bookmarks.internal.model.SortOrderType
import com.ixletor.vstb7.bookmarks.model.BookmarksRecord
import com.ixletor.vstb7.error.Error
import java.util.Locale

class BookmarksServiceConfig(val bookmarkServiceEndpoint: String)

class BookmarkServiceParams(val pageNumber: Int, val pageSize: Int, val sortBy: String?, val sortOrder: String?)

/** {bookmarkServiceEndpoint}: the bookmark API's base URL (required). */
fun bookmarksServiceConfigFrom(config: ReadableMap) =
    BookmarksServiceConfig(requireNotNull(config.getString("bookmarkServiceEndpoint")) { "bookmarkServiceEndpoint missing" })

/** {pageNumber?, pageSize?, sortBy?, sortOrder?}; absent numbers take the service's defaults. */
fun bookmarkServiceParamsFrom(params: ReadableMap) = BookmarkServiceParams(
    if (params.hasKey("pageNumber")) params.getInt("pageNumber") else BookmarksService.DEFAULT_PAGE_NUM,
    if (params.hasKey("pageSize")) params.getInt("pageSize") else BookmarksService.DEFAULT_PAGE_SIZE,
    if (params.hasKey("sortBy")) params.getString("sortBy") else null,
    if (params.hasKey("sortOrder")) params.getString("sortOrder") else null,
)

/** The sort field by its API name ("ut") or constant name; anything else sorts by timestamp. */
internal fun String?.toSortByType(): SortByType =
    SortByType.values().firstOrNull { it.type == this || it.name.equals(this, true) } ?: SortByType.TIMESTAMP

/** "asc" or "desc" in any case; anything else is descending. */
internal fun String?.toSortOrderType(): SortOrderType =
    SortOrderType.values().firstOrNull { it.name == this?.uppercase(Locale.ROOT) } ?: SortOrderType.DESC

fun BookmarksRecord.toBookmarkRecordJS(): WritableMap = Arguments.createMap().apply {
    putString("contentId", contentId)
    putDouble("offset", offset.toDouble())
    putDouble("timestamp", timestamp.toDouble())
    putString("seasonId", seasonId)
    putString("episodeId", episodeId)
    putString("musicId", musicId)
    seasonNumber?.let { putInt("seasonNumber", it) }
    episodeNumber?.let { putInt("episodeNumber", it) }
}

fun List<BookmarksRecord>.toBookmarkRecordListJS(): WritableArray =
    Arguments.createArray().apply { forEach { pushMap(it.toBookmarkRecordJS()) } }

fun Error.toErrorJS(): WritableMap = ConversionUtils.toErrorJS(this)
