package com.ixletor.vstb7.favourites.model

import com.squareup.moshi.JsonClass

/**
 * Represents wrapper of favourites count.
 * @property count favourites count. Defaults to 0.
 */
@JsonClass(generateAdapter = true)
data class FavouritesCount(
    val count: Int = 0
)
