package com.ixletor.vstb7.pal

import androidx.annotation.Keep

/**
 * Library information about this PAL library.
 */
@Keep
object PALLibraryInfo {

  /** The name of this library. */
  private const val LIBRARY_NAME: String = "FLAdvertisingPAL"

  /** Major version number. */
  const val MAJOR_VERSION: Int = 7

  /** Minor version number. */
  const val MINOR_VERSION: Int = 1

  /** Patch version number. */
  const val PATCH_VERSION: Int = 20

  /** Version number dot-separated. */
  const val VERSION = "$MAJOR_VERSION.$MINOR_VERSION.$PATCH_VERSION"

  /** Version number as an integer. */
  const val VERSION_INT = (MAJOR_VERSION * 1_000_000) + (MINOR_VERSION * 1_000) + PATCH_VERSION

  /** Version number slash-separated. */
  const val VERSION_SLASHY = "$LIBRARY_NAME/$VERSION"
}
