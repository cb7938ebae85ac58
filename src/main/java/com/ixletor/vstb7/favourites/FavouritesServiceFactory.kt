/*
 * Builds a FavouritesService backed by FavouritesServiceImpl, which gets the endpoint URL and
 * authorizer unchanged.
 */
package com.ixletor.vstb7.favourites

import com.ixletor.vstb7.favourites.internal.FavouritesServiceImpl
import com.ixletor.vstb7.platform.PlatformAuthorizer

class FavouritesServiceFactory {
  companion object {
    @JvmStatic
    fun createFavouritesService(
      favouritesEndPointURL: String,
      platformAuthorizer: PlatformAuthorizer
    ): FavouritesService {
      return FavouritesServiceImpl(favouritesEndPointURL, platformAuthorizer)
    }
  }
}
