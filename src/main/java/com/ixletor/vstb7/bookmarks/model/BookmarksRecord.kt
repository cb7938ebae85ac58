/*
 * Serializable bookmark for one item, holding a playback offset and update time plus optional
 * season, episode and music ids and numbers, read and written through Moshi under the short JSON
 * keys shown.
 */
package com.ixletor.vstb7.bookmarks.model

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

/**
 * Only itemId is required; a missing offset or ut becomes -1 and each other missing field becomes
 * null.
 */
@JsonClass(generateAdapter = true)
data class BookmarksRecord(
        @Json(name = "itemId") val contentId: String,
        @Json(name = "offset") val offset: Long = -1,
        @Json(name = "ut") val timestamp: Long = -1,
        @Json(name = "seasonId") val seasonId : String? = null,
        @Json(name = "episodeId") val episodeId: String? = null,
        @Json(name = "musicId") val musicId : String? = null,
        @Json(name = "snum") val seasonNumber : Int? = null,
        @Json(name = "epnum") val episodeNumber: Int? = null)
