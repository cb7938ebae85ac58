package com.ixletor.vstb7.bookmarks.model

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

/**
 * Represents a body of bookmarks put request.
 * @property contentId content ID.
 * @property offset start position. Defaults to -1.
 * @property seasonId season ID. Defaults to null.
 * @property episodeId content ID of episode. Defaults to null.
 * @property musicId music ID. Defaults to null.
 * @property mode mode value. Defaults to null.
 * @property seasonNumber season number. Defaults to null.
 * @property episodeNumber episode number. Defaults to null.
 */
@JsonClass(generateAdapter = true)
data class BookmarksPutRecord(

    @Json(name = "itemId")
    val contentId: String,

    @Json(name = "offset")
    val offset: Long = -1L,

    @Json(name = "seasonId")
    val seasonId: String? = null,

    @Json(name = "episodeId")
    val episodeId: String? = null,

    @Json(name = "musicId")
    val musicId: String? = null,

    @Json(name = "mode")
    val mode: String? = null,

    @Json(name = "snum")
    val seasonNumber: Int? = null,

    @Json(name = "epnum")
    val episodeNumber: Int? = null

)
