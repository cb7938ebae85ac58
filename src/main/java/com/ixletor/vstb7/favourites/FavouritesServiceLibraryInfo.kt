/*
 * Exposes the library version as constants, and @Keep stops code shrinking from removing them.
 */
package com.ixletor.vstb7.favourites

import androidx.annotation.Keep

/**
 *  Public details about the FavouritesService library.
 */
@Keep
public object FavouritesServiceLibraryInfo {
  public const val VERSION: String = "7.1.20"
  /**
   * Packs the version as major×1,000,000 + minor×1,000 + patch, so 7, 1 and 20 give 7001020. Only
   * VERSION_SLASHY is derived from another value, so the rest must be updated together by hand.
   */
  public const val VERSION_INT: Int = 7001020
  public const val VERSION_SLASHY: String = "FavouritesService/$VERSION";
  public const val MAJOR_VERSION: Int = 7
  public const val MINOR_VERSION: Int = 1
  public const val PATCH_VERSION: Int = 20
}
