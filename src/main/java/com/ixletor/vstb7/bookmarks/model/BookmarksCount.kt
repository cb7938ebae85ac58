package com.ixletor.vstb7.bookmarks.model

import com.squareup.moshi.JsonClass

/**
 * Represents wrapper of bookmarks count.
 * @property count bookmarks count. Defaults to 0.
 */
@JsonClass(generateAdapter = true)
data class BookmarksCount(
    val count: Int = 0
)
