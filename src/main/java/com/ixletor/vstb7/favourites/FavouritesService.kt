/*
 * Declares suspend operations to list, read, store, delete and count the current user's
 * favourites. Each returns a Result holding either the value or an Error. getFavourites is paged,
 * and with no arguments it asks for page 1 of up to 100 records, sorted by TIMESTAMP in DESC
 * order. The other calls address a single record by its favouriteId string.
 */
package com.ixletor.vstb7.favourites

import com.ixletor.vstb7.async.Result
import com.ixletor.vstb7.error.Error
import com.ixletor.vstb7.favourites.internal.model.SortByType
import com.ixletor.vstb7.favourites.internal.model.SortOrderType
import com.ixletor.vstb7.favourites.model.FavouritesCount
import com.ixletor.vstb7.favourites.model.FavouritesRecord

/**
 * Service to manage Bookmarks (also known as Favourites).
 */
interface FavouritesService {
  /**
   * Fetches the current user's Bookmarks (also known as Favourites).
   *
   * @param pageNum The page number to fetch.
   * @param pageSize The number of items to fetch per page.
   * @param sortBy The field to sort the results by.
   * @param sortOrder The order to sort the results by.
   */
  suspend fun getFavourites(
    pageNum: Int = DEFAULT_PAGE_NUM,
    pageSize: Int = DEFAULT_PAGE_SIZE,
    sortBy: SortByType = SortByType.TIMESTAMP,
    sortOrder: SortOrderType = SortOrderType.DESC
  ): Result<List<FavouritesRecord>, Error>
  /**
   * Fetches a specific Bookmark (also known as Favourite) for the current user.
   *
   * @param favouriteId The id of the bookmark.
   */
  suspend fun getFavourite(favouriteId: String): Result<FavouritesRecord, Error>
  /**
   * Stores a Bookmark (also known as Favourite) for the current user.
   *
   * @param favouriteId The id of the bookmark.
   */
  suspend fun putFavourite(favouriteId: String): Result<Unit, Error>
  /**
   * Delete the specified Bookmark (also known as Favourite).
   *
   * @param favouriteId The id of the bookmark.
   */
  suspend fun deleteFavourite(favouriteId: String): Result<Unit, Error>
  /**
   * Returns the total number of Bookmark (also known as Favourite) records for the current user.
   */
  suspend fun getFavouritesCount(): Result<FavouritesCount, Error>

  /**
   * These defaults are const vals, so Kotlin inlines them into calling code at compile time, and a
   * change here only reaches callers once they are recompiled.
   */
  companion object {
    const val DEFAULT_PAGE_NUM = 1
    const val DEFAULT_PAGE_SIZE = 100
  }
}
