package com.ixletor.vstb7.favourites.internal.model

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

/**
 * Body of the favourite create and delete calls: the item's id.
 */
@JsonClass(generateAdapter = true)
internal data class FavouritesRequest(
    @Json(name = "itemId") val favouriteId: String
)
