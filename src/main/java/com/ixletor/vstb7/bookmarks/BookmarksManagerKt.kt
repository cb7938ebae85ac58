@file:JvmName("BookmarksManagerKt")

package com.ixletor.vstb7.bookmarks

/**
 * Default bookmark sync interval value in ms
 */
const val DEFAULT_BOOKMARK_SYNC_INTERVAL_MILLIS = 10 * 1000L

/**
 * Default bookmark offset value
 */
const val DEFAULT_BOOKMARK_OFFSET_VALUE = 0L

/**
 * Default bookmark delete threshold value
 */
const val DEFAULT_BOOKMARK_DELETE_THRESHOLD = 1.0f // 100%
