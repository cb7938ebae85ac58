/*
 * Serializable episode bookmark whose fields are all nullable with null defaults, so even an empty
 * JSON object decodes; it can carry a mode and details of the next episode.
 */
package com.ixletor.vstb7.bookmarks.model

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

/**
 * Unlike BookmarksRecord, the numbers use the full keys seasonNumber and episodeNumber rather than
 * snum and epnum.
 */
@JsonClass(generateAdapter = true)
data class EpisodeBookmarkRecord(
        @Json(name = "itemId") val contentId: String? = null,
        @Json(name = "seasonId") val seasonId: String? = null,
        @Json(name = "episodeId") val episodeId: String? = null,
        @Json(name = "seasonNumber") val seasonNumber: Int? = null,
        @Json(name = "episodeNumber") val episodeNumber: Int? = null,
        @Json(name = "mode") val mode: Mode? = null,
        @Json(name = "nextEpisodeDetails") val nextEpisodeDetails: BookmarksPutRecord? = null
)
