/*
 * Version constants for the player interface library. VERSION_INT packs the parts as major*1000000
 * + minor*1000 + patch, so 7.1.38 gives 7001038.
 */
package com.ixletor.vstb7.player

object PlayerInterfaceLibraryInfo {

  const val MAJOR_VERSION = 7
  const val MINOR_VERSION = 1
  const val PATCH_VERSION = 38
  const val VERSION = "$MAJOR_VERSION.$MINOR_VERSION.$PATCH_VERSION"
  const val VERSION_INT = MAJOR_VERSION * 1000000 + MINOR_VERSION * 1000 + PATCH_VERSION
  const val VERSION_SLASHY = "PlayerInterface/$VERSION"
}
