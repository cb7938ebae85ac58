/*
 * Holds one bookmark write request for Moshi; contentId travels under JSON key itemId, and offset
 * defaults to -1 when absent.
 */
package com.ixletor.vstb7.bookmarks.internal.model

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
internal data class BookmarksPutRecord(
	@Json(name = "itemId") val contentId: String,
	@Json(name = "offset") val offset: Long = -1,
	@Json(name = "seasonId") val seasonId: String? = null,
	@Json(name = "episodeId") val episodeId: String? = null,
	@Json(name = "mode") val mode: String? = null
)
