package com.ixletor.vstb7.favourites.model

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

/**
 * One favourite of the current user: the item's id and when it was added ("ut", -1 when absent).
 */
@JsonClass(generateAdapter = true)
data class FavouritesRecord(
    @Json(name = "itemId") val contentId: String,
    @Json(name = "ut") val timestamp: Long = -1
)
